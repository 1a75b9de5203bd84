/*
 * Stand-in for the support library's ActionBarActivity (appcompat-v7 is not served here): only
 * what WebContainerActivity calls, built on the platform Activity and its action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class ActionBarActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // Returns the platform ActionBar here, unlike appcompat, which returns its own ActionBar
        // type.
        return getActionBar();
    }
}
