/*
 * Drives the report form as a user would: it fills fields, presses buttons, answers dialogs and
 * feeds back activity results, then checks what reaches a local receiver through FeedbackFixtures.
 * Each test gets a fresh controller and form from setUp. Sending is made synchronous by running
 * AsyncTask work inline, so a click's report has arrived by the time the click helper returns. The
 * helpers keep this order: click() idles the main looper after each press, so toasts, dialogs and
 * result callbacks exist before they are read.
 */
package de.brineRia.app.salzwedel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.brineRia.app.feedback.FeedbackFixtures;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The report form, through StoermelderActivity over FeedbackActivity3 as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoermelderTest {

    /**
     * Built at field set-up, so JUnit's new instance per test gives each test its own controller;
     * tests that recreate the form reassign it.
     */
    private ActivityController<StoermelderActivity> controller = Robolectric.buildActivity(StoermelderActivity.class);
    private StoermelderActivity form;

    @Before
    public void setUp() {
        // AsyncTask background work runs on the calling thread at once, so a send completes inside
        // click(); one test swaps in a collecting executor instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The camera and gallery paths need writable external storage; UtilsTest shows that no
        // album folder or file is given when storage is only read-only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs create, start and resume, so the form is visible and its onResume checks
        // have run.
        form = controller.setup().get();
    }

    private <T extends android.view.View> T view(int id) {
        return form.findViewById(id);
    }

    /**
     * Idling after the click runs work that the click posts, such as dialogs, toasts and result
     * handling, before the test looks.
     */
    private void click(int id) {
        form.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Puts a value into each of the five text fields so the send checks pass; tests that want a
     * missing field clear one afterwards.
     */
    private void fill() {
        this.<EditText>view(R.id.mod_feedback_ac_stoer_et_name).setText("Erika Müller");
        this.<EditText>view(R.id.mod_feedback_ac_stoer_et_mail).setText("erika@example.org");
        this.<EditText>view(R.id.mod_feedback_ac_stoer_et_fon).setText("03901 1234");
        this.<EditText>view(R.id.mod_feedback_ac_stoer_et_meldetext).setText("Laterne defekt");
        this.<EditText>view(R.id.mod_feedback_ac_stoer_et_adresse).setText("Markt 1");
    }

    private void gpsOff() {
        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    /**
     * Both conditions are needed: the view must be shown and must hold a decoded bitmap, not just
     * some drawable.
     */
    private boolean previewShows() {
        ImageView image = view(R.id.mod_feedback_ac_stoer_iv_image);
        return image.getVisibility() == android.view.View.VISIBLE && image.getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Takes the newest dialog, so it must be called right after the click that opened that dialog.
     */
    private void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the form the way the app does: the WebView client gets a URL of prefix plus
     * "?id=stoermelder", and the intent MainActivity starts then builds the form.
     */
    @Test
    public void theLinkOpensTheFormWithHeadingCategoriesAndTheLastSevenDates() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        android.webkit.WebView webView = main.findViewById(R.id.mod_webcontainer_ac_webcontainer_webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, main.getString(R.string.prefix) + "?id=stoermelder");
        form = Robolectric.buildActivity(StoermelderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("Störmelder", this.<TextView>view(R.id.mod_feedback_ac_stoer_tv_heading).getText().toString());
        Spinner categories = view(R.id.mod_feedback_ac_stoer_sp_kategorie);
        // There are four categories: position 0 is "Anregung" and position 3 is "Lob"; test
        // aFilledReport shows position 1 is sent as "Vorschlag".
        assertEquals(4, categories.getCount());
        assertEquals("Anregung", categories.getItemAtPosition(0));
        assertEquals("Lob", categories.getItemAtPosition(3));
        Spinner dates = view(R.id.mod_feedback_ac_stoer_sp_datum);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        Calendar day = Calendar.getInstance();
        // There are seven dates, newest first: position 0 is today and position 6 is six days
        // back, both in German dd.MM.yyyy.
        assertEquals(7, dates.getCount());
        assertEquals(format.format(day.getTime()), dates.getItemAtPosition(0));
        day.add(Calendar.DAY_OF_MONTH, -6);
        assertEquals(format.format(day.getTime()), dates.getItemAtPosition(6));
    }

    @Test
    public void typedChosenAndPhotoSurvivePauseAndResume() throws Exception {
        fill();
        this.<Spinner>view(R.id.mod_feedback_ac_stoer_sp_kategorie).setSelection(2);
        this.<Spinner>view(R.id.mod_feedback_ac_stoer_sp_datum).setSelection(3);
        pickFromGallery();
        // Destroying the form and building a new one hands over no saved-instance Bundle, so the
        // values below must come back from what the form keeps beyond its instance.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(StoermelderActivity.class);
        form = controller.setup().get();
        assertEquals("Erika Müller", this.<EditText>view(R.id.mod_feedback_ac_stoer_et_name).getText().toString());
        assertEquals("Laterne defekt", this.<EditText>view(R.id.mod_feedback_ac_stoer_et_meldetext).getText().toString());
        assertEquals("Markt 1", this.<EditText>view(R.id.mod_feedback_ac_stoer_et_adresse).getText().toString());
        assertEquals(2, this.<Spinner>view(R.id.mod_feedback_ac_stoer_sp_kategorie).getSelectedItemPosition());
        assertEquals(3, this.<Spinner>view(R.id.mod_feedback_ac_stoer_sp_datum).getSelectedItemPosition());
        assertTrue(previewShows());
    }

    @Test
    public void anEmptyFieldIsNamedAndNothingIsSent() throws Exception {
        try (FeedbackFixtures reports = new FeedbackFixtures(form.getString(R.string.targetUrl))) {
            fill();
            // Phone and address are both emptied, and the toast names the phone, so the phone
            // check comes before the address check and only the first missing field is reported.
            this.<EditText>view(R.id.mod_feedback_ac_stoer_et_fon).setText("");
            this.<EditText>view(R.id.mod_feedback_ac_stoer_et_adresse).setText("");
            click(R.id.mod_feedback_ac_stoer_btn_send);
            assertEquals(form.getString(R.string.mod_feedback_toast_no_fon), toast());
            // A null first report means the receiver got nothing, so a failed check stops the send
            // before any request.
            assertNull(reports.report(1));
        }
    }

    @Test
    public void aFilledReportArrivesAtTheReceiverAndTheFormIsReset() throws Exception {
        try (FeedbackFixtures reports = new FeedbackFixtures(form.getString(R.string.targetUrl))) {
            fill();
            // Position 1 of the category spinner is sent as "Vorschlag"; the date is left at
            // position 0, today's entry.
            this.<Spinner>view(R.id.mod_feedback_ac_stoer_sp_kategorie).setSelection(1);
            click(R.id.mod_feedback_ac_stoer_btn_send);

            Properties report = reports.report(1);
            assertEquals("Vorschlag", report.getProperty("category"));
            assertEquals(this.<Spinner>view(R.id.mod_feedback_ac_stoer_sp_datum).getItemAtPosition(0), report.getProperty("date"));
            assertEquals("Laterne defekt", report.getProperty("text"));
            assertEquals("Markt 1", report.getProperty("location"));
            assertEquals("Erika Müller", report.getProperty("name"));
            assertEquals("erika@example.org", report.getProperty("email"));
            assertEquals("03901 1234", report.getProperty("tel"));
            // Without a position fix the geo field is sent as "0.0/0.0", and without a photo no
            // image part is sent.
            assertEquals("0.0/0.0", report.getProperty("geo"));
            assertNull(report.getProperty("image"));

            // The sending dialog is gone once the answer is handled.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(form.getString(R.string.mod_feedback_send_success), toast());
            // After success the report text and address are cleared, while name and phone stay for
            // the next report.
            assertEquals("", this.<EditText>view(R.id.mod_feedback_ac_stoer_et_meldetext).getText().toString());
            assertEquals("", this.<EditText>view(R.id.mod_feedback_ac_stoer_et_adresse).getText().toString());
            assertEquals("Erika Müller", this.<EditText>view(R.id.mod_feedback_ac_stoer_et_name).getText().toString());
            assertEquals("03901 1234", this.<EditText>view(R.id.mod_feedback_ac_stoer_et_fon).getText().toString());
        }
    }

    @Test
    public void anotherAnswerShowsTheFailureToastWithItsCode() throws Exception {
        // A one-off server on the port of targetUrl, answering every request with 503 and no body
        // (length -1), to reach the failure path.
        HttpServer server = HttpServer.create(new InetSocketAddress(URI.create(form.getString(R.string.targetUrl)).getPort()), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before answering, so the client's write is not cut
            // off.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            fill();
            click(R.id.mod_feedback_ac_stoer_btn_send);
            // The failure toast is the send_fail string with the status code in brackets, here
            // "(503)".
            assertEquals(form.getString(R.string.mod_feedback_send_fail) + "(503)", toast());
            // On failure the form keeps what was typed, so the report can be sent again.
            assertEquals("Laterne defekt", this.<EditText>view(R.id.mod_feedback_ac_stoer_et_meldetext).getText().toString());
        } finally {
            // Stopped in finally so the port is free for the next test's receiver.
            server.stop(0);
        }
    }

    @Test
    public void withoutNetworkSendingShowsTheNoNetworkDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so send shows the no-network dialog instead
        // of posting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fill();
        click(R.id.mod_feedback_ac_stoer_btn_send);
        assertEquals(form.getString(R.string.dialog_no_network_title), latestDialogTitle());
    }

    @Test
    public void withoutCameraAToastSaysSo() {
        shadowOf(form.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        click(R.id.mod_feedback_ac_stoer_imb_fromCamera);
        assertEquals(form.getString(R.string.mod_feedback_toast_no_camera), toast());
        // Without the camera feature no capture intent is started at all.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /**
     * Turns the camera feature on, presses the camera button and returns the file that the capture
     * intent names in EXTRA_OUTPUT.
     */
    private File capture() {
        shadowOf(form.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        click(R.id.mod_feedback_ac_stoer_imb_fromCamera);
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        return new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    @Test
    public void aCapturedPhotoGoesIntoANewFileOfTheAlbumAndShows() throws Exception {
        File photo = capture();
        // The file is new and empty in a "Salzwedel" album folder; the camera app is expected to
        // fill it.
        assertEquals("Salzwedel", photo.getParentFile().getName());
        assertTrue(photo.getName().endsWith(".jpg"));
        assertEquals(0, photo.length());

        // Writes a 640 by 480 photo into the file as a camera would, then sends RESULT_OK back for
        // the intent that was started for a result.
        FeedbackFixtures.photo(photo, 640, 480);
        shadowOf(form).receiveResult(shadowOf(form).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(previewShows());
    }

    @Test
    public void aCancelledCaptureToastsAndTheFormResumesAndSendsWithoutPhoto() throws Exception {
        File photo = capture();
        // The result arrives while the form is stopped, and the form is then restarted, as after a
        // return from the camera app.
        controller.pause().stop();
        shadowOf(form).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.mod_feedback_toast_camera_request_error), toast());
        // On cancel the empty file is left as it is and no preview is shown.
        assertEquals(0, photo.length());
        assertFalse(previewShows());
        try (FeedbackFixtures reports = new FeedbackFixtures(form.getString(R.string.targetUrl))) {
            fill();
            click(R.id.mod_feedback_ac_stoer_btn_send);
            // The later send carries no image part.
            assertNull(reports.report(1).getProperty("image"));
        }
    }

    @Test
    public void theSendingDialogGoesWithTheFormDestroyedWhileSending() throws Exception {
        // Collects the send's background work instead of running it, so the send stays open while
        // the form is destroyed.
        List<Runnable> sending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(sending::add);
        try (FeedbackFixtures reports = new FeedbackFixtures(form.getString(R.string.targetUrl))) {
            fill();
            click(R.id.mod_feedback_ac_stoer_btn_send);
            Dialog dialog = ShadowDialog.getLatestDialog();
            controller.pause().stop().destroy();
            // Destroying the form closes the sending dialog even though the send has not finished.
            assertFalse(dialog.isShowing());
            // Running the held work afterwards still delivers the report to the receiver.
            sending.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(reports.report(1));
        }
    }

    private Uri pickFromGallery() throws Exception {
        // FeedbackFixtures places an image in the content resolver and returns its Uri, which is
        // then handed back as the pick result's data.
        Uri uri = FeedbackFixtures.gallery(form.getContentResolver());
        click(R.id.mod_feedback_ac_stoer_imb_fromGallery);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return uri;
    }

    @Test
    public void aGalleryPickShowsAndIsSent() throws Exception {
        try (FeedbackFixtures reports = new FeedbackFixtures(form.getString(R.string.targetUrl))) {
            Uri picked = pickFromGallery();
            assertTrue(previewShows());
            fill();
            click(R.id.mod_feedback_ac_stoer_btn_send);
            Properties report = reports.report(1);
            // The gallery image is sent as a file part named "image.jpg", and its bytes arrive
            // unchanged.
            assertEquals("image.jpg", report.getProperty("image"));
            assertArrayEquals(form.getContentResolver().openInputStream(picked).readAllBytes(),
                    Files.readAllBytes(reports.file(1, "image.jpg").toPath()));
        }
    }

    private String latestDialogTitle() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    @Test
    public void withGpsOffResumeAndThePositionButtonShowTheNoGpsDialog() {
        gpsOff();
        // A pause and resume runs the onResume GPS check, which shows the no-GPS dialog when GPS
        // is off.
        controller.pause().resume();
        assertEquals(form.getString(R.string.dialog_no_gps_title), latestDialogTitle());
        Dialog onResume = ShadowDialog.getLatestDialog();
        click(R.id.mod_feedback_ac_stoer_imb_geopos);
        // Pressing the position button opens a new no-GPS dialog instead of reusing the one from
        // resume.
        assertTrue(onResume != ShadowDialog.getLatestDialog());
        assertEquals(form.getString(R.string.dialog_no_gps_title), latestDialogTitle());
    }

    @Test
    public void thePositionButtonWaitsForAFixThenShowsAndSendsItShortened() throws Exception {
        click(R.id.mod_feedback_ac_stoer_imb_geopos);
        // Before any fix, pressing the button only toasts that no coordinates were found.
        assertEquals(form.getString(R.string.mod_feedback_toast_gps_doesnt_find_coords), toast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.8543219);
        fix.setLongitude(11.1501234);
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.mod_feedback_ac_stoer_imb_geopos);
        // Coordinates are shown as latitude/longitude with five decimals: 52.8543219 becomes
        // 52.85432 and 11.1501234 becomes 11.15012.
        assertEquals("52.85432/11.15012", this.<TextView>view(R.id.mod_feedback_ac_stoer_tv_geopos).getText().toString());

        try (FeedbackFixtures reports = new FeedbackFixtures(form.getString(R.string.targetUrl))) {
            fill();
            click(R.id.mod_feedback_ac_stoer_btn_send);
            // The report's geo field carries the same shortened text.
            assertEquals("52.85432/11.15012", reports.report(1).getProperty("geo"));
        }
    }

    @Test
    public void tappingThePhotoOrThePositionAsksAndClearsOnYes() throws Exception {
        try (FeedbackFixtures reports = new FeedbackFixtures(form.getString(R.string.targetUrl))) {
            pickFromGallery();
            click(R.id.mod_feedback_ac_stoer_iv_image);
            // "No" keeps the photo; "yes" on the second tap removes it.
            answerDialog(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(previewShows());
            click(R.id.mod_feedback_ac_stoer_iv_image);
            answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertFalse(previewShows());

            this.<TextView>view(R.id.mod_feedback_ac_stoer_tv_geopos).setText("52.85432/11.15012");
            click(R.id.mod_feedback_ac_stoer_tv_geopos);
            answerDialog(DialogInterface.BUTTON_POSITIVE);
            // Confirming on the position text resets it to "0.0/0.0", the value sent when there is
            // no fix.
            assertEquals("0.0/0.0", this.<TextView>view(R.id.mod_feedback_ac_stoer_tv_geopos).getText().toString());

            fill();
            click(R.id.mod_feedback_ac_stoer_btn_send);
            assertNotNull(reports.report(1));
            assertNull(reports.report(1).getProperty("image"));
        }
    }
}
