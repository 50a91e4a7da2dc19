package no.cyvetia.grattitude;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backup agent for the default SharedPreferences, the database file and the
 * password preferences file.
 * 
 */
public class MyBackupAgent extends BackupAgentHelper {

	/**
	 * Besides the settings file, this also backs up the file that records whether default values
	 * were set, so a restore is not overwritten by setDefaultValues.
	 */
	public void onCreate() {
		// A key to uniquely identify the set of backup data
		String PREFS_BACKUP_KEY = "pref";
				
		// Allocate a helper and install it
		BackupHelper dictHelper = new SharedPreferencesBackupHelper(this,
				"no.cyvetia.grattitude_preferences",	// Preference filename 
				"_has_set_default_values");
				
		addHelper(PREFS_BACKUP_KEY, dictHelper);
 
		// FileBackupHelper paths are relative to the files directory, so "../" reaches the
		// database and shared_prefs folders.
		BackupHelper fileHelper = new FileBackupHelper(this,
				"../databases/datastorage4", "../shared_prefs/PassordFil.xml");

		addHelper("dbs", fileHelper);
	}

}
