package de.brineRia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {

	private static final String TAG = "IntentUtils";
	
	public static Intent getBluetoothOptionsIntent() {
		return new Intent( Settings.ACTION_BLUETOOTH_SETTINGS );
	}
	
	public static Intent getLoacationOptionsIntent() {
		return new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	}
	
	public static Intent getNetworkOptionsIntent() {
		return new Intent( Settings.ACTION_WIRELESS_SETTINGS );
	}
	
	public static Intent getBrowserIntent( String url ) {
		return new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
	}
	
	public static Intent getPhoneIntent( String telNum ) {
		// Makes sure the number carries the tel: scheme that Uri.parse needs for ACTION_DIAL;
		// ACTION_DIAL opens the dialer but does not place the call.
		String s = StringUtils.includePrefix( telNum, "tel:" );
		return new Intent( Intent.ACTION_DIAL, Uri.parse( s ) );
	}
	
	/**
	 * Creates an Intent for a Mail.
	 * 
	 * @param to The E-Mail to be set in the receiver field
	 * @param cc The E-Mails to be set in the CC receiver field, may be null
	 * @param bcc The E-Mails to be set in the BCC receiver field, may be null
	 * @param subject The subject of the E-Mail, may be null
	 * @param msg The content of the E-Mail
	 * 
	 * @return Intent for a Mail
	 */
	public static Intent getMailIntent( String[] to, String cc, String bcc, String subject, String msg ) {
		Intent i = new Intent( Intent.ACTION_SEND );
		
        i.setType( "plain/text" );
        i.putExtra( android.content.Intent.EXTRA_EMAIL, to );
        // Mail apps read CC and BCC as address arrays, as EXTRA_EMAIL; a comma-separated list is split
        i.putExtra( android.content.Intent.EXTRA_CC, cc == null ? null : cc.split( "," ) );
        i.putExtra( android.content.Intent.EXTRA_BCC, bcc == null ? null : bcc.split( "," ) );
        i.putExtra( android.content.Intent.EXTRA_SUBJECT, subject );
        i.putExtra( android.content.Intent.EXTRA_TEXT, msg );
        
        return i;
	}
	
	/**
	 * Creates an Intent for a Mail.
	 * 
	 * @param to The E-Mail to be set in the receiver field
	 * @param cc The E-Mails to be set in the CC receiver field, may be null
	 * @param bcc The E-Mails to be set in the BCC receiver field, may be null
	 * @param subject The subject of the E-Mail, may be null
	 * @param msg The content of the E-Mail
	 * 
	 * @return Intent for a Mail
	 */
	public static Intent getMailIntent( String to, String cc, String bcc, String subject, String msg ) {
		return getMailIntent( new String[] { to }, cc, bcc, subject, msg );
	}
	
	public static Intent getMailIntent( MailTo mt ) {
		// A comma-separated To field is split into separate recipients; BCC is never taken from
		// the MailTo.
		return getMailIntent( mt.getTo().split( "," ), mt.getCc(), null, mt.getSubject(), mt.getBody() );
	}
	
	/**
	 * Builds a chooser over every app that can handle i except packageName; each choice opens url
	 * with ACTION_VIEW in that app. The first match becomes the chooser's main intent and the rest
	 * become initial intents. When no other app matches, it returns null.
	 */
	public static Intent getIntentWithoutApp( Context context, String packageName, Intent i, String url ) {
		
		List<Intent> targetIntents = new ArrayList<Intent>();
		PackageManager pkgMgr = context.getPackageManager();

	    List<ResolveInfo> availableApps = pkgMgr.queryIntentActivities( i, 0 );

	    if ( !availableApps.isEmpty() ) {
	        for ( ResolveInfo info : availableApps ) {
	            if ( !info.activityInfo.packageName.equals( packageName ) ) {
	                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
	                intent.setPackage( info.activityInfo.packageName );
	                targetIntents.add( intent );
	            }
	        }
	    }

	    if ( targetIntents.isEmpty() ) {
	        return null;
	    }

	    Intent removedIntent = targetIntents.remove( 0 );

	    Intent chooserIntent = Intent.createChooser( removedIntent, "App auswählen..." );
	    targetIntents.remove( removedIntent );

	    chooserIntent.putExtra( Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray( new Parcelable[] {} ) );
	    
	    return chooserIntent;
		
	}

	/**
	 * Checks if an Intent is available at a given Context.
	 * 
	 * @param context The Context
	 * @param action The Intent-Action
	 * 
	 * @return true if Intent is available, false otherwise
	 */
	public static boolean isIntentAvailable( Context context, String action ) {
	    final PackageManager packageManager = context.getPackageManager();
	    final Intent intent = new Intent( action );
	    // MATCH_DEFAULT_ONLY counts only activities that accept the default category, i.e. those
	    // startActivity can launch with a plain intent.
	    List<ResolveInfo> list = packageManager.queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY );
	    
	    return list.size() > 0;
	}
	
	/**
	 * Checks if an Intent is available at a given Context.
	 * 
	 * @param context The Context
	 * @param i The Intent
	 * 
	 * @return true if Intent is available, false otherwise
	 */
	public static boolean isIntentAvailable( Context context, Intent i ) {
	    final PackageManager packageManager = context.getPackageManager();
	    // Flags 0 also count activities without the default category, so this can return true
	    // where the action-only overload would return false.
	    List<ResolveInfo> list = packageManager.queryIntentActivities( i, 0 );
	    
	    return list.size() > 0;
	}

}
