/*
 * Exercises the main journal list under Robolectric, and provides the static helpers that
 * DetaljerTest and PrefTest import to write rows, set preferences and read rows back. Rows go in
 * through GratitudeContentProvider. The list is read back through the adapter as "title @ date"
 * strings, so the tests can check which rows each navigation item keeps, their order and their
 * date format. Other tests cover adding text, camera and gallery entries, and the long-press menu.
 */
package no.cyvetia.grattitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	final Context context = RuntimeEnvironment.getApplication();

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A negative millis stores null in recorddate_millisec, for rows whose recorddate is not a
	 * slashed date; the new row's id is parsed from the Uri that insert returns.
	 */
	static long insert(String title, String recorddate, long millis, int status, String softDelete, String picture) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", "");
		values.put("recorddate", recorddate);
		values.put("recorddate_millisec", millis < 0 ? null : String.valueOf(millis));
		values.put("status_flag", status);
		values.put("isSoftDelete", softDelete);
		values.put("picture_path", picture);
		return ContentUris.parseId(app().getContentResolver().insert(GratitudeContentProvider.contentUri, values));
	}

	/**
	 * Produces the yyyy/MM/dd form that recorddate holds and the list shows by default.
	 */
	static String slashed(Calendar cal) {
		return new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
	}

	/**
	 * Booleans are stored with putBoolean and anything else is cast to String, so any other type
	 * fails with ClassCastException; commit writes at once, so an activity built next reads the
	 * value.
	 */
	static void pref(String key, Object value) {
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, (String) value).commit();
		}
	}

	/**
	 * The cursor is left on its first row; if the id does not exist, moveToFirst fails and later
	 * column reads fail too.
	 */
	static Cursor row(long id) {
		Cursor c = app().getContentResolver().query(ContentUris.withAppendedId(GratitudeContentProvider.contentUri, id),
				null, null, null, null);
		c.moveToFirst();
		return c;
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The title, date and thumbnail visibility of each row, as the list shows them. */
	private static List<String> shown(MainActivity activity) {
		ListView list = activity.listView;
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built afresh through the adapter with no recycled view, so the test
			// needs no layout pass.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.textView1)).getText() + " @ "
					+ ((TextView) row.findViewById(R.id.textView3)).getText()
					+ (row.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE ? " [picture]" : ""));
		}
		return rows;
	}

	@Test
	public void opensOnTodayWithNavigationAndTheQuoteInTheEmptyList() {
		MainActivity activity = start();

		// Navigation mode 1 is the action bar's list navigation, here with four items, the first
		// of them selected.
		assertEquals(1, activity.getSupportActionBar().getNavigationMode());
		assertEquals(4, activity.getSupportActionBar().getNavigationItemCount());
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(1, activity.tabMode);
		TextView empty = (TextView) activity.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// During the first week of the year only day 1 has a known opening; on days 2 to 7
		// startsWith("") always passes.
		assertTrue(empty.getText().toString(), day <= 7
				? empty.getText().toString().startsWith(day == 1 ? "A new year" : "")
				: empty.getText().toString().startsWith("Pick out three things in your day"));
	}

	@Test
	public void startPageAllAndTheQuoteItemFollowTheirPreferences() {
		pref("startPage", "2");
		pref("pref_quotes_tab", true);
		pref("pref_quotes", false);
		insert("old", "2001/02/03", 981158400000L, 1, "0", null);
		MainActivity activity = start();

		// startPage "2" selects the third item, which shows every entry, including one from 2001.
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(Arrays.asList("old @ 2001/02/03"), shown(activity));
		// both quote preferences must be on for the fifth item
		assertEquals(4, activity.getSupportActionBar().getNavigationItemCount());
		assertEquals("", ((TextView) activity.findViewById(R.id.empty)).getText().toString());

		pref("pref_quotes", true);
		assertEquals(5, start().getSupportActionBar().getNavigationItemCount());
	}

	@Test
	public void navigationItemsFilterSortAndHideEntries() {
		Calendar now = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		long millis = now.getTimeInMillis();
		insert("first today", slashed(now), millis - 2000, 2, "0", null);
		insert("second today", slashed(now), millis - 1000, 1, "0", "/sdcard/p.jpg");
		insert("yesterday", slashed(yesterday), yesterday.getTimeInMillis(), 1, "0", null);
		// A recorddate of "0" with no millis marks an entry with its own topic, which only the
		// fourth navigation item lists.
		insert("own topic", "0", -1, 1, "0", null);
		insert("marked deleted", slashed(now), millis, 4, "0", null);
		insert("soft deleted", slashed(now), millis, 1, "1", null);
		String today = slashed(now);

		MainActivity activity = start();
		// Today's view leaves out the row with status 4 and the row with isSoftDelete "1", and it
		// puts the newer millis first; only the row with a picture path shows the thumbnail.
		assertEquals(Arrays.asList("second today @ " + today + " [picture]", "first today @ " + today), shown(activity));

		activity.onNavigationItemSelected(1, 1);
		assertEquals(Arrays.asList("yesterday @ " + slashed(yesterday)), shown(activity));
		activity.onNavigationItemSelected(3, 3);
		assertEquals(Arrays.asList("own topic @ 0"), shown(activity));
		// Choosing the fourth item sets tabMode to 4, one more than its index.
		assertEquals(4, activity.tabMode);

		pref("entryRank", "2");
		// Date format "3" shows dd/MM/yyyy; the own-topic row still shows its raw "0".
		pref("dateFormat", "3");
		activity.onNavigationItemSelected(2, 2);
		String dayFirst = new SimpleDateFormat("dd/MM/yyyy").format(yesterday.getTime());
		List<String> all = shown(activity);
		// Six rows were inserted, and the two hidden ones leave four.
		assertEquals(4, all.size());
		assertEquals("own topic @ 0", all.get(0));
		assertEquals("yesterday @ " + dayFirst, all.get(1));
		assertTrue(all.get(3), all.get(3).startsWith("second today"));
	}

	@Test
	public void addsATextEntryAndRefusesAnEmptyOne() {
		MainActivity activity = start();
		activity.findViewById(R.id.button1).performClick();
		// An empty input adds no row and shows this toast instead.
		assertEquals("Please enter text...", ShadowToast.getTextOfLatestToast());

		activity.textInput.setText("The smell of rain");
		activity.findViewById(R.id.button1).performClick();

		assertEquals("", activity.textInput.getText().toString());
		assertEquals(1, shown(activity).size());
		Cursor c = context.getContentResolver().query(GratitudeContentProvider.contentUri, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("The smell of rain", c.getString(c.getColumnIndex("title")));
		// A new entry gets status 2, today's slashed date and an emptied input field.
		assertEquals(2, c.getInt(c.getColumnIndex("status_flag")));
		assertEquals(slashed(Calendar.getInstance()), c.getString(c.getColumnIndex("recorddate")));
	}

	@Test
	public void aCameraPhotoAndAGalleryImageBecomeEntries() throws Exception {
		// The camera path needs mounted external storage and an activity that answers
		// ACTION_IMAGE_CAPTURE; the camera package and class are made up for the resolver.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		camera.activityInfo.applicationInfo = new ApplicationInfo();
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// Android hands the camera a content: Uri for a file: one, through the media provider
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		shadowOf(activity).clickMenuItem(R.id.item3);
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Camera", chooser.getItems()[0]);
		chooser.clickOnItem(0);
		// Only the request code is kept, so that it can be replayed into the recreated activity.
		int capture = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		assertEquals(Uri.fromFile(new File(activity.imagePath)), MediaScanner.scanned);
		// the screen is made anew while the camera is open, as on a turn of the device
		activity = controller.recreate().get();
		// The photo is still recorded after recreation, and its stored path matches the path sent
		// to the media provider, so imagePath has to survive the rebuild.
		activity.onActivityResult(capture, Activity.RESULT_OK, null);

		File picked = new File(context.getCacheDir(), "Beach.JPG");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		// Request code 2 is the gallery pick; a .JPG file is copied into the pictures folder under
		// a lowercase .jpg name, while notes.txt is turned away with the toast.
		activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "notes.txt"))));
		assertEquals("Only image files supported.", ShadowToast.getTextOfLatestToast());

		// Sorting by _id puts the camera row first and the gallery copy second; the rejected file
		// adds no row.
		Cursor c = context.getContentResolver().query(GratitudeContentProvider.contentUri, null, null, null, "_id");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gratitude");
		File photo = new File(c.getString(c.getColumnIndex("picture_path")));
		assertEquals(MediaScanner.scanned.getPath(), photo.getPath());
		assertEquals(pictures, photo.getParentFile());
		c.moveToNext();
		File copy = new File(c.getString(c.getColumnIndex("picture_path")));
		assertEquals(pictures, copy.getParentFile());
		assertTrue(copy.getName().endsWith(".jpg"));
		// The copy keeps the three bytes written above.
		assertEquals(3, copy.length());
		// The list refreshes only after the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shown(activity).size());
	}

	/** The device's media provider, as far as Intent asks it to scan a file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static so that the test can read the path that the activity passed to call; each call
		 * overwrites it.
		 */
		static Uri scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the file path passed as arg and replies with a fixed content Uri under
			// EXTRA_STREAM, the form the camera intent is given.
			scanned = Uri.fromFile(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * Nothing else in the provider is used, so these methods return empty results.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A context menu item as the list's long press gives it. */
	private static RoboMenuItem contextItem(final String title, final long id) {
		// The menu info carries the row id at position 0 with no view, and the title is the label
		// the activity is expected to act on.
		return new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, id);
			}

			@Override
			public CharSequence getTitle() {
				return title;
			}
		};
	}

	@Test
	public void theContextMenuDeletesAfterConfirmingAndEditsInDetail() {
		long id = insert("to go", slashed(Calendar.getInstance()), System.currentTimeMillis(), 1, "0", null);
		MainActivity activity = start();

		activity.onContextItemSelected(contextItem("Delete", id));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this record?", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A confirmed delete sets status 4 and the entry leaves the list.
		assertEquals(4, row(id).getInt(row(id).getColumnIndex("status_flag")));
		assertEquals(0, shown(activity).size());

		activity.onContextItemSelected(contextItem("Edit", id));
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Detaljer.class.getName(), edit.getComponent().getClassName());
		// The edit action opens Detaljer with the id as a String and mode "editmode", the same
		// extras that DetaljerTest passes in.
		assertEquals(String.valueOf(id), edit.getStringExtra("id"));
		assertEquals("editmode", edit.getStringExtra("mode"));
		assertNotNull(activity.listView.getOnItemClickListener());
	}
}
