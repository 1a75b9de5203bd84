package de.brineRia.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DeviceUtils {
	
	/**
	 * Returns the Android API level as an int
	 * 
	 * @return the Android API level as an int
	 */
	public static int getAndroidVersionAsInt() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Returns the Android version codename as a String
	 * 
	 * @return the Android version codename as a String
	 */
	public static String getAndroidVersionAsString() {
		return Build.VERSION.CODENAME;
	}
	
	/**
	 * Returns true if the device has a camera.
	 * 
	 * @param context The Context
	 * @return true if a camera is on the device
	 */
	public static boolean hasCamera( Context context ) {
		return context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA );
	}
	
	/**
	 * Returns false for a null context instead of throwing; counts only an active network that is
	 * fully connected, not one still connecting.
	 */
	public static boolean isNetworkConnected( Context context ) {

		if ( context != null ) {

			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();

			if ( netInfo != null && netInfo.isConnected() ) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Unlike isNetworkConnected, this has no null check on context and also returns true while a
	 * connection is still being set up.
	 */
	public static boolean isNetworkConnectedOrConnecting( Context context ) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();

		if ( netInfo != null && netInfo.isConnectedOrConnecting() ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Whether any kind of location provider (Network or GPS) is enabled or not.
	 * 
	 * @param context The Context
	 * 
	 * @return true if enbaled, false otherwise
	 */
	public static boolean isLocationProviderEnabled( Context context ) {

		LocationManager locManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

		// True if either GPS or network location is on, so a device with GPS off but network
		// location on still counts as enabled.
		if ( locManager != null && ( locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || locManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Whether GPS is enabled and present or not.
	 * 
	 * @param context The Context
	 * 
	 * @return true if enbaled, false otherwise
	 */
	public static boolean isGpsEnabled( Context context ) {
		LocationManager locManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

		if ( locManager != null && locManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return true if Bluetooth is enabled and present, false otherwise
	 */
	public static boolean isBluetoothEnabled( Context context ) {
		// A null adapter means the device has no Bluetooth; this is treated as disabled. The
		// context parameter is not used.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}
	
	/**
	 * Checks if an Intent action is available at a given Context.
	 * 
	 * @param context The Context
	 * @param action The Intent-Action
	 * 
	 * @return true if Intent is available, false otherwise
	 */
	public static boolean isIntentAvailable( Context context, String action ) {
		return IntentUtils.isIntentAvailable( context, action );
	}

	/**
	 * Whether network location provider is enabled and present or not.
	 * 
	 * @param context The Context
	 * 
	 * @return true if enbaled, false otherwise
	 */
	public static boolean isNetworkLocationProviderEnabled( Context context ) {
		LocationManager locManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

		if ( locManager != null && locManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when external storage is not mounted writable. A false result from mkdirs is
	 * only logged, because it also means the directory already exists; the File object is created
	 * anyway.
	 */
	public static File createFile( File dir, String fileName ) {
		File file = null;

		if ( isExternalStorageWritable() ) {

			if ( !dir.mkdirs() ) {
				Log.d( "DeviceUtils", "Directory not created." );
			}

			file = new File( dir, fileName );
		}

		return file;
	}

	/**
	 * Checks if external storage is available for read and write
	 * 
	 * @return true if external storage is available for read and write
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount is reported as not writable.
		if ( Environment.MEDIA_MOUNTED.equals( state ) ) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if external storage is available to at least read
	 * 
	 * @return true if external storage is available to at least read, false otherwise
	 */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals( state ) || Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) {
			return true;
		}

		return false;
	}
}
