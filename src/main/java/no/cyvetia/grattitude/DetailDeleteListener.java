package no.cyvetia.grattitude;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

class DetailDeleteListener implements DialogInterface.OnClickListener {
    final Detaljer detail;

    DetailDeleteListener(Detaljer detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // BRUKEREN HAR SVART YES
        ContentValues cv = new ContentValues();
        // Only marks the row. The sync adapter deletes it remotely and soft-deletes it locally.
        cv.put("status_flag", 4);// Denote that we need to delete server data
        detail.getContentResolver().update(GratitudeContentProvider.contentUri, cv, "_id=" + detail.recordId, null);

        // Update view in MainActivity
        Intent intent = new Intent(detail, MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity and finishes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        detail.startActivity(intent);

    }
}
