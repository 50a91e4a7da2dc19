/*
 * Closes a dialog and launches the system Google account chooser, reaching the Pref activity
 * through the SyncAccountClickListener that owns it.
 */
package no.cyvetia.grattitude;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.common.AccountPicker;

/**
 * Dismisses the dialog and opens the Google account picker.
 */
class AccountPickerListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
        true, null, null, null, null);

    // The chosen account returns to Pref's onActivityResult under request code 1.
    host.pref.startActivityForResult(intent, 1);
  }

  final SyncAccountClickListener host;

  AccountPickerListener(SyncAccountClickListener host) {
    this.host = host;
  }

}
