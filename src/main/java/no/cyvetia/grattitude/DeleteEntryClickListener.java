/*
 * Dialog confirmation that marks one row for deletion by setting its status_flag to 4 instead of
 * removing it; the sync adapter later deletes the server copy and soft-deletes the row.
 */
package no.cyvetia.grattitude;

import android.content.ContentValues;
import android.content.DialogInterface;

class DeleteEntryClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final long rowId;

    DeleteEntryClickListener(MainActivity activity, long rowId) {
        this.activity = activity;
        this.rowId = rowId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        ContentValues values = new ContentValues(1);
        values.put("status_flag", 4);// Denote that we need to delete server data
        activity.getContentResolver().update(GratitudeContentProvider.contentUri, values, "_id=" + rowId, null);
    }
}
