/*
 * Hosts the app's settings screen and reacts to changes in the default shared preferences.
 * onCreate loads the preference hierarchy, fills the summaries for the account, last sync and
 * debug entries, attaches a click listener to each action entry and registers the activity for
 * preference changes. onSharedPreferenceChanged starts the Google account picker when sync is
 * switched on with no account saved, and opens SetPassord when the PIN option is turned on. On
 * every change it also reschedules ReminderTask from the notification settings. onPause and
 * onResume share lastPauseTime on the application object with Passord, so the PIN screen reopens
 * after more than five seconds away.
 */
package no.cyvetia.grattitude;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.taldetra.mob.android.scheduler.SchedulerManager;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;

@SuppressWarnings("deprecation")
public class Pref extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * Default shared preferences, set in onCreate; the same store this activity listens to.
	 */
	SharedPreferences sharedPrefs;

	/**
	 * Returns false only when Play services reports a user-recoverable error, after asking for
	 * that error to be shown. Every other result code, success included, returns true.
	 */
	final boolean checkPlayServices() {
		boolean isPlayServicesOK = false;

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
			
			/*
			 * If google play services can be made to function by user action,
			 * show Error
			 */

			try {

				showPlayServicesError(resultCode);

			} catch (Exception e) {

				e.printStackTrace();

			}

			isPlayServicesOK = false;

		} else {

			isPlayServicesOK = true;

		}

		return isPlayServicesOK;
	}

	/**
	 * Can be called from any thread, because the work is posted with runOnUiThread.
	 */
	void showPlayServicesError(final int resultCode) {

		// Show the error on UI thread
		runOnUiThread(new PlayServicesErrorRunnable(this, resultCode));

	}

	/**
	 * Request code 1 is the one used to launch the account picker in onSharedPreferenceChanged.
	 * Other codes and cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		 * Handle the result of the choose account Activity If it's our request
		 * and the result was ok, retrieve the account name
		 */
		if ((requestCode == 1) && resultCode == RESULT_OK) {

			String accountName = data
					.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

			// Obtain SharedPreferences
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			// Commit account name to SharedPreferences
			sharedPrefs.edit().putString("accountname", accountName).commit();

			// Update Summary
			PreferenceScreen accountname = (PreferenceScreen) findPreference("accountname");

			// commit writes synchronously. Because this activity is registered as a listener, the
			// write also runs onSharedPreferenceChanged with key "accountname", which reschedules
			// reminders.
			accountname.setSummary(sharedPrefs.getString("accountname",
					"No account"));

		}

		

	}

	/**
	 * Called when the activity is first created.
	 * */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Every findPreference key below must exist in this resource; otherwise the lookup gives
		// null and the next call on it throws.
		addPreferencesFromResource(R.xml.pref);
		
		// To show the up button
		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	            
			 try {
					 // getActionBar can return null; the catch keeps that from stopping onCreate.
					 getActionBar().setDisplayHomeAsUpEnabled(true);
			 }	 
			 catch (Exception e) {
					 e.printStackTrace();
			 }
	     }
	     
		
		
		getWindow().setBackgroundDrawableResource(android.R.color.white);

		// See following dialog click listeners

		PreferenceScreen helpDialog = (PreferenceScreen) findPreference("second_preferencescreen");
		helpDialog.setOnPreferenceClickListener(new WhiteHelpDialogClickListener(
				this));

		PreferenceScreen customDialog = (PreferenceScreen) findPreference("customize_preferencescreen");
		customDialog
				.setOnPreferenceClickListener(new WhiteCustomizeDialogClickListener(
						this));

		PreferenceScreen supportDialog = (PreferenceScreen) findPreference("supprt_preferencescreen");
		supportDialog
				.setOnPreferenceClickListener(new WhiteSupportDialogClickListener(
						this));

		// Obtain SharedPreferences
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Obtain the external storage dir
		File storageDir = new File(Environment.getExternalStorageDirectory(), "");

		if (storageDir != null) {
			// Update Debug summary
			CheckBoxPreference debugSummary = (CheckBoxPreference) findPreference("debug_mode");
			// The summary shows where the debug log file is written, using the external storage
			// root.
			debugSummary
					.setSummary("Debug file: "
							+ storageDir.getPath()
							+ "/GratitudeLog.txt. Remember to uncheck when you are done, as the logging will produce unnecessary log files.");
		}

		// Update Accountname summary
		PreferenceScreen accountname = (PreferenceScreen) findPreference("accountname");
		accountname.setSummary(sharedPrefs.getString("accountname",
				"No account"));

		// Get last sync message
		SharedPreferences prefs_last_sync = getSharedPreferences("last_sync", MODE_PRIVATE);
		// The last sync message is read from a separate "last_sync" preferences file, with a
		// fallback when none has been written.
		String last_sync_message = prefs_last_sync.getString("sync_message",
				"No sync in progress");

		PreferenceScreen lastSyncTime = (PreferenceScreen) findPreference("lastSync");
		lastSyncTime.setSummary(last_sync_message);

		// Click listeners

		// "Change PIN".

		PreferenceScreen changePwd = (PreferenceScreen) findPreference("change_pin");
		changePwd
				.setOnPreferenceClickListener(new OpenPasswordClickListener(
						this));

		// Accountname has an action as well.

		accountname
				.setOnPreferenceClickListener(new SyncAccountClickListener(this));

		// "Export".

		PreferenceScreen exportPreference = (PreferenceScreen) findPreference("export");
		exportPreference
				.setOnPreferenceClickListener(new ExportClickListener(this));

		PreferenceScreen websitePreference = (PreferenceScreen) findPreference("website");
		websitePreference
				.setOnPreferenceClickListener(new WebsiteClickListener(this));

		PreferenceScreen facebookPreference = (PreferenceScreen) findPreference("facebook");
		facebookPreference
				.setOnPreferenceClickListener(new FacebookClickListener(this));

		PreferenceScreen aboutPreference = (PreferenceScreen) findPreference("about");
		aboutPreference
				.setOnPreferenceClickListener(new AboutClickListener(this));

		// From here on, every write to the default preferences calls onSharedPreferenceChanged.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);

	}
	
	
	@SuppressLint("NewApi") @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
	 	switch (item.getItemId())
    	{
    		case android.R.id.home:
            // Show main activity
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes the activities stacked above an existing MainActivity in the task
            // instead of adding another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
            
          
        default:
            return super.onOptionsItemSelected(item);
    	}
    }
	

	@Override
	public void onPause() {
		super.onPause();
		// Passord sets pauseTimestampSuppressed while the lock is showing, so pauses caused by
		// opening it do not refresh the timestamp.
		if (!((Applikasjon) getApplication()).pauseTimestampSuppressed) {
			((Applikasjon) getApplication()).lastPauseTime = System
					.currentTimeMillis();
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		// Example: paused at 10000 ms and resumed at 16000 ms gives 6000 > 5000, so Passord opens
		// if "er_pin_aktivert" is true. Resumed at 14000 ms gives 4000, and nothing happens.
		if (System.currentTimeMillis()
				- ((Applikasjon) getApplication()).lastPauseTime > 5000) {
			if (pref.getBoolean("er_pin_aktivert", false)) {

				Intent pwdIntent = new Intent(this, Passord.class);
				startActivity(pwdIntent);

			}

		}

	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs,
			final String key) {

		// Defaults to "No account", the same text used as the summary fallback, so an unset name
		// is detected by comparing against it.
		String accountname = prefs.getString("accountname", "No account");

		// Verify that Google Play services is installed if the user
		// wants to enable sync

		if (key.equals("sync_on_or_off") && (prefs.getBoolean(key, false))) {

			// See if Google Play Services is installed

			if (checkPlayServices()) {

				if ((accountname.equals("No account"))) {

					// Let the user choose a Google account for sync

					String[] accountTypesToShow = {"com.google"};

					// The picker is filtered to Google accounts, and its result comes back through
					// onActivityResult with request code 1.
					Intent chooseAccount = AccountPicker.newChooseAccountIntent(null, null,
							accountTypesToShow, true, null, null, null, null);

					// Show the Activity

					startActivityForResult(chooseAccount, 1);
					
					

				}

			}

		} else if (key.equals("er_pin_aktivert")) {

			// Only switching the option on opens SetPassord; switching it off does nothing here.
			Boolean valg = prefs.getBoolean(key, false);

			if (valg.equals(true)) {

				Intent intentPwd = new Intent(this, SetPassord.class);
				startActivity(intentPwd);

			}

		}

		// Action for updating the scheduling will be invoked, if the
		// notification is enabled

		boolean enableNotification = prefs.getBoolean("pref_notify", false);
		// Read for every key, not just the notification ones, so any preference change reschedules
		// the reminder.
		String frequency = prefs.getString("pref_frequency", "2");

		// While unregistered, writes to these preferences do not call this method again; it is
		// registered again at the end.
		prefs.unregisterOnSharedPreferenceChangeListener(this);

		/*
		 * Disable the Reminder notification task
		 */

		if (enableNotification == false) {

			// Notifications off stops the reminder task.
			SchedulerManager.getInstance().stop(this, ReminderTask.class);

		}

		if (enableNotification == true) {

			// Each frequency stops the task, saves a new cron-style schedule read as minute, hour,
			// day, month, weekday, and restarts it. "1" runs daily at 19:00, "2" at 08:00 and
			// 20:00, "3" every six hours from midnight, and "4" at the top of every hour. Any
			// other value leaves the current schedule as it is.
			if (frequency.equals("1")) {

				SchedulerManager.getInstance().stop(this, ReminderTask.class);

				SchedulerManager.getInstance().saveTask(this, "0 19 * * *",
						ReminderTask.class);

				SchedulerManager.getInstance().restart(this, ReminderTask.class);

			} else if (frequency.equals("2")) {

				SchedulerManager.getInstance().stop(this, ReminderTask.class);

				SchedulerManager.getInstance().saveTask(this, "0 8,20 * * *",
						ReminderTask.class);

				SchedulerManager.getInstance().restart(this, ReminderTask.class);

			} else if (frequency.equals("3")) {

				SchedulerManager.getInstance().stop(this, ReminderTask.class);

				SchedulerManager.getInstance().saveTask(this, "0 0,6,12,18 * * *",
						ReminderTask.class);

				SchedulerManager.getInstance().restart(this, ReminderTask.class);

			} else if (frequency.equals("4")) {

				SchedulerManager.getInstance().stop(this, ReminderTask.class);

				SchedulerManager.getInstance().saveTask(this, "0 */1 * * *",
						ReminderTask.class);

				SchedulerManager.getInstance().restart(this, ReminderTask.class);
			}

		}

		// Registering again restores change handling for later edits.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
}
