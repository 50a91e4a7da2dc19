/*
 * Starts a view intent for its URL from the Pref screen when the preference is clicked; subclasses
 * pass their own URL, the one-argument constructor a default.
 */
package no.cyvetia.grattitude;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the app's website in the browser.
 */
class WebsiteClickListener implements Preference.OnPreferenceClickListener {

	final Pref pref;
	final String url;

	WebsiteClickListener(Pref pref) {
		this(pref, "http://www.app.example");
	}

	WebsiteClickListener(Pref pref, String url) {
		this.pref = pref;
		this.url = url;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		pref.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// False leaves the click to the preference's default handling as well.
		return false;
	}
}
