package no.cyvetia.grattitude;

import android.preference.Preference;
import android.preference.PreferenceScreen;

class WhiteCustomizeDialogClickListener implements Preference.OnPreferenceClickListener {

	final Pref pref;

	WhiteCustomizeDialogClickListener(Pref pref) {
		this.pref = pref;
	}

	/**
	 * Same as WhiteHelpDialogClickListener: white dialog background, and false keeps default click
	 * handling.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		((PreferenceScreen)preference).getDialog().getWindow().setBackgroundDrawableResource(android.R.color.white);
		return false;
	}

}
