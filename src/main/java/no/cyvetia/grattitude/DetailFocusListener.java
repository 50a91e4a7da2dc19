/*
 * When the note field gains focus, this puts the current title back behind a leading newline,
 * turns on editMode and starts the title-editing action mode; losing focus does nothing.
 */
package no.cyvetia.grattitude;

import android.view.View;

class DetailFocusListener implements View.OnFocusChangeListener {
    final Detaljer detail;

    DetailFocusListener(Detaljer detail) {
        this.detail = detail;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {

            String restoreString = "\n" + detail.title;
            detail.noteField.setText(restoreString);

            detail.editMode = true;

            detail.actionMode = detail.startSupportActionMode(new DetailActionModeCallback(detail));


        }
    }
}
