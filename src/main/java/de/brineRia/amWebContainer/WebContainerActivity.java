package de.brineRia.amWebContainer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.brineRia.utils.DeviceUtils;
import de.brineRia.utils.DialogUtils;
import de.brineRia.utils.IntentUtils;

/**
 * Base activity that shows one start URL in a WebView and keeps links under getPrefix() inside it,
 * while handing other links to the system. Subclasses supply the URLs, the prefix, the parameter
 * handling and an optional loading hook.
 */
public abstract class WebContainerActivity extends ActionBarActivity {

    /**
     * Values for flagAskForGeoPermission. With YES, a location request from the page waits for the
     * dialog in MyWebChromeClient; with NO, that method never calls the callback.
     */
    protected static final boolean ASKFORGEOPERMISSION_YES = true;
    protected static final boolean ASKFORGEOPERMISSION_NO = false;
    private static final String PREFIX_MAILTO = "mailto:";
    private static final String PREFIX_GMAPS = "http://maps.google.";
    private static final String PREFIX_GEO = "geo:";
    private static final String PREFIX_TEL = "tel:";
    private static final String ABOUT_BLANK = "about:blank";
    /** Setze die Flag
     * {@link de.brineRia.amWebContainer.WebContainerActivity#ASKFORGEOPERMISSION_YES} oder
     * {@link de.brineRia.amWebContainer.WebContainerActivity#ASKFORGEOPERMISSION_NO}
     * / setze die Flag auf ASKFORGEOPERMISSION_YES falls vor Anforderung der Berechtigung
     * zur geolocation immer ein Dialog angezeigt werden soll.
     */

    protected boolean flagAskForGeoPermission = ASKFORGEOPERMISSION_YES;
    private ProgressBar progressBar;
    protected WebView webView;
    protected Context context;

    /** Wird vor setContentView aufgerufen; zum Überschreiben in Unterklassen.
     */
    protected void onPreSetContentView(){}

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        // The title path calls requestFeature, which must run before setContentView further down,
        // so this block and onPreSetContentView cannot be moved after it.
        super.onCreate(savedInstanceState);

