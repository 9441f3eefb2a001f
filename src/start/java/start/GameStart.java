package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.garvetix.main.GameMainActivity;
import com.zalvitec.android.sdk.service.QuickGameSdkService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/**
 * Starts the app as Android and the Unity engine start it, under Robolectric: the device's parts
 * that Robolectric lacks are given first, the server stand-in listens, GameApplication and
 * GameMainActivity are created, and the script named on the command line plays the game's part.
 * Each line is a GameMainActivity method, or Class.method for a static, then its arguments as
 * JSON values (an object is passed as its text); an Activity or Context argument is the running
 * activity, an interface argument a proxy that prints each callback. "click Text" presses that
 * button of the dialog on screen. The main looper is idled after each line; each return value is
 * printed, and the stand-ins print what reaches them. Fresco decodes into reused bitmaps, which
 * only Robolectric's native graphics give.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    public static void main(String[] args) {
        System.setProperty("game.script", args[0]);
        System.setProperty("game.link", args.length > 1 ? args[1] : "");
        run(GameStart.class);
    }

    static void run(Class<?> start) {
        Result result = JUnitCore.runClasses(start);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The parts of a device that Robolectric lacks: the battery's sticky broadcast, the SDK's bound
     * service and the media store for images.
     */
    public static Application device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QuickGameSdkService.class),
                Robolectric.setupService(QuickGameSdkService.class).onBind(null));
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
        GameServer.start();
        return app;
    }

    /**
     * The device's media store for images, as Android kept it before scoped storage: each inserted
     * row is kept with its file path, printed, and answered with its own uri.
     */
    public static class MediaStoreImages extends ContentProvider {
        public final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            System.out.println("MediaStore " + row + " " + values);
            return row;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Runs the main looper for a second of its clock while background answers may still arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void play() throws Exception {
        Application app = device();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("game.link");
        if (!link.isEmpty()) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, launch).setup().get();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("game.script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            call(activity, line);
            settle();
        }
    }

    private static void call(Activity activity, String line) throws Exception {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        List<Object> values = new ArrayList<>();
        JSONTokener tokener = new JSONTokener(space < 0 ? "" : line.substring(space + 1));
        while (tokener.more()) {
            values.add(tokener.nextValue());
        }
        if (name.equals("click")) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                if (dialog.getButton(which).getText().toString().equals(values.get(0))) {
                    dialog.getButton(which).performClick();
                }
            }
            return;
        }
        int dot = name.lastIndexOf('.');
        Class<?> type = dot < 0 ? activity.getClass() : Class.forName(name.substring(0, dot));
        Object target = dot < 0 ? activity : null;
        String methodName = name.substring(dot + 1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == count(method, values)) {
                Object result = method.invoke(target, arguments(method, values, activity));
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(line);
    }

    private static int count(Method method, List<Object> values) {
        int n = values.size();
        for (Class<?> parameter : method.getParameterTypes()) {
            if (parameter.isInterface() || Context.class.isAssignableFrom(parameter)) n++;
        }
        return n;
    }

    private static Object[] arguments(Method method, List<Object> values, Activity activity) {
        Class<?>[] parameters = method.getParameterTypes();
        Object[] arguments = new Object[parameters.length];
        int next = 0;
        for (int i = 0; i < parameters.length; i++) {
            Class<?> parameter = parameters[i];
            if (Context.class.isAssignableFrom(parameter)) {
                arguments[i] = activity;
            } else if (parameter.isInterface()) {
                arguments[i] = Proxy.newProxyInstance(parameter.getClassLoader(), new Class<?>[]{parameter},
                        (proxy, callback, args) -> {
                            if (callback.getDeclaringClass() == Object.class) return callback.invoke(parameter.getName());
                            System.out.println("< " + parameter.getSimpleName() + "." + callback.getName() + Arrays.toString(args));
                            return null;
                        });
            } else {
                Object value = values.get(next++);
                arguments[i] = parameter == int.class ? ((Number) value).intValue()
                        : parameter == boolean.class ? value : String.valueOf(value);
            }
        }
        return arguments;
    }
}
