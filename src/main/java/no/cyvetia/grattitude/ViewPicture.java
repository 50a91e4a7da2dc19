/*
 * Displays one image file, loaded by Picasso from the path in the launching intent. Pausing
 * records the time on the shared Applikasjon object unless pauseTimestampSuppressed is set.
 * Resuming more than five seconds after that time, with er_pin_aktivert on, starts Passord.
 */
package no.cyvetia.grattitude;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the picture whose path Detaljer hands on in the "path" extra.
 */
public class ViewPicture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_picture);

		ImageView picture = (ImageView) findViewById(R.id.picture);
		// The "file:" prefix makes the plain path a URI; a missing extra becomes "file:null".
		Picasso.with(this).load("file:" + getIntent().getStringExtra("path")).into(picture);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!((Applikasjon) getApplication()).pauseTimestampSuppressed) {
			((Applikasjon) getApplication()).lastPauseTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		Applikasjon app = (Applikasjon) getApplication();
		// The setting defaults to false, so Passord never opens while it was never saved.
		if (System.currentTimeMillis() - app.lastPauseTime > 5000 && settings.getBoolean("er_pin_aktivert", false)) {
			startActivity(new Intent(this, Passord.class));
		}
	}
}
