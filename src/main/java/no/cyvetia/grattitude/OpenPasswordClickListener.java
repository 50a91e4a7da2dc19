/*
 * Opens the SetPassord screen when the preference is clicked, with the Pref screen as the
 * launching context.
 */
package no.cyvetia.grattitude;

import android.content.Intent;
import android.preference.Preference;

class OpenPasswordClickListener implements Preference.OnPreferenceClickListener {

	final Pref pref;

	OpenPasswordClickListener(Pref pref) {
		this.pref = pref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		Intent i = new Intent(pref, SetPassord.class);
		pref.startActivity(i);

		// Returns false, so the click is not reported as handled.
		return false;
	}

}
