/*
 * Date picker callback for the detail screen: it stores the chosen day on the detail activity,
 * writes it to the entry's row as a yyyy/MM/dd string and as epoch milliseconds, and shows the
 * formatted date as the action bar title.
 */
package no.cyvetia.grattitude;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DetailDateSetListener implements DatePickerDialog.OnDateSetListener {
    final Detaljer detail;

    DetailDateSetListener(Detaljer detail) {
        this.detail = detail;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

        detail.year = year;
        detail.month = monthOfYear;
        detail.day = dayOfMonth;

        Calendar cal = Calendar.getInstance();

        // DatePicker and Calendar both count months from zero, and the time of day stays that of
        // now, so month index 2 and day 5 format as 03/05 in the MM/dd part.
        cal.set(detail.year, detail.month, detail.day);

        long milliseconds = cal.getTime().getTime();
        String recorddateMillis = String.valueOf(milliseconds);

        String recordDate = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            recordDate = sdf.format(cal.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row is written only when formatting gave a non-empty string.
        if (!recordDate.equals("")) {

            ContentValues values = new ContentValues(1);
            values.put("recorddate", recordDate);
            values.put("recorddate_millisec", recorddateMillis);

            // Only a row that already has a server id gets flag 3 for replacement on the server.
            if (detail.serverId != null) {
                values.put("status_flag", 3);// Denote that we need to insert server data
            }

            detail.getContentResolver().update(GratitudeContentProvider.contentUri, values, "_id=" + detail.recordId, null);

            detail.recordDate = detail.timeStringformatter(recordDate);
            detail.actionBar.setTitle(detail.recordDate);

        }
    }


}
