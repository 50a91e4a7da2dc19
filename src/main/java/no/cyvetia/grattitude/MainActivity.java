/*
 * Lists gratitude records from a content provider and lets the user add picture entries from the
 * camera or the gallery, edit or delete entries through a context menu, request a manual sync, and
 * meet a PIN screen on return. Action bar list navigation calls selectTab, which maps the chosen
 * position to a page code for loadEntries; loadEntries builds a filter and sort order from that
 * code and the preferences, then replaces the list adapter. imagePath is the state shared by the
 * picture flow: it is set when an image file is created, saved and restored across recreation, and
 * read in onActivityResult when the new record is inserted. onPause and onResume share a pause
 * timestamp on the Applikasjon object.
 */
package no.cyvetia.grattitude;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import no.cyvetia.grattitude.util.InspirationProvider;

/**
 * Implements OnNavigationListener so that choices in the action bar drop-down list reach
 * onNavigationItemSelected.
 */
public class MainActivity extends android.support.v7.app.ActionBarActivity implements android.support.v7.app.ActionBar.OnNavigationListener {

	RecordListAdapter adapter;
	ListView listView;
	EditText textInput;
	/**
	 * Page code last requested, from 1 to 4, matching the codes loadEntries accepts.
	 */
	int tabMode;

	/**
	 * Absolute path and file: URI of the image file for the current photo, written by
	 * createImageFile and by the gallery branch of onActivityResult.
	 */
	String imageUri;
	String imagePath;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	static final int ACTION_TAKE_PHOTO_B = 1;
	static final int ACTION_SELECT_PHOTO_B = 2;

	boolean fileRequested;
	boolean photoRequested;

	/**
	 * Expects an already lowercased path and returns its suffix with the dot, for example
	 * "photo.jpeg" gives ".jpeg"; any other ending shows a toast and returns null.
	 */
	private String imageExtension(String lowerCasePath) {
		String imageExt = null;
		if (lowerCasePath.endsWith(".jpg"))
			imageExt = ".jpg";
		else if (lowerCasePath.endsWith(".jpeg"))
			imageExt = ".jpeg";
		else if (lowerCasePath.endsWith(".gif"))
			imageExt = ".gif";
		else if (lowerCasePath.endsWith(".png"))
			imageExt = ".png";
		else {
			Toast.makeText(this, "Only image files supported.",
					Toast.LENGTH_LONG).show();
		}
		return imageExt;
	}

