/*
 * Handles the add button on the main screen: it reads the typed text, inserts it as a new local
 * row with status_flag 2, which the sync adapter uploads as a new record, then reloads the list,
 * selects the first navigation item and clears the input.
 */
package no.cyvetia.grattitude;

import android.content.ContentValues;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

class AddEntryClickListener implements View.OnClickListener {
    final MainActivity activity;

    AddEntryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        String title = activity.textInput.getText().toString();

        // Only an exactly empty string is rejected; text made only of spaces is saved as a title.
        if (title.equals("")) {
            Toast.makeText(activity, "Please enter text...", Toast.LENGTH_LONG).show();
        } else {
            String recorddate;
            String recorddateMillis;

            ContentValues values = new ContentValues();

            // The day is stored twice, as a yyyy/MM/dd string and as epoch milliseconds in text,
            // and the sync adapter sends the milliseconds when they are present.
            recorddate = new SimpleDateFormat("yyyy/MM/dd").format(new Date()).toString();
            recorddateMillis = String.valueOf(System.currentTimeMillis());

            values.put("title", title);
            values.put("content", "");
            values.put("isSoftDelete", "0");
            values.put("status_flag", 2);
            values.put("recorddate", recorddate);
            values.put("recorddate_millisec", recorddateMillis);

            activity.getContentResolver().insert(GratitudeContentProvider.contentUri, values);

            activity.loadEntries(1);
            activity.getSupportActionBar().setSelectedNavigationItem(0);

            // Clear the indput textfield.
            activity.textInput.setText("");
        }
    }
}
