/*
 * Shows a bundled HTML about page in a WebView, and the up button returns to the Pref screen.
 * onPause records the pause time in the shared Applikasjon object unless recording is suppressed.
 * onResume compares that time with the current time and opens the Passord screen when more than
 * 5000 ms have passed and the "er_pin_aktivert" preference is on.
 */
package no.cyvetia.grattitude;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class About extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		//ActionBar
		getSupportActionBar().setTitle("About Gratitude Journal");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView wv = (WebView) findViewById(R.id.webView1);
		// Setting a plain WebViewClient keeps links in this WebView instead of handing them to an
		// outside browser.
		wv.setWebViewClient(new WebViewClient());
		String url = "file:///android_asset/about.html";

		wv.loadUrl(url);

	}
	//Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem _item){
		boolean _result = true;
		Intent i;
		switch(_item.getItemId()){

		case android.R.id.home:

			i = new Intent(this, Pref.class);
			// CLEAR_TOP reuses a Pref instance already on the back stack and removes the
			// activities above it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			break;
			
		default: // call superclass to handle any standard ActionBar menu items
			_result = super.onOptionsItemSelected(_item);
			break;
		}

		return _result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Other screens can set this flag so that leaving this activity does not count as a pause.
		if(!((Applikasjon)getApplication()).pauseTimestampSuppressed){
			((Applikasjon)getApplication()).lastPauseTime = System.currentTimeMillis();
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(About.this);
		Applikasjon app = (Applikasjon)getApplication();
		// For example, a pause at t=10000 and a resume at t=16000 gives 6000 > 5000, so the PIN
		// screen opens if the preference is enabled.
		if(System.currentTimeMillis() - app.lastPauseTime > 5000 && settings.getBoolean("er_pin_aktivert", false)){
			startActivity(new Intent(About.this, Passord.class));
		}
	}
}
