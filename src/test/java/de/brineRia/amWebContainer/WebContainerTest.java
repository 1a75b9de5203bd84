/*
 * Drives MainActivity under Robolectric and checks the web screen it inherits. The checks cover
 * the WebView settings, the progress view, the action bar title, link routing, the load-error
 * fallback, back navigation, the no-network dialog, the geolocation and HTTP auth prompts, and
 * restore on recreation. Most tests start the activity through the shared controller, then call by
 * hand the WebViewClient or WebChromeClient the activity installed, reached through the WebView's
 * shadow. Started intents come back from the activity shadow, dialogs from ShadowAlertDialog and
 * toasts from ShadowToast, so each assertion sees what the activity handed to Android and no real
 * launch happens.
 */
package de.brineRia.amWebContainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.brineRia.app.salzwedel.MainActivity;
import de.brineRia.app.salzwedel.StoermelderActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The web screen, through MainActivity over WebContainerActivity as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own controller;
     * start(), pause/resume and recreate in one test all act on that same activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    /**
     * setup() runs create, start, resume and the steps between in one call, so the views and the
     * installed clients exist before any assertion.
     */
    private MainActivity start() {
        return controller.setup().get();
    }

    private static WebView webView(MainActivity main) {
        return main.findViewById(R.id.mod_webcontainer_ac_webcontainer_webView);
    }

    /**
     * The client is read from the WebView's shadow, so the tests call exactly the callbacks the
     * activity registered.
     */
    private static WebViewClient client(MainActivity main) {
        return shadowOf(webView(main)).getWebViewClient();
    }

    @Test
    public void startPageRunsWithTheAppsSettingsAndShowsProgressWhileLoading() {
        MainActivity main = start();
        WebView webView = webView(main);
        // The cast holds because Robolectric backs WebView settings with RoboWebSettings, whose
        // getters return what the activity set.
        RoboWebSettings settings = (RoboWebSettings) webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getGeolocationEnabled());
        assertFalse(settings.getAppCacheEnabled());

        View progress = main.findViewById(R.id.mod_webcontainer_ac_webcontainer_progress);
        // Nothing is really loaded; the progress view changes only because the client's
        // onPageStarted and onPageFinished are called directly.
        client(main).onPageStarted(webView, "http://localhost:8080/a.html", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client(main).onPageFinished(webView, "http://localhost:8080/a.html");
        // INVISIBLE, not GONE, is expected, so the progress view keeps its space in the layout; a
        // GONE would fail here.
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void titleExtraSetsTheActionBarTitleElseTheLabelStays() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("title", "Rathaus");
        MainActivity titled = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Rathaus", titled.getSupportActionBar().getTitle().toString());
        // A second activity started without the extra keeps the activity label as its title.
        assertEquals("Salzwedel", start().getSupportActionBar().getTitle().toString());
    }

    /**
     * Every routed link must be claimed by the client with true, so the WebView never loads it by
     * default. getNextStartedActivity pops the queue, so each call returns only the intent its own
     * link started, or null where none was started.
     */
    private Intent route(MainActivity main, String url) {
        assertTrue(url, client(main).shouldOverrideUrlLoading(webView(main), url));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void linksAreRoutedInTheOrderTheCodeChecks() {
        MainActivity main = start();
        String prefix = main.getString(R.string.prefix);

        // The report page id is matched before the general prefix rule, since the same prefix with
        // another id goes to the browser in the next check.
        Intent report = route(main, prefix + "index.php?id=stoermelder");
        assertEquals(StoermelderActivity.class.getName(), report.getComponent().getClassName());

        Intent browser = route(main, prefix + "index.php?id=startseite");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(prefix + "index.php?id=startseite", browser.getDataString());

        // A plain page under the prefix starts no intent and is loaded into the WebView itself.
        assertNull(route(main, prefix + "rathaus.html"));
        assertEquals(prefix + "rathaus.html", shadowOf(webView(main)).getLastLoadedUrl());

        // The part before '?' holds two recipients split at the comma into EXTRA_EMAIL; cc and
        // subject from the query go into their own extras.
        Intent mail = route(main, "mailto:buergeramt@example.org,info@example.org?subject=Frage&cc=presse@example.org");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "buergeramt@example.org", "info@example.org" },
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] { "presse@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Frage", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent dial = route(main, "tel:039011234");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:039011234", dial.getDataString());

        // Map links over both schemes, geo URIs and foreign hosts all leave the app as view
        // intents carrying the URL unchanged.
        for (String url : new String[] { "http://maps.google.de/?q=Salzwedel", "https://maps.google.de/?q=Salzwedel",
                "geo:52.85,11.15", "https://example.org/" }) {
            Intent view = route(main, url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // None of those links reached the WebView: the last loaded URL is still the page from the
        // prefix check above.
        assertEquals(prefix + "rathaus.html", shadowOf(webView(main)).getLastLoadedUrl());

        // checkActivities(true) makes startActivity throw where no activity resolves the intent;
        // the dial link then starts nothing and the client still claims it, so the failure is
        // handled inside the activity instead of reaching the test.
        shadowOf(main.getApplication()).checkActivities(true);
        assertNull(route(main, "tel:039011234"));
    }

    /** A caller's container that leaves every link to the base class and adds a parameter. */
    public static class Container extends MainActivity {
        /**
         * Appends a marker parameter so the test can see that the base class passed the URL
         * through this hook before loading it.
         */
        protected String addUrlParams(String url) { return url + "?app=1"; }
        /**
         * null means this subclass makes no routing decision, so the base class applies its own
         * rules.
         */
        protected Object overrideUrlLoading(WebView view, String url) { return null; }
    }

    @Test
    public void theBaseClassLoadsALinkUnderThePrefixItselfWithItsParameters() {
        MainActivity container = Robolectric.setupActivity(Container.class);
        assertNull(route(container, container.getString(R.string.prefix) + "rathaus.html"));
        // For example prefix + "rathaus.html" is loaded as prefix + "rathaus.html?app=1".
        assertEquals(container.getString(R.string.prefix) + "rathaus.html?app=1", shadowOf(webView(container)).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsAToastThenTheShippedErrorDocument() throws Exception {
        MainActivity main = start();
        // A host lookup failure on the start URL takes the error path: a toast first, then the
        // bundled asset page in place of the failed one.
        client(main).onReceivedError(webView(main), WebViewClient.ERROR_HOST_LOOKUP, "not found", main.getString(R.string.startURL));
        assertEquals(main.getString(R.string.mod_webcontainer_toast_error_webview_loading), ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/default.html", shadowOf(webView(main)).getLastLoadedUrl());
        // Opening and closing the asset fails the test where default.html is not shipped, so the
        // fallback URL always points at a real file.
        main.getAssets().open("default.html").close();
    }

    private static void pressBack(MainActivity main) {
        // Back is sent as a down then up pair, as a real key press arrives.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backStepsThroughTheWebViewHistoryBeforeLeaving() {
        MainActivity main = start();
        shadowOf(webView(main)).pushEntryToHistory(main.getString(R.string.startURL));
        // Two history entries give the WebView exactly one step back.
        shadowOf(webView(main)).pushEntryToHistory(main.getString(R.string.prefix) + "rathaus.html");
        pressBack(main);
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertFalse(main.isFinishing());
        // After that one step the shadow's history can no longer go back, so the count stays at
        // one and the second press finishes the activity instead.
        pressBack(main);
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noNetworkOnResumeOffersSettingsOrClosesTheApp() {
        MainActivity main = start();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The network check runs on resume, so a pause and resume after the change is needed to
        // show the dialog.
        controller.pause().resume();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_no_network_title), shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.dialog_no_network_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click handling the dialog posted; the positive button
        // opens the system settings and keeps the app open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button then finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    private static class Answers implements GeolocationPermissions.Callback {
        final List<String> got = new ArrayList<>();

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            // Each answer is recorded as "origin allow retain", so both answers can be compared as
            // one list.
            got.add(origin + " " + allow + " " + retain);
        }
    }

    @Test
    public void geolocationRequestAsksOnlyWhereTheFlagIsOnAndWarnsWithoutProvider() {
        MainActivity main = start();
        Answers answers = new Answers();
        shadowOf(webView(main)).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8080", answers);
        // With the default flag no dialog appears and the callback gets no answer at all.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(answers.got.isEmpty());

        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off is what triggers the no-GPS warning ahead of the permission question.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The flag is a public field read when a prompt arrives, so setting it after start takes
        // effect on the next prompt.
        main.flagAskForGeoPermission = WebContainerActivity.ASKFORGEOPERMISSION_YES;
        shadowOf(webView(main)).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8080", answers);
        List<android.app.Dialog> shown = ShadowAlertDialog.getShownDialogs();
        assertEquals(2, shown.size());
        assertEquals(main.getString(R.string.dialog_no_gps_title), shadowOf((AlertDialog) shown.get(0)).getTitle().toString());
        AlertDialog ask = (AlertDialog) shown.get(1);
        // Both buttons of the same dialog are pressed to check each answer; both keep retain true,
        // so only allow differs.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("http://localhost:8080 true true", "http://localhost:8080 false true"), answers.got);
    }

    @Test
    public void httpAuthRequestGetsTheGivenCredentialsOnlyFromTheOwnHost() {
        MainActivity main = start();
        List<String> given = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                given.add(username + ":" + password);
            }

            @Override
            public void cancel() {
                given.add("cancel");
            }
        };
        client(main).onReceivedHttpAuthRequest(webView(main), handler, "localhost", "Intern");
        client(main).onReceivedHttpAuthRequest(webView(main), handler, "example.org", "Intern");
        // Only the request for the app's own host gets the stored credentials; the other host is
        // cancelled, as the order of the list shows.
        assertEquals(List.of("USERNAME:PASSWORD", "cancel"), given);
    }

    @Test
    public void recreationRestoresTheWebViewStateWithoutLoadingTheStartUrlAgain() {
        MainActivity main = start();
        String page = main.getString(R.string.prefix) + "rathaus.html";
        shadowOf(webView(main)).pushEntryToHistory(page);
        // recreate() saves and restores instance state; the new WebView's last load is the page
        // from history, not the start URL, so the restore takes the place of the first load.
        MainActivity again = controller.recreate().get();
        assertEquals(page, webView(again).getUrl());
        assertEquals(page, shadowOf(webView(again)).getLastLoadedUrl());
    }
}
