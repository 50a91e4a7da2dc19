/*
 * Sets a white window background on the clicked PreferenceScreen's dialog and returns false, so
 * the click is not marked handled.
 */
package no.cyvetia.grattitude;

import android.preference.Preference;
import android.preference.PreferenceScreen;

class WhiteHelpDialogClickListener implements Preference.OnPreferenceClickListener {

	final Pref pref;

	WhiteHelpDialogClickListener(Pref pref) {
		this.pref = pref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		((PreferenceScreen)preference).getDialog().getWindow().setBackgroundDrawableResource(android.R.color.white);
		return false;
	}

}
