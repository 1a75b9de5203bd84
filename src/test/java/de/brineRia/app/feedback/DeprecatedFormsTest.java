/*
 * Runs FeedbackActivity and FeedbackActivity2 through small subclasses and posts their reports to
 * a local receiver that FeedbackFixtures starts on the target URL's port. Each test types into the
 * EditTexts, clicks buttons and idles the main looper, answers camera and gallery intents through
 * the activity shadow, and feeds GPS fixes through the LocationManager shadow. The posted fields
 * and photo are then read back from the receiver's report folder. AsyncTasks run inline, so a send
 * has finished when the click returns. Native graphics mode makes the JPEG writes and bitmap
 * decodes yield real pixel sizes, which the downsampling checks depend on.
 */
package de.brineRia.app.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** FeedbackActivity and FeedbackActivity2, each as a caller's small subclass uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeprecatedFormsTest {

    /**
     * The forms and the receiver read the same string resource, so the port the fixture listens on
     * is the one the forms post to.
     */
    private static final int TARGET = de.brineRia.app.salzwedel.R.string.targetUrl;

    public static class OldForm extends FeedbackActivity {
        protected String[] getCategories() { return new String[] { "Straße", "Grün" }; }
        protected String getTargetUrl() { return getString(TARGET); }
        protected String getAlbumDirName() { return "Meldungen"; }
        protected String getClassName() { return "OldForm"; }
        protected String getPhotoSuffix() { return null; }
        protected String getPhotoPrefix() { return "meldung"; }
    }

    public static class Form2 extends FeedbackActivity2 {
        protected String[] getCategories() { return new String[] { "Straße", "Grün" }; }
        protected String getAlbumDirName() { return "Meldungen"; }
        protected String getAppName() { return "Meldungen"; }
        protected String getGalleryChooserTitle() { return "Bild wählen"; }
        protected String getTargetUrl() { return getString(TARGET); }
        /**
         * The empty onClick leaves any dialog buttons of this form without effect in these tests.
         */
        public void onClick(DialogInterface dialog, int which) { }
    }

    private Activity form;
    private FeedbackFixtures reports;

    @Before
    public void setUp() throws Exception {
        // Runs each AsyncTask on the calling thread, so a background post has reached the receiver
        // before the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // getDefaultPhotoAlbumDir returns null where DeviceUtils finds external storage not
        // writable, so the photo tests need it reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new receiver with a fresh temporary folder per test, so report numbers start again at
        // 1 in each test.
        reports = new FeedbackFixtures(RuntimeEnvironment.getApplication().getString(TARGET));
    }

    @After
    public void tearDown() {
        // Stops the server so the next test can bind the same port.
        reports.close();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        form.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, such as toasts and result
        // handling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills every text field the send checks; the category spinner stays on its first entry, which
     * the report shows as the first of getCategories.
     */
    private void fill() {
        type(R.id.mod_feedback_ac_stoer_et_name, "Jürgen Weiß");
        type(R.id.mod_feedback_ac_stoer_et_mail, "jw@example.org");
        type(R.id.mod_feedback_ac_stoer_et_fon, "03901 99");
        type(R.id.mod_feedback_ac_stoer_et_meldetext, "Schlagloch in der Straße");
        type(R.id.mod_feedback_ac_stoer_et_adresse, "Neuperverstraße 3");
    }

    private boolean previewShows() {
        ImageView image = form.findViewById(R.id.mod_feedback_ac_stoer_iv_image);
        // A visible view is not enough: the drawable must be a decoded bitmap for the preview to
        // count.
        return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable;
    }

    private int previewWidth() {
        ImageView image = form.findViewById(R.id.mod_feedback_ac_stoer_iv_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    /**
     * Expects the success toast and returns report 1; a test that sends twice reads report 2
     * itself.
     */
    private Properties send() throws Exception {
        fill();
        click(R.id.mod_feedback_ac_stoer_btn_send);
        assertEquals(form.getString(R.string.mod_feedback_send_success), ShadowToast.getTextOfLatestToast());
        return reports.report(1);
    }

    /** Starts the capture, writes a real photo where the camera writes it, and answers OK. */
    private File capture(int width, int height) throws Exception {
        click(R.id.mod_feedback_ac_stoer_imb_fromCamera);
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The form hands the camera a file uri in EXTRA_OUTPUT; the photo is written to that path,
        // inside the album folder named by getAlbumDirName.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("Meldungen", photo.getParentFile().getName());
        FeedbackFixtures.photo(photo, width, height);
        // RESULT_OK with null data: the form has to use the file it chose, not data returned by
        // the camera.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    private void pick(Intent expected) throws Exception {
        // The gallery entry is a 1280x960 JPEG in the media store.
        Uri picked = FeedbackFixtures.gallery(form.getContentResolver());
        click(R.id.mod_feedback_ac_stoer_imb_fromGallery);
        Intent pick = shadowOf(form).getNextStartedActivity();
        // filterEquals ignores extras, so for a chooser only the chooser action is compared, not
        // its title or inner intent.
        assertTrue(pick.toString(), pick.filterEquals(expected));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(previewShows());
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The fix reaches the GPS listeners through the shadow; idling lets the form receive it
        // before the position button is pressed.
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oldFormChecksItsFieldsThenSendsAReportWithoutPhotoAndResets() throws Exception {
        form = Robolectric.setupActivity(OldForm.class);
        // Only the mail is typed, so the send stops at the name check and nothing reaches the
        // receiver.
        type(R.id.mod_feedback_ac_stoer_et_mail, "jw@example.org");
        click(R.id.mod_feedback_ac_stoer_btn_send);
        assertEquals(form.getString(R.string.mod_feedback_toast_no_name), ShadowToast.getTextOfLatestToast());
        assertNull(reports.report(1));

        Properties report = send();
        assertEquals("Straße", report.getProperty("category"));
        assertEquals("Jürgen Weiß", report.getProperty("name"));
        assertEquals("Schlagloch in der Straße", report.getProperty("text"));
        // Without any fix the position is sent as 0.0/0.0.
        assertEquals("0.0/0.0", report.getProperty("geo"));
        assertNull(report.getProperty("image"));
        // After a send the report text is cleared while the name is kept for the next report.
        assertEquals("", text(R.id.mod_feedback_ac_stoer_et_meldetext));
        assertEquals("Jürgen Weiß", text(R.id.mod_feedback_ac_stoer_et_name));
    }

    @Test
    public void oldFormSendsItsCameraPhotoDownsampledAndShowsThePosition() throws Exception {
        form = Robolectric.setupActivity(OldForm.class);
        File photo = capture(1600, 1200);
        // The name starts with getPhotoPrefix and ends in .jpg even though getPhotoSuffix returns
        // null.
        assertTrue(photo.getName(), photo.getName().startsWith("meldung") && photo.getName().endsWith(".jpg"));
        assertTrue(previewShows());
        fix(52.85, 11.15);
        click(R.id.mod_feedback_ac_stoer_imb_geopos);
        assertEquals("52.85/11.15", text(R.id.mod_feedback_ac_stoer_tv_geopos));

        // The preview is half the photo's size: a sample size of 2 turns 1600x1200 into 800x600.
        assertEquals(800, previewWidth());

        Properties report = send();
        assertEquals("52.85/11.15", report.getProperty("geo"));
        assertEquals("800x600", sentSize(report));
        // The uploaded bytes equal tmp.jpg in the album folder, so the form sends a reduced copy
        // written there, not the captured original.
        assertArrayEquals(Files.readAllBytes(new File(photo.getParent(), "tmp.jpg").toPath()),
                Files.readAllBytes(reports.file(1, report.getProperty("image")).toPath()));
    }

    private String sentSize(Properties report) {
        // Decoding only the bounds gives the uploaded file's size without decoding its pixels.
        BitmapFactory.Options sent = new BitmapFactory.Options();
        sent.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(reports.file(1, report.getProperty("image")).getPath(), sent);
        return sent.outWidth + "x" + sent.outHeight;
    }

    @Test
    public void oldFormTakesACaptureWhoseResultComesBeforeResumeAfterARestart() throws Exception {
        ActivityController<OldForm> before = Robolectric.buildActivity(OldForm.class).setup();
        form = before.get();
        click(R.id.mod_feedback_ac_stoer_imb_fromCamera);
        ShadowActivity.IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
        FeedbackFixtures.photo(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1600, 1200);
        // The first instance is destroyed after starting the capture without saving instance
        // state, and the second gets no bundle, so the photo path has to outlive the instance.
        before.pause().stop().destroy();
        ActivityController<OldForm> after = Robolectric.buildActivity(OldForm.class).create().start();
        form = after.get();
        // The result arrives after create and start but before resume, as Android delivers results
        // to a restarted activity, using the original request code.
        shadowOf(form).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertTrue(previewShows());
        after.resume();
        // The preview already shows before resume; after resume it is at 800 of 1600 pixels wide.
        assertEquals(800, previewWidth());
    }

    @Test
    public void oldFormTakesAGalleryPickIntoANewReducedPhotoFileAndSendsIt() throws Exception {
        form = Robolectric.setupActivity(OldForm.class);
        pick(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // The 1280x960 gallery image is sent as 640x480, halved on each side.
        assertEquals("640x480", sentSize(send()));
    }

    @Test
    public void form2SavesOnItsButtonAndLoadsFormAndPhotoOnResume() throws Exception {
        // A capture activity is registered before the form starts; Form2 starts the camera only
        // where one resolves, as the next test shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera());
        form = Robolectric.setupActivity(Form2.class);
        fill();
        File photo = capture(640, 480);
        assertTrue(previewShows());
        // Saving stores the fields and the photo uri; the next Form2 reads both back.
        click(R.id.mod_feedback_ac_stoer_btn_speichern);

        // A fresh instance loads the saved fields and photo on resume.
        form = Robolectric.setupActivity(Form2.class);
        assertEquals("Jürgen Weiß", text(R.id.mod_feedback_ac_stoer_et_name));
        assertEquals("Neuperverstraße 3", text(R.id.mod_feedback_ac_stoer_et_adresse));
        assertTrue(previewShows());
        Properties report = send();
        // The sent image carries the captured file's name.
        assertEquals(photo.getName(), report.getProperty("image"));
    }

    private static ResolveInfo camera() {
        // A bare resolve entry with package and class name is enough for the package manager to
        // resolve the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        return camera;
    }

    @Test
    public void form2SendsWithoutPhotoShowsTheGalleryChoiceAndThePosition() throws Exception {
        ActivityController<Form2> controller = Robolectric.buildActivity(Form2.class).setup();
        form = controller.get();
        click(R.id.mod_feedback_ac_stoer_imb_fromCamera);
        // With no camera registered, the click starts nothing.
        assertNull(shadowOf(form).getNextStartedActivity());
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera());
        click(R.id.mod_feedback_ac_stoer_imb_fromCamera);
        // A cancelled capture leaves no photo, so the report below has no image.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Spinner dates = form.findViewById(R.id.mod_feedback_ac_stoer_sp_datum);
        dates.setSelection(3);
        // The chosen date survives a pause and resume and is sent as the spinner's item at that
        // position.
        controller.pause().resume();

        fix(52.85, 11.15);
        click(R.id.mod_feedback_ac_stoer_imb_geopos);
        assertEquals("52.85/11.15", text(R.id.mod_feedback_ac_stoer_tv_geopos));
        Properties report = send();
        assertEquals("Jürgen Weiß", report.getProperty("name"));
        assertEquals(dates.getItemAtPosition(3), report.getProperty("date"));
        assertNull(report.getProperty("image"));

        pick(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "Bild wählen"));
        // The first send cleared the report text, so the fields are filled again before the second
        // send.
        fill();
        click(R.id.mod_feedback_ac_stoer_btn_send);
        // The second send arrives as report 2 and now carries an image.
        assertNotNull(reports.report(2).getProperty("image"));
    }

    @Test
    public void feedbackForgetsAnImageUriSavedAsNull() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Feedback feedback = new Feedback();
        feedback.setImgUri(Uri.parse("file:///sdcard/Meldungen/a.jpg"));
        feedback.save(activity);
        feedback.setImgUri(null);
        feedback.save(activity);
        feedback.load(activity);
        // Saving null after a uri leaves an empty uri on load, not the earlier one.
        assertEquals("", feedback.getImgUri().toString());
    }

    @Test
    public void httpPosterAnswersZeroWhereThePostFails() {
        List<BasicNameValuePair> fields = List.of(new BasicNameValuePair("name", "Jürgen Weiß"));
        // Nothing listens on port 1, so the post fails and postData answers 0.
        assertEquals(0, new HttpPoster("http://localhost:1/meldung").postData(fields, null));
    }
}
