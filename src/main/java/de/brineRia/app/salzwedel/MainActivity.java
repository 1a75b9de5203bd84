package de.brineRia.app.salzwedel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import de.brineRia.amWebContainer.WebContainerActivity;

/**
 * Hauptaktivität der App
 */
public class MainActivity extends WebContainerActivity {
  
	@Override
    @SuppressLint("SetJavaScriptEnabled")
	protected void onCreate( Bundle savedInstanceState ) {

		// Set before super.onCreate, which loads the start page, so that a location request of
		// that page already finds the flag off.
		flagAskForGeoPermission = false; // abschalten der GPS-Abfrage

		super.onCreate( savedInstanceState );
    
	}

	@Override
	protected String getUrl() {
		return getString( R.string.startURL );
	}
  
	@Override
	protected String getPrefix() {
		return getString( R.string.prefix );
	}
    
	@Override
	protected String getErrorDocumentUrl() {
		return "file:///android_asset/default.html";
	}
    
	@Override
	protected String addUrlParams( String url ) {
		return url;
	}
    
	/**
	 * Returns the URL when the app handled it (own activity, external browser or in-app load) and
	 * null for any other URL, so the caller can tell handled links from unhandled ones.
	 */
	@Override
	protected Object overrideUrlLoading(WebView view, String url) {
		
		Intent i = null;
		
		// Checked before the prefix test, so a link carrying id=stoermelder opens the report
		// screen even if it also matches the prefix.
		if ( url.contains("id=stoermelder")  ) {
			
			i = new Intent(this, StoermelderActivity.class ); // Aufruf des Störmelder-Activity
			startActivity(i);
			
		} else if ( url.contains("id=startseite") ) {
			
			// Start page links leave the WebView and open in the device's default browser app.
			i = new Intent();  // Aufruf der Default-Browser-App des Smartphones
			i.setAction( Intent.ACTION_VIEW );
			i.setData( Uri.parse( url ) );
			startActivity(i);
			
		} else if ( url.contains( getString( R.string.prefix ) ) ) {
			
			// URL anfordern
			webView.loadUrl( url );
			
		} else {

			url = null;

		}

		return url;
	}
  
	@Override
	protected WebView setupWebView(WebView webView) {
    
		// Base setup runs first, so the app cache switch below overrides whatever the base class
		// configured.
		super.setupWebView( webView );
		
		webView.getSettings().setAppCacheEnabled( false );

		return webView;
	}
  
}