	private void showAddPictureDialog() {

		// The position of each label here is the index the chooser listener receives when an item
		// is tapped.
		final CharSequence[] items = { "Camera", "Image Gallery" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add picture");
		builder.setItems(items, new PhotoOrFileChooserListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Page codes: 1 shows today's records, 2 yesterday's, 3 all, and 4 those whose recorddate is
	 * '0'; any other code adds no date filter.
	 */
	final void loadEntries(int nStartPage) {
		String orderBy = "recorddate DESC";
		String datoFangst = "";
		// Bestem med fra sharedPrefs om sortering skal være asc eller desc
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		// An entryRank of "1", which is also the default, sorts newest first; any other value
		// sorts oldest first.
		String ranking = sharedPrefs.getString("entryRank", "1");

		if (ranking.equals("1")) {
			orderBy = "recorddate DESC";
		} else {
			orderBy = "recorddate ASC";
		}

		// Vis alle oppføringer
		if (nStartPage == 3) { // Vis all postene med nyeste øverst
			datoFangst = "";
		} else if (nStartPage == 4) { // Vis postene til "Eget topic"
			datoFangst = " and recorddate = '0'";
		} else if (nStartPage == 1) { // Vis kun dagens poster med nyeste
										// øverst.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Divides the millisecond timestamp by 1000 to get Unix seconds, turns it into a local
			// yyyy-MM-dd date and compares it with today in the same format; for example,
			// 1700000000000 ms becomes 1700000000 s.
			datoFangst = " and date(date(recorddate_millisec/ 1000 , 'unixepoch', 'localtime')) = '"
					+ dateFormat.format(new Date()) + "'";
			if (ranking.equals("1")) {
				orderBy = "recorddate_millisec DESC";
			} else {
				orderBy = "recorddate_millisec ASC";
			}

		} else if (nStartPage == 2) { // Vis gårsdagens poster. orden etter
										// recorddate
			Calendar cal = Calendar.getInstance();
			// Yesterday is matched against the stored recorddate text, which uses the yyyy/MM/dd
			// pattern that onActivityResult writes.
			DateFormat dateF = new SimpleDateFormat("yyyy/MM/dd");

			// Calendar.add rolls across month and year ends, so on the first of a month this gives
			// the last day of the previous month.
			cal.add(Calendar.DATE, -1);
			datoFangst = " and recorddate = '" + dateF.format(cal.getTime())
					+ "'";
		}

		// datoFangst is either empty or begins with " and ", so it can be joined directly. Rows
		// with status_flag 4 and soft-deleted rows are hidden on every page.
		String where = "status_flag!=4" + datoFangst + " and isSoftDelete!=1";

		String[] projection = { "_id", "title",
				"recorddate", "recorddate_millisec",
				"picture_path", "content" };

		Cursor cursor = getContentResolver().query(
				GratitudeContentProvider.contentUri, projection, where, null,
				orderBy);
		// Hands the cursor to the activity, which manages it over its lifecycle.
		startManagingCursor(cursor);

		// Each call builds a new adapter and replaces the previous one.
		adapter = new RecordListAdapter(this, this, cursor);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the Pictures/gratitude folder on external storage, or null when storage is not
	 * mounted or the folder cannot be created.
	 */
	private File getPictureDirectory() {
		File f = null;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media

			// Using public folder /sdcard/Pictures/gratitude
			String directory_string = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES).toString()
					+ "/gratitude";
			f = new File(directory_string);

			// creating the folder if needed
			if (f != null) {
				// mkdirs also returns false when the folder already exists, so only a folder that
				// is still missing counts as a failure.
				if (!f.mkdirs()) {
					if (!f.exists()) {
						Toast.makeText(MainActivity.this,
								"Failed to create directory.",
								Toast.LENGTH_LONG).show();
						return null;
					}

				}
			}

		} else {
			Log.d("KAI", "External storage is not mounted READ/WRITE.");
		}
		return f;
	}

	private String createImageFileName() {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());

		// Gives a prefix such as "GRATITUDE_yyyyMMdd_HHmmss_". createTempFile then adds a unique
		// part and the suffix.
		String imageFileName = "GRATITUDE_" + timeStamp + "_";
		return imageFileName;
	}

	/**
	 * Creates an empty .jpg file for a camera shot and stores its path and URI. If
	 * getPictureDirectory returns null, createTempFile falls back to the default temporary
	 * directory.
	 */
	final File createImageFile() throws IOException {
		// Create an image file name
		String imageFileName = createImageFileName();
		File directory = getPictureDirectory();
		String suffix = ".jpg";

		File image = File.createTempFile(imageFileName, /* prefix */
		suffix, /* suffix */
		directory /* directory */
		);

		// Remember the file: URI and the path of the new image
		imageUri = "file:" + image.getAbsolutePath();
		imagePath = image.getAbsolutePath();

		return image;
	}

	/**
	 * Returns false only for a user-recoverable Play Services error, after showing its dialog.
	 * Success and unrecoverable errors both return true.
	 */
	private boolean checkPlayServices() {
		int sat = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean kanFortsettes = true;
		if (GooglePlayServicesUtil.isUserRecoverableError(sat)) {
			showPlayServicesError(sat);
			kanFortsettes = false;
		}
		return kanFortsettes;
	}

	// Action bar list navigation: show the entries of the chosen item
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		selectTab(itemPosition);
		return true;
	}

