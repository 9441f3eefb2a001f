package screenshot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/** Fresco decodes into reused bitmaps, which only Robolectric's native graphics give. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrescoUtilTest {

    @Test
    public void savePictureDownloadsThenCopiesFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/gardenia_logo.png"));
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
            public void onSuccess(String fileName) { results.add(fileName); }
            public void onError() { results.add("error"); }
        };
        try {
            FrescoUtil.savePicture(url, "shot", context, listener);
            GameMainActivityTest.waitFor(() -> results.size() == 1);
            assertEquals(FrescoUtil.IMAGE_PIC_CACHE_DIR + "shot.jpg", results.get(0));
            FrescoUtil.savePicture(url, "copy", context, listener);
            assertEquals(FrescoUtil.IMAGE_PIC_CACHE_DIR + "copy.jpg", results.get(1));
            assertEquals(png.length, new File(results.get(1)).length());
            FrescoUtil.savePicture(url.replace("logo", "none"), "none", context, listener);
            GameMainActivityTest.waitFor(() -> results.size() == 3);
            assertEquals("error", results.get(2));
        } finally {
            server.stop(0);
        }
        // Robolectric's own media provider refuses _data, as Android 11 does for apps that target it.
        List<ContentValues> rows = new ArrayList<>();
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { rows.add(values); return uri; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        FrescoUtil.addImageToGallery(results.get(0), context);
        assertEquals(results.get(0), rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
    }
}
