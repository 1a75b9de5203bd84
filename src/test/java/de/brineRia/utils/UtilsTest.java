/*
 * Calls DeviceUtils, IntentUtils, CameraUtils and DialogUtils directly, with Robolectric shadows
 * setting the device state each answer depends on: network, location providers, camera and
 * Bluetooth features, storage state and installed apps. Each test changes shadow state only within
 * itself and checks how results follow it, including null and empty cases.
 */
package de.brineRia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** DeviceUtils, IntentUtils and DialogUtils as callers use them. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void networkChecksTellConnectedFromConnectingAndNone() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with a connected active network, so the first check is true without
        // any set-up.
        assertTrue(DeviceUtils.isNetworkConnected(context));
        // A null context gives false instead of failing.
        assertFalse(DeviceUtils.isNetworkConnected(null));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // A CONNECTING network counts only for isNetworkConnectedOrConnecting; with no active
        // network both checks are false.
        assertFalse(DeviceUtils.isNetworkConnected(context));
        assertTrue(DeviceUtils.isNetworkConnectedOrConnecting(context));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(DeviceUtils.isNetworkConnectedOrConnecting(context));
    }

    @Test
    public void locationChecksTellGpsFromNetworkProvider() {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertFalse(DeviceUtils.isGpsEnabled(context));
        assertTrue(DeviceUtils.isNetworkLocationProviderEnabled(context));
        // isLocationProviderEnabled stays true with GPS off while the network provider is on, and
        // turns false once both are off.
        assertTrue(DeviceUtils.isLocationProviderEnabled(context));
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(DeviceUtils.isNetworkLocationProviderEnabled(context));
        assertFalse(DeviceUtils.isLocationProviderEnabled(context));
    }

    @Test
    public void cameraAndBluetoothChecksFollowTheDevice() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertTrue(DeviceUtils.hasCamera(context));
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertFalse(DeviceUtils.hasCamera(context));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(DeviceUtils.isBluetoothEnabled(context));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(DeviceUtils.isBluetoothEnabled(context));
    }

    @Test
    public void storageReadOnlyIsReadableButGetsNoFile() throws Exception {
        // The "Meldungen" folder does not exist yet; createFile has to make it.
        File dir = new File(Files.createTempDirectory("storage").toFile(), "Meldungen");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertTrue(DeviceUtils.isExternalStorageReadable());
        assertFalse(DeviceUtils.isExternalStorageWritable());
        // On read-only storage createFile gives null, and so does getDefaultPhotoAlbumDir.
        assertNull(DeviceUtils.createFile(dir, "a.jpg"));
        assertNull(CameraUtils.getDefaultPhotoAlbumDir("Meldungen"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On mounted storage createFile returns the file under the given folder and creates the
        // folder as well.
        assertEquals(new File(dir, "a.jpg"), DeviceUtils.createFile(dir, "a.jpg"));
        assertTrue(dir.isDirectory());
    }

    /**
     * Builds a resolver entry for a package, with an activity name of the package plus ".View", so
     * the package manager shadow can list it as an app for an intent.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".View";
        return info;
    }

    @Test
    public void intentsAddTheTelPrefixOnceAndChooseWithoutTheGivenApp() {
        assertEquals("tel:039011234", IntentUtils.getPhoneIntent("039011234").getDataString());
        // The "tel:" prefix is added only when the number lacks it, so both calls give the same
        // Uri.
        assertEquals("tel:039011234", IntentUtils.getPhoneIntent("tel:039011234").getDataString());

        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org"));
        assertFalse(IntentUtils.isIntentAvailable(context, view));
        // With no app that resolves the intent, isIntentAvailable is false and getIntentWithoutApp
        // returns null.
        assertNull(IntentUtils.getIntentWithoutApp(context, "org.example.own", view, "https://salzwedel.example"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, app("org.example.own"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, app("org.example.browser"));
        assertTrue(IntentUtils.isIntentAvailable(context, view));
        // Of the two apps, the one whose package is given is left out, and the chooser's
        // EXTRA_INTENT targets the other with the given URL as its data.
        Intent chooser = IntentUtils.getIntentWithoutApp(context, "org.example.own", view, "https://salzwedel.example");
        Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("org.example.browser", chosen.getPackage());
        assertEquals("https://salzwedel.example", chosen.getDataString());
        // With one app left, it goes as the main intent, so no initial intents remain.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    @Test
    public void dialogsLeaveOutButtonZeroAndOpenTheirSettings() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AlertDialog dialog = (AlertDialog) DialogUtils.createNoGpsDialog(activity, R.string.dialog_no_gps_title,
                R.string.dialog_no_gps_message, R.string.dialog_no_gps_posBtn, 0);
        dialog.show();
        // The dialog cannot be dismissed by Back or an outside tap.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Dialog loading = DialogUtils.createLoadingDialog(activity, R.string.app_name);
        // The loading dialog holds the progressBar1 view and cannot be cancelled either.
        assertNotNull(loading.findViewById(R.id.progressBar1));
        assertFalse(shadowOf(loading).isCancelable());
    }
}
