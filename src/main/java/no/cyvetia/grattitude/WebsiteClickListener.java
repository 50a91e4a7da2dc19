package no.cyvetia.grattitude;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the app's website in the browser.
 */
class WebsiteClickListener implements Preference.OnPreferenceClickListener {

	final Pref pref;

	WebsiteClickListener(Pref pref) {
		this.pref = pref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		pref.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example")));
		return false;
	}
}
