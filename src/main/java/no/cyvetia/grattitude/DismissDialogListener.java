/*
 * Dialog button handler whose only action is dismissing the dialog it belongs to, whichever button
 * was pressed.
 */
package no.cyvetia.grattitude;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final Detaljer detail;

    DismissDialogListener(Detaljer detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
