package no.cyvetia.grattitude;

import android.preference.Preference;

/**
 * Instantiates and executes task for export to support CSV.
 */
class ExportClickListener implements Preference.OnPreferenceClickListener{
  final Pref pref;

  ExportClickListener(Pref pref){
    this.pref = pref;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    new CsvExportTask(pref).execute();
    return false;
  }
}
