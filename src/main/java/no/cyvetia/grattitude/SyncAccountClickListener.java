/*
 * Starts choosing a Google account for sync when the preference is clicked, but only if Play
 * services check out. With an account name already stored, a warning dialog comes first and its
 * button hands off to AccountPickerListener; otherwise the account picker opens at once with
 * request code 1.
 */
package no.cyvetia.grattitude;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.google.android.gms.common.AccountPicker;

class SyncAccountClickListener implements Preference.OnPreferenceClickListener {

	final Pref pref;

	SyncAccountClickListener(Pref pref) {
		this.pref = pref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {


		if( pref.checkPlayServices() ){

			// "No account" is the default when nothing is stored, so it stands for no registered
			// account.
			String accountName = pref.sharedPrefs.getString("accountname", "No account");
			if(accountName.equals("No account") == false){

				AlertDialog.Builder builder = new AlertDialog.Builder(pref);
				builder.setMessage("You already have an account registered for the sync. It is not recommended to switch between two accounts on same device without deleting the apps data for the other account first.")
				.setTitle("Warning");
				builder.setNeutralButton("Got it", new AccountPickerListener(SyncAccountClickListener.this));

				AlertDialog dialog = builder.create();
				dialog.show();		
			} else {
				Intent intent = AccountPicker.newChooseAccountIntent(null,
						null, new String[]{"com.google"}, true, null, null, null, null);
				pref.startActivityForResult(intent, 1);
			}
		}

		return false;
	}

}
