/*
 * Builds non-cancelable dialogs that tell the user a network or location service is off. Two base
 * builders do the work. In createDialog the negative button only dismisses, while in
 * createDialogWithAppClose it finishes the calling Activity. In both, the positive button opens a
 * settings screen by starting an Intent for the given action. The other factories only pick string
 * resources and the settings action, sometimes by API level, and createLoadingDialog makes a plain
 * dialog from the sending layout.
 */
package de.brineRia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class DialogUtils {
	
	public static Dialog createDialog(final Context context,
                                     final int titleStrId,
                                     final int messageStrId,
                                     final int posBtnStrId,
                                     final int negBtnStrId,
                                     final String action) {
		AlertDialog.Builder builder = new AlertDialog.Builder( context );

		builder.setTitle( titleStrId )
			   .setMessage( messageStrId );

		// A button id of 0 leaves that button out, so with both ids at 0 the dialog has no buttons
		// and, being non-cancelable, the user cannot close it.
		if ( posBtnStrId != 0 ) {
			builder.setPositiveButton( posBtnStrId, new DialogInterface.OnClickListener() {
	
				public void onClick( DialogInterface dialog, int which ) {
					// The Intent carries only the action, so the system resolves which settings
					// screen opens; the dialog itself is dismissed by the button click.
					context.startActivity( new Intent( action ) );
					
				}
			});
		}

		if ( negBtnStrId != 0 ) {
			// A null listener still dismisses the dialog on tap, so this button only closes it.
			builder.setNegativeButton( negBtnStrId, null );
		}

		// Back presses and outside taps are ignored, so the user has to choose a button.
		builder.setCancelable( false );

		return builder.create();
	}
	
	public static Dialog createDialogWithAppClose(final Context context,
            final int titleStrId,
            final int messageStrId,
            final int posBtnStrId,
            final int negBtnStrId,
            final String action) {
		AlertDialog.Builder builder = new AlertDialog.Builder( context );

		builder.setTitle( titleStrId ).setMessage( messageStrId );

		if ( posBtnStrId != 0 ) {
			builder.setPositiveButton( posBtnStrId, new DialogInterface.OnClickListener() {

				public void onClick( DialogInterface dialog, int which ) {
					context.startActivity( new Intent( action ) );
				}
			});
		}

		if ( negBtnStrId != 0 ) {
			builder.setNegativeButton( negBtnStrId, new DialogInterface.OnClickListener() {

				// The cast requires context to be an Activity, and any other Context throws
				// ClassCastException on this tap; finishing it closes the screen behind the
				// dialog.
				public void onClick( DialogInterface dialog, int which ) {
					( (Activity) context ).finish();
				}
			});
		}

		builder.setCancelable( false );

		return builder.create();
	}
	
	public static Dialog createNoNetworkDialog( Context context, final int titleStrId, final int messageStrId, final int posBtnStrId, final int negBtnStrId ) {

		// Below Ice Cream Sandwich the positive button opens wireless settings; from that level on
		// it opens the general settings screen.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			return createDialog( context, titleStrId, messageStrId, posBtnStrId, negBtnStrId, Settings.ACTION_WIRELESS_SETTINGS );
		} else {
			return createDialog( context, titleStrId, messageStrId, posBtnStrId, negBtnStrId, Settings.ACTION_SETTINGS );
		}
	}
	
	public static Dialog createNoNetworkDialogWithAppClose( Context context, final int titleStrId, final int messageStrId, final int posBtnStrId, final int negBtnStrId ) {

		// Unlike the overload above, this one always opens wireless settings, whatever the API
		// level.
		return createDialogWithAppClose( context, titleStrId, messageStrId, posBtnStrId, negBtnStrId, Settings.ACTION_WIRELESS_SETTINGS );
	}
	
	public static Dialog createNoNetworkDialog( Context context ) {

		// Uses the library's own no-network strings and wireless settings; the negative button
		// only closes the dialog.
		return createDialog( context,
				             R.string.dialog_no_network_title,
				             R.string.dialog_no_network_message,
				             R.string.dialog_no_network_posBtn,
				             R.string.dialog_no_network_negBtn_Close,
				             Settings.ACTION_WIRELESS_SETTINGS );
	}
	
	public static Dialog createNoNetworkDialogWithAppClose( Context context ) {

		// Uses the same API split as the id-taking createNoNetworkDialog, with the close-app label
		// on a negative button that finishes the Activity.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			return createDialogWithAppClose( context,
						                  R.string.dialog_no_network_title,
						                  R.string.dialog_no_network_message,
						                  R.string.dialog_no_network_posBtn,
						                  R.string.dialog_no_network_negBtn_CloseApp,
						                  Settings.ACTION_WIRELESS_SETTINGS );
		} else {
			return createDialogWithAppClose( context,
		                  R.string.dialog_no_network_title,
		                  R.string.dialog_no_network_message,
		                  R.string.dialog_no_network_posBtn,
		                  R.string.dialog_no_network_negBtn_CloseApp,
		                  Settings.ACTION_SETTINGS );
		}
	}
	
	public static Dialog createNoGpsDialog( Context context ) {
		return createDialog( context,
							 R.string.dialog_no_gps_title,
							 R.string.dialog_no_gps_message,
							 R.string.dialog_no_gps_posBtn,
							 R.string.dialog_no_gps_negBtn_Close,
							 android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	}
	
	public static Dialog createNoGpsDialog( Context context, final int titleStrId, final int messageStrId, final int posBtnStrId, final int negBtnStrId ) {
		return createDialog( context,
		   		             titleStrId,
		   		             messageStrId,
		   		             posBtnStrId,
		   		             negBtnStrId,
		   		             android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	}
	
	/**
	 * Builds exactly what createNoGpsDialog(Context) builds: the same no-GPS strings and location
	 * source settings.
	 */
	public static Dialog createNoLocationProviderDialog( Context context ) {
		return createDialog( context,
		   		             R.string.dialog_no_gps_title,
		   		             R.string.dialog_no_gps_message,
		   		             R.string.dialog_no_gps_posBtn,
		   		             R.string.dialog_no_gps_negBtn_Close,
		   		             android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	}
	
	/**
	 * Builds a plain Dialog with the dialog_sending layout and no buttons; since it can't be
	 * cancelled, the caller must dismiss it when the work ends.
	 */
	public static Dialog createLoadingDialog( Context context, final int titleStrId ) {
		Dialog d = new Dialog( context );
	    d.setContentView( R.layout.dialog_sending );
	    d.setTitle( titleStrId );
	    d.setCancelable( false );
	    
	    return d;
	}
	
}
