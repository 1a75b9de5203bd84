/*
 * Fills the three hooks of SplashActivity: the splash layout, a splash time of 1500 milliseconds,
 * and an Intent that opens MainActivity next.
 */
package de.brineRia.app.salzwedel;

import android.content.Intent;

import de.brineRia.app.master.SplashActivity;

public class SalzwedelSplahActivity extends SplashActivity {

	@Override
	protected int getLayoutResourceId() {
		return R.layout.splash;
	}

	@Override
	protected Intent getIntentForNextActivity() {
		return new Intent( this, MainActivity.class );
	}

	@Override
	protected int getSplashMillis() {
		return 1500;
	}
    
}
