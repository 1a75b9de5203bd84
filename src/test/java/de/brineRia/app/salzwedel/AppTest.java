/*
 * Checks two things about the app's start: the splash hands over to MainActivity only after a set
 * delay, and MainActivity's WebView loads the startURL string.
 */
package de.brineRia.app.salzwedel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void splashOpensMainActivityAfterItsTime() {
        SalzwedelSplahActivity splash = Robolectric.setupActivity(SalzwedelSplahActivity.class);
        // With 1000 ms and then 500 more, the test pins the splash delay above 1000 ms and at most
        // 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows that the splash called finish() together with starting MainActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainActivityLoadsStartUrl() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WebView webView = main.findViewById(R.id.mod_webcontainer_ac_webcontainer_webView);
        // The shadow records the last URL given to loadUrl, so this holds whatever load happens
        // during setup.
        assertEquals(main.getString(R.string.startURL), shadowOf(webView).getLastLoadedUrl());
    }
}
