/*
 * Reports the result of a Facebook feed dialog with a toast. It shows success when the returned
 * bundle has a post_id, and cancelled when there is no error but no post_id or when the error is a
 * cancellation. Any other error gets a generic failure message.
 */
package no.cyvetia.grattitude;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

class FacebookPublishListener implements WebDialog.OnCompleteListener {
    final Detaljer activity;

    FacebookPublishListener(Detaljer activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values, FacebookException error) {

        if (error == null) {

            // When the story is posted, echo the success.

            final String postId = values.getString("post_id");

            // The dialog can complete with no error and still carry no post id; that case is
            // treated the same as a cancel.
            if (postId != null) {

                Toast.makeText(activity, "Posted to Facebook success.", Toast.LENGTH_LONG).show();

            } else {

                // User clicked the Cancel button
                Toast.makeText(activity, "Publish cancelled", Toast.LENGTH_SHORT).show();

            }
        } else if (error instanceof FacebookOperationCanceledException) {

            // User clicked the "x" button
            Toast.makeText(activity, "Publish cancelled", Toast.LENGTH_SHORT).show();

        } else {

            // Generic, ex: network error
            Toast.makeText(activity, "Error posting story", Toast.LENGTH_SHORT).show();
        }
    }
}
