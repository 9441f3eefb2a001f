/*
 * Runs FrescoUtil.savePicture against a local HTTP server that serves a PNG from the app's
 * resources. The first save downloads into the cache directory; a second save of the same URL is
 * answered before the call returns with a copy of the cached bytes; a path the server does not
 * know ends in onError. Then it registers the media-store provider and checks that
 * addImageToGallery records the first saved path.
 */
package screenshot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.MediaStore;

import com.garvetix.GameMainActivityTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import start.GameStart;

/** Fresco decodes into reused bitmaps, which only Robolectric's native graphics give. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrescoUtilTest {

    @Test
    public void savePictureDownloadsThenCopiesFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/gardenia_logo.png"));
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/logo.png";
        List<String> results = new ArrayList<>();
        FrescoUtil.FileDownLoadInterface listener = new FrescoUtil.FileDownLoadInterface() {
            public void onSuccess(String filePath) { results.add(filePath); }
            public void onError() { results.add("error"); }
        };
        try {
            FrescoUtil.savePicture(url, "shot", context, listener);
            GameMainActivityTest.waitFor(() -> results.size() == 1);
            assertEquals(FrescoUtil.IMAGE_PIC_CACHE_DIR + "shot.jpg", results.get(0));
            FrescoUtil.savePicture(url, "copy", context, listener);
            // Asserted without waiting, so the copy from the cache is expected to call back before
            // savePicture returns.
            assertEquals(FrescoUtil.IMAGE_PIC_CACHE_DIR + "copy.jpg", results.get(1));
            // Same length as the served PNG, though the file is named .jpg.
            assertEquals(png.length, new File(results.get(1)).length());
            // No context is registered for /none.png, so the server answers 404.
            FrescoUtil.savePicture(url.replace("logo", "none"), "none", context, listener);
            GameMainActivityTest.waitFor(() -> results.size() == 3);
            assertEquals("error", results.get(2));
        } finally {
            // In finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
        // The media store that GameStart.device() gives; device() itself would bind again the game
        // server's port, which the other tests' sandbox (default graphics) holds.
        GameStart.MediaStoreImages gallery = Robolectric.setupContentProvider(GameStart.MediaStoreImages.class, MediaStore.AUTHORITY);
        FrescoUtil.addImageToGallery(results.get(0), context);
        assertEquals(results.get(0), gallery.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
    }
}
