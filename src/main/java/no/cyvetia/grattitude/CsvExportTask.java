/*
 * Writes the diary entries to a CSV file on external storage in the background while a progress
 * dialog shows, then reports the outcome in a toast. onPreExecute shows the dialog on the UI
 * thread, doInBackground runs exportCsv on a worker thread, and onPostExecute passes its Boolean
 * to showResult, which dismisses the dialog. The Pref activity serves as the Context for the
 * dialog, the toasts and the content resolver.
 */
package no.cyvetia.grattitude;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import no.cyvetia.grattitude.util.DateFormatter;

class CsvExportTask extends AsyncTask<String,Void,Boolean> {
  final Pref pref;
  private final ProgressDialog progressDialog;
  /**
   * Points to the output file once exportCsv has run; each run replaces it.
   */
  File filen;
  CsvExportTask(Pref pref) {
    this.pref = pref;
    progressDialog = new ProgressDialog(pref);
  }

  protected Boolean exportCsv(String... dbNames) {
    File exportDir = new File(Environment.getExternalStorageDirectory(), "");
    Log.d("","Exportdir: "+exportDir);
    if (!exportDir.exists()) {
      exportDir.mkdirs();
    }

    // Every export uses the same fixed file name, and FileWriter truncates it, so an earlier
    // export is overwritten.
    filen = new File(exportDir, "GratitudeCSV.csv");
    try {
      filen.createNewFile();
      CSVWriter csvWrite = new CSVWriter(new FileWriter(filen));

        // Rows with status_flag 4 or isSoftDelete 1 are left out, and the newest recorddate comes
        // first.
        Cursor curCSV = pref.getContentResolver().query(GratitudeContentProvider.contentUri, new String[]{"_id", "title", "recorddate", "picture_path", "content"}, "status_flag!=4 and isSoftDelete!=1", null, "recorddate DESC");


        // Only title and date reach the CSV, under these two headers, although the query also
        // selects other columns.
        csvWrite.writeNext(new String[]{"Entry", "Date"});

        String date = "";
        while(curCSV.moveToNext()) {

          String title = curCSV.getString(curCSV.getColumnIndex(
                  "title"));
          date = curCSV.getString(curCSV.getColumnIndex(
                  "recorddate"));

          // 13 digits means the date is stored as epoch milliseconds
          if (!date.equals("") && date.length() == 13) {
            long milliSeconds = Long.parseLong(date);
            date = DateFormatter.formatDate(pref, new Date(milliSeconds));
          }

          // A recorddate of any other length, such as an already formatted date, is written
          // unchanged.
          csvWrite.writeNext(new String[]{title, date});
        }
        curCSV.close();
        csvWrite.close();

      // True is returned only when creating and writing the file raised no IOException.
      return true;
    } catch (IOException e) {
      Log.e("MainActivity", e.getMessage(), e);

      return false;
    }
  }

  // Shows the outcome of the export.
  protected void showResult(Boolean result) {
    // The dialog is dismissed before the toast so it does not stay up after the task ends.
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    if (result) {
      File exportDir = new File(Environment.getExternalStorageDirectory(), "");
      if (exportDir!= null) {
        Toast toast = Toast.makeText(pref,
                "Exported to " + exportDir + "/GratitudeCSV.csv", Toast.LENGTH_LONG);
        toast.show();
      }
    } else {
      Toast toast = Toast.makeText(pref, "Export failed!", Toast.LENGTH_SHORT);
      toast.show();
    }
  }

  @Override
  protected Boolean doInBackground(String... fileNames){
    return exportCsv(fileNames);
  }

  @Override
  protected void onPostExecute(Boolean aBoolean) {
    showResult(aBoolean);
  }

  @Override
  protected void onPreExecute() {
    progressDialog.setMessage("Exporting database...");
    progressDialog.show();
  }
}
