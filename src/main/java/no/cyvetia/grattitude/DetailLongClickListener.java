/*
 * A long click clears editMode, so closing the action mode afterwards skips the save; returning
 * false leaves the click unconsumed.
 */
package no.cyvetia.grattitude;

import android.view.View;

class DetailLongClickListener implements View.OnLongClickListener {
    final Detaljer detail;

    DetailLongClickListener(Detaljer detail) {
        this.detail = detail;
    }

    @Override
    public boolean onLongClick(View v) {

        detail.editMode = false;

        return false;
    }
}