	/**
	 * Maps navigation positions 0 to 3 onto page codes 1 to 4. Other positions change nothing.
	 */
	public void selectTab(int nTab) {
		if (nTab == 0) {
			tabMode = 1;
			loadEntries(1);
		} else if (nTab == 1) {
			tabMode = 2;
			loadEntries(2);
		} else if (nTab == 2) {
			tabMode = 3;
			loadEntries(3);
		} else if (nTab == 3) {
			tabMode = 4;
			loadEntries(4);
		} 
	}

	// Handles the "Edit"/"Delete" items of the context menu.
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.id is the row id the list adapter reports for the pressed item.
		long itemId = info.id;

		// Delete asks for confirmation first; the listener receives the row id.
		if (item.getTitle() == "Delete") {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder
					.setMessage("Are you sure you want to delete this record?")
					.setTitle("Delete");
			alertDialogBuilder.setPositiveButton("Yes",
					new DeleteEntryClickListener(this, itemId));

			alertDialogBuilder.setNegativeButton("Cancel",
					new CancelDialogListener(this));

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} else if (item.getTitle() == "Edit") {
			Intent intent = new Intent(MainActivity.this, Detaljer.class);
			// The edit screen gets the id as a string, together with the "editmode" flag.
			intent.putExtra("id", String.valueOf(info.id));
			intent.putExtra("mode", "editmode");
			startActivity(intent);
		}
		return false;
	} // End Context menu

	void showPlayServicesError(int error) {
		// The error dialog is posted to the UI thread, so this method can be called from any
		// thread.
		runOnUiThread(new PlayServicesErrorDialogRunnable(this, error));
	}

	/**
	 * Both branches insert a record with an empty title and content, status_flag 2, isSoftDelete
	 * "0", a yyyy/MM/dd date string for the yesterday filter and a millisecond timestamp for the
	 * today filter. The camera branch relies on imagePath having been set before the camera
	 * started.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTION_TAKE_PHOTO_B:
			if (resultCode == RESULT_OK) { // Take photo using camera

				// Get image date
				String dateString = new SimpleDateFormat("yyyy/MM/dd")
						.format(new Date()).toString();
				String dateInMillis = String
						.valueOf(System.currentTimeMillis());

				ContentValues values = new ContentValues();
				values.put("title", "");
				values.put("content", "");
				values.put("picture_path", imagePath);
				values.put("status_flag", 2);
				values.put("isSoftDelete", "0");
				values.put("recorddate", dateString);
				values.put("recorddate_millisec", dateInMillis);

				getContentResolver().insert(
						GratitudeContentProvider.contentUri, values);

			} // End is result OK
			break;
		case ACTION_SELECT_PHOTO_B:
			if (resultCode == RESULT_OK) { // Select photo from gallery

				if (data != null) {
					final Uri uri = data.getData();
					String path = null;
					try {
						// Resolves the returned URI to a file path. On an exception path stays
						// null and the "no path" toast follows.
						path = FileUtils.getPath(this, uri);
					} catch (Exception e) {
						Log.e("FileSele", "File select error", e);
						Toast.makeText(this, "File select error",
								Toast.LENGTH_LONG).show();
					}

					if (path != null) {

						String lowerCasePath = null;
						lowerCasePath = path.toLowerCase();
						// For a file that is not an image, the helper has already shown its toast
						// and nothing is inserted.
						String imageExt = imageExtension(lowerCasePath);

						if (imageExt != null) {

							String imageFileName = createImageFileName();
							File directory = getPictureDirectory();

							String suffix = imageExt;

							File image = null;
							try {
								image = File.createTempFile(imageFileName, /* prefix */
								suffix, /* suffix */
								directory /* directory */
								);
							} catch (IOException e) {
								Toast.makeText(MainActivity.this,
										"No access to file system.",
										Toast.LENGTH_LONG).show();
								// break leaves the whole switch, so no record is inserted, but
								// super.onActivityResult below still runs.
								break;
							}

							if (image != null && path != null) {
								imagePath = image.getAbsolutePath();
								imageUri = "file:"
										+ image.getAbsolutePath();

								final File mUriFile = new File(path);

								// Copy the picked file into the pictures
								// directory.
								final File imageFileCopy = new File(
										imagePath);
								// On API level 8 the picked file is not copied and no record is
								// added.
								if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.FROYO) {
									Toast.makeText(
											MainActivity.this,
											"Sorry, pictures not supported for Android Froyo.",
											Toast.LENGTH_LONG).show();
									break;
								}

								try {
									// Guava copies the bytes of the picked file into the new file
									// in the pictures folder, so the record points at that copy.
									com.google.common.io.Files.copy(mUriFile,
											imageFileCopy);
								} catch (IOException e) {
									e.printStackTrace();
									Toast.makeText(MainActivity.this,
											"Oops, can't copy file",
											Toast.LENGTH_LONG).show();
									break;
								}

								// Get image date
								String dateString = new SimpleDateFormat(
										"yyyy/MM/dd").format(new Date())
										.toString();
								String dateInMillis = String
										.valueOf(System.currentTimeMillis());

								ContentValues values = new ContentValues();
								values.put("title", "");
								values.put("content", "");
								values.put("picture_path",imagePath);
								values.put("isSoftDelete","0");
								values.put("status_flag", 2);
								values.put("recorddate", dateString);
								values.put("recorddate_millisec",dateInMillis);

								getContentResolver()
										.insert(GratitudeContentProvider.contentUri,
												values);

							} else {
								Toast.makeText(MainActivity.this,
										"No photo added.",
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(MainActivity.this,
								"Oops, no path to image.", Toast.LENGTH_LONG)
								.show();
					}
				} // End data != null
			} // End is result OK
			break;

		default:
			break;
		}

		// Runs for every request code, including after the early breaks above.
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The camera may outlive this instance; the photo's path is kept across a rebuild.
		if (savedInstanceState != null) {
			// Restores the camera file path saved by onSaveInstanceState, so a result delivered
			// after recreation can still be stored.
			imagePath = savedInstanceState.getString("imagePath");
		}

		setContentView(R.layout.activity_main);

		listView = (ListView) findViewById(R.id.liste);

		if (listView != null) {
			listView.setOnItemClickListener(new MainItemClickListener(this));
		}

		tabMode = 1;

		textInput = (EditText) findViewById(R.id.editText1);

		getSupportActionBar().setTitle("");

		Context context = getSupportActionBar().getThemedContext();

		SharedPreferences sharedPrefsQ = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The list with the quote entry is used only when both the quotes tab and quotes are on.
		// Their defaults are false and true.
		boolean showDailyQuotes = sharedPrefsQ.getBoolean("pref_quotes_tab",
				false);
		boolean showQuotes = sharedPrefsQ.getBoolean("pref_quotes", true);

		ArrayAdapter<CharSequence> listAdapter;
		if (showDailyQuotes && showQuotes) {
			listAdapter = ArrayAdapter.createFromResource(context,
					R.array.action_list_with_quote,
					android.R.layout.simple_spinner_item);
		} else {
			listAdapter = ArrayAdapter.createFromResource(context,
					R.array.action_list, android.R.layout.simple_spinner_item);
		}
		listAdapter.setDropDownViewResource(R.layout.dropdown_item);

		// List navigation in the action bar
		getSupportActionBar().setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(listAdapter, this);

		registerForContextMenu(listView);

		// With false, default values are written only if they have never been set before.
		PreferenceManager.setDefaultValues(MainActivity.this, R.xml.pref, false);
		// A start page of "1" opens today's records. Any other value loads all records and selects
		// the matching navigation item.
		String startPage = sharedPrefsQ.getString("startPage", "1");

		if (startPage.equals("1")) { // 1 = dagbok
			loadEntries(1);
		} else {
			loadEntries(3);
			getSupportActionBar().setSelectedNavigationItem(2);
		}

		// Inspirational quotes. Display only when no entries to show.
		TextView emptyText = (TextView) findViewById(R.id.empty);
		InspirationProvider iprov = new InspirationProvider(this);
		String sQuote = iprov.getInspiration();

		// Display quotes only if this option is not disabled.
		if (showQuotes && sQuote != null) {
			emptyText.setText(sQuote);
		}

		// The "empty" textview with the quote is only visible when the list
		// is empty.
		listView.setEmptyView(emptyText);
		// Attaches the adapter that loadEntries just created.
		listView.setAdapter(adapter);

		Button addEntry = (Button) findViewById(R.id.button1);
		if (addEntry != null) {
			addEntry.setOnClickListener(new AddEntryClickListener(this));
		}

	} // End onCreate()

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera file path across a rebuild of the activity.
		outState.putString("imagePath", imagePath);
	}

	// context menu: Edit/Delete
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Both items carry the view's id, so onContextItemSelected tells them apart by title.
		menu.add(0, v.getId(), 0, "Edit");
		menu.add(0, v.getId(), 0, "Delete");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true unless a sync is requested. The "account not available" toast therefore also
		// appears when the Play Services check fails.
		boolean bEnhet = true;
		String accName = "";

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		accName = sharedPrefs.getString("accountname", "No account");
		boolean syncEnabled = sharedPrefs
				.getBoolean("sync_on_or_off", false);

		switch (item.getItemId()) {
		// This menu is both a refresh and settings

		case R.id.item1:
			if (syncEnabled == false) {
				Toast.makeText(MainActivity.this,
						"Sync is off. Please check your settings.", Toast.LENGTH_LONG).show();
				break;
			}

			Bundle b = new Bundle();
			// The "force" and "expedited" extras ask ContentResolver for a manual sync that starts
			// ahead of others.
			b.putBoolean("force", true);
			b.putBoolean("expedited", true);

			AccountManager mAccountManager = AccountManager
					.get(MainActivity.this);
			Account[] accounts = mAccountManager
					.getAccountsByType("com.google");

			if (checkPlayServices()) { // START: Check if PlayServices are available

				for (Account account : accounts) {

					String kontonavn = account.name.toString();

					Log.d("KAI", "Kontonavn: " + kontonavn + " - " + accName);
					// Syncs only the Google account whose name equals the stored accountname,
					// which defaults to "No account".
					if (kontonavn.equals(accName)) {

						ContentResolver.requestSync(account,
								GratitudeContentProvider.authority, b);

						Log.d("KAI", "Vi er inne i manuell sync");

						Toast.makeText(MainActivity.this,
								"Sync is scheduled to start.", Toast.LENGTH_LONG).show();

						bEnhet = false;
						break;
					}

				} // End for
			} // END: Check if PlayServices are available
			if (bEnhet == true) {
				Toast.makeText(MainActivity.this,
						"Account not available. Please check your settings.",
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.item2:

			Intent intent = new Intent(MainActivity.this, Pref.class);
			startActivity(intent);

			break;
		case R.id.item3:

			showAddPictureDialog();

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		Applikasjon app = (Applikasjon) getApplication();

		// When the suppression flag is set, the previous timestamp is kept, so the next resume
		// measures from an earlier pause.
		if (!app.pauseTimestampSuppressed) {
			app.lastPauseTime = System.currentTimeMillis();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean erPinAktivert = sharedPrefs.getBoolean(
				"er_pin_aktivert", false);

		Applikasjon app = (Applikasjon) getApplication();

		// A resume more than 5000 ms after the last recorded pause opens the PIN screen if PIN is
		// enabled. For example, 6000 ms away qualifies and 4000 ms does not.
		if ((System.currentTimeMillis() - app.lastPauseTime) > 5000) {
			if (erPinAktivert == true) { // Vis kun "ask_password" hvis er_pin_aktivert == true
				Intent intent = new Intent(MainActivity.this, Passord.class);
				startActivity(intent);
			}
		}

	}

}
