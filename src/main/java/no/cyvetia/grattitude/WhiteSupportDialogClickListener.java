/*
 * Gives the clicked PreferenceScreen's dialog a white window background; the cast requires the
 * listener to be attached to a PreferenceScreen.
 */
package no.cyvetia.grattitude;

import android.preference.Preference;
import android.preference.PreferenceScreen;

class WhiteSupportDialogClickListener implements Preference.OnPreferenceClickListener {

	final Pref pref;

	WhiteSupportDialogClickListener(Pref pref) {
		this.pref = pref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		((PreferenceScreen)preference).getDialog().getWindow().setBackgroundDrawableResource(android.R.color.white);
		return false;
	}

}
