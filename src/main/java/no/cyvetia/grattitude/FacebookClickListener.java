package no.cyvetia.grattitude;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the app's Facebook page in the browser.
 */
class FacebookClickListener implements Preference.OnPreferenceClickListener {

	final Pref pref;

	FacebookClickListener(Pref pref) {
		this.pref = pref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		pref.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.example/app.example")));
		return false;
	}
}