        /* direkter aufruf mit mit gesetztem titel
         */
        if(getIntent().getStringExtra("title") != null) {
            /* setzte /  überschreibe den Titel */
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            // Runs only when the starting intent carries a "title" extra; otherwise the title
            // stays as the activity defines it.
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        /* for setting up overwriting
         */
        onPreSetContentView();

        setContentView(R.layout.activity_webcontainer);

        // Kept so the dialogs in MyWebChromeClient are built on the activity rather than the
        // application context.
        context = this;
        
        this.progressBar =
                (ProgressBar)findViewById(R.id.mod_webcontainer_ac_webcontainer_progress);

        this.webView =
                (WebView) findViewById(R.id.mod_webcontainer_ac_webcontainer_webView);

        // Settings are applied before the clients are attached and before any URL is loaded, so
        // the first page already runs with JavaScript and storage enabled.
        setupWebView(webView);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        // After recreation the saved history and page come back from the bundle filled in
        // onSaveInstanceState, and getUrl() is not loaded again.
        if(savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else {
            /* beim ersten öffnen die Start-URL laden
             */
            webView.loadUrl(getUrl());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, not only on first start, so losing the network
        // while the app is in the background shows the closing dialog again.
        if(!DeviceUtils.isNetworkConnected(getApplicationContext()))
            DialogUtils.createNoNetworkDialogWithAppClose(this).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading a blank page stops whatever the WebView is still doing once the activity is
        // destroyed.
        webView.loadUrl(ABOUT_BLANK);
    }

    /* Zurück-Taste navigiert zuerst innerhalb der WebView zurück
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back steps through the WebView history first; only when no history is left does the key
        // reach the activity, which normally finishes it.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Order of checks matters: the subclass hook first, then mailto, tel, Google Maps over
         * http or https, and geo, then anything outside getPrefix(). Only URLs under the prefix
         * stay in the WebView. A true return tells the WebView to drop its own load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {

                /* falls die instanz der act sich um url loadings kümmert, liefert sie
                 * ein Objekt ungleich null zurück ...
                 */
                Object url_object = overrideUrlLoading(view, url);

                /* .. sonst selber handeln
                 */
                if(url_object == null) {

                    if(url.startsWith(PREFIX_MAILTO)) {
                        Intent intent = IntentUtils.getMailIntent(MailTo.parse(url));
                        startActivity(intent);
                    }
                    else if(url.startsWith(PREFIX_TEL)) {
                        startActivity(IntentUtils.getPhoneIntent(url));
                    }
                    else if(url.startsWith(PREFIX_GMAPS) || url.startsWith("https://maps.google.")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    else if(url.startsWith(PREFIX_GEO)) {
                        Log.d(WebContainerActivity.this.getLocalClassName(), url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    else if(!url.startsWith(getPrefix())) {
                        /* url beginnt nicht mit dem Prefix
                         * -> extern öffnen
                         */
                        Intent newUrlIntent = new Intent(Intent.ACTION_VIEW);

                        newUrlIntent.setData(Uri.parse(url));
                        startActivity(newUrlIntent);
                    }
                    /* handling all others ...
                     */
                    else {
                        // Reached only for URLs starting with getPrefix(). The page is loaded here
                        // with the subclass parameters added; true keeps the WebView from loading
                        // the original URL as well.
                        url = addUrlParams(url);

                        view.loadUrl(url);
                    }

                    // true for every branch: each one starts an external activity or loads the URL
                    // itself, so the WebView never navigates there on its own.
                    return true;
                }

                // A non-null result from the subclass hook means it handled the URL, so the WebView
                // does not load it.
                return true;
            }
            catch(ActivityNotFoundException e) {
                // No app on the device handles this link: it stays unopened and the app runs on.
                Log.w(WebContainerActivity.this.getLocalClassName(), "No app for " + url);
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            /* loading anzeige set
             */
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar.setVisibility(View.INVISIBLE);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Shows a toast for any loading error and then replaces the page with the subclass's
            // error document.
            Toast.makeText(getApplicationContext(),
                    R.string.mod_webcontainer_toast_error_webview_loading,
                    Toast.LENGTH_LONG).show();

            view.loadUrl(getErrorDocumentUrl());

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

            /* hard-coded credentials, given only to the host of the own site (getPrefix());
             * any other host's request is cancelled by the super implementation
             */
            if(host.equals(Uri.parse(getPrefix()).getHost()))
                handler.proceed("USERNAME","PASSWORD");
            else
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

    }
    
    private class MyWebChromeClient extends WebChromeClient {
        
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            // If the location provider is off, its dialog appears first; the permission question
            // still follows when the flag is set.
            super.onGeolocationPermissionsShowPrompt(origin, callback);

            /* check if locationprovider is enabled
             *   -> Dialog to show user where to toggle
             */

            if(!DeviceUtils.isLocationProviderEnabled(getApplicationContext()))
            {
                // Built on the activity context, so it cannot be shown from a non-activity
                // context.
                DialogUtils.createNoLocationProviderDialog(context).show();
            }

            /**
             * ask the user before granting the location
             */
            if(flagAskForGeoPermission)
            {
                /* build dialog and let the User decide
                 */
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                // Both buttons call the callback with retain set to true, so the answer is kept
                // for that origin and this dialog does not come back for it.
                alertDialog.setTitle("Standortbestimmung")
                        .setMessage("Darf die App Ihren Standort bestimmen?");

                /* nein
                 */
                alertDialog.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        /* Callback invoke with 3 param
                         * 1.) origin
                         * 2.) True to allow the origin to use the Geolocation JavaScript
                         *     API or false otherwise.
                         * 3.) retain the decision
                         */
                        callback.invoke(origin, false, true);
                    }
                });
                /* Ja
                 */
                alertDialog.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        /* Callback invoke with 3 param
                         * 1.) origin
                         * 2.) True to allow the origin to use the Geolocation JavaScript
                         *     API or false otherwise.
                         * 3.) retain the decision
                         */
                        callback.invoke(origin, true, true);
                    }
                });
                alertDialog.create().show();
            }

        }
    }

    /**
     * {@link WebView#saveState(Bundle)}
     *
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in {@link #onCreate(Bundle)} or
     * {@link #onRestoreInstanceState(Bundle)} (the {@link Bundle} populated by this method
     * will be passed to both).
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The WebView state is written into the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outState);

        super.onSaveInstanceState(outState);
    }
    
    /**
     * Get the host Activity's url
     * @return url
     */
    protected abstract String getUrl();

    /**
     *
     * When a WebViewClient error is received, this Url will load.
     * @return An local uri string.
     * i.e. file:///android_asset/document_name.html
     *
     */
    protected abstract String getErrorDocumentUrl();

    /**
     * Get
     * @return own url prefix. Any url starting with this prefix will be loaded within the webView.
     * Any other url is opened externally.
     */

    protected abstract String getPrefix();

    /**
     * Adds url parameters to urls within a page to load.
     *
     * @param url
     * @return
     */
    protected abstract String addUrlParams(String url);

    /**
     * The user can implement individual activities for this event.
     * If the Host Activity doesn't want to handle this event, the return value is null.
     * So this base class does the default event handling.
     *
     * @param view
     * @param url
     * @return
     */

    protected abstract Object overrideUrlLoading(WebView view, String url);

    /**
     * Initialisierung der webview mit Settings
     * @param wview
     */
    protected WebView setupWebView(WebView wview) {

        // JavaScript, DOM storage, database and app cache are enabled for every page, including
        // external ones opened through the default handling.
        wview.getSettings().setJavaScriptEnabled(true);
        wview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

        /* geolocation
         */
        wview.getSettings().setGeolocationEnabled(true);
        // Geolocation permissions decided by the dialog are stored under the app's files
        // directory.
        wview.getSettings().setGeolocationDatabasePath(getApplicationContext().getFilesDir().getAbsolutePath());
        wview.getSettings().setAppCacheEnabled(true);
        wview.getSettings().setDatabaseEnabled(true);
        wview.getSettings().setDomStorageEnabled(true);

        return wview;
    }
}
