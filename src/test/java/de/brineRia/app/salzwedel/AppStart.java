/*
 * Drives two screens in order. start() resolves the launch intent and show() builds, draws and
 * prints its activity. The main looper is then run out so the splash's delayed start is queued,
 * and show() is called again on that intent. show() keeps no state between calls. The PNG path is
 * relative, so the working directory of the run decides where target/ is.
 */
package de.brineRia.app.salzwedel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): does a launcher's part in Robolectric. It starts the manifest's
 * MAIN/LAUNCHER activity, lets the splash time pass, follows the intent it started, and prints each
 * screen and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no MAIN/LAUNCHER activity is declared, and
        // show() would then fail on getComponent().
        Activity splash = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // runToEndOfTasks moves the paused looper's clock past every posted task, so any delayed
        // start from the splash has been made before it is read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        show(shadowOf(splash).getNextStartedActivity());
    }

    private static Activity show(Intent intent) throws Exception {
        // The class comes from the intent's component name, so the intent must be explicit.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        String shows = "title \"" + activity.getTitle() + "\"";
        // On a screen without this WebView the lookup gives null, and only the title is printed.
        WebView webView = activity.findViewById(R.id.mod_webcontainer_ac_webcontainer_webView);
        if (webView != null) {
            shows += ", URL " + shadowOf(webView).getLastLoadedUrl();
        }
        View screen = activity.getWindow().getDecorView();
        // setup() has already laid out the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = "target/" + type.getSimpleName() + ".png";
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(type.getSimpleName() + ": " + shows + " (" + png + ")");
        return activity;
    }
}
