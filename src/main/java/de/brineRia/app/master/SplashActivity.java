package de.brineRia.app.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows getLayoutResourceId() for getSplashMillis() ms, then starts getIntentForNextActivity() and
 * finishes, so back does not return to the splash.
 */
public abstract class SplashActivity extends Activity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( getLayoutResourceId() );

		// new Handler() binds to the looper of the thread running onCreate, the main thread, so
		// run() calls startActivity and finish on the UI thread.
		new Handler().postDelayed( new Runnable() {

			public void run() {
				startActivity( getIntentForNextActivity() );
				// finish() right after starting the next screen keeps the splash out of the back
				// stack.
				finish();
			}
		}, getSplashMillis() );
	}

	protected abstract int getLayoutResourceId();

	protected abstract Intent getIntentForNextActivity();

	protected abstract int getSplashMillis();

}
