/*
 * Runs GratitudeContentProvider through the ContentResolver under Robolectric. The first two tests
 * check which URIs it answers, its MIME types, and how a single-diary URI narrows queries, updates
 * and deletes. The third writes a datastorage4 database in each older schema and opens it with
 * DiaryDatabaseHelper, checking the added columns and the kept row. The last reads MyBackupAgent's
 * helpers by reflection to check the file names they back up.
 */
package no.cyvetia.grattitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.backup.BackupHelper;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final Uri diaries = GratitudeContentProvider.contentUri;

	/**
	 * status_flag 2 is the value the update test later selects with status_flag=2, so every row
	 * built here matches it.
	 */
	private static ContentValues entry(String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("status_flag", 2);
		values.put("isSoftDelete", "0");
		return values;
	}

	private List<String> titles(Uri uri, String selection) {
		// Only _id and title are asked for, so column 1 is the title. Ordering by _id gives rows
		// in the order their ids were assigned, which the first test relies on for sun before
		// rain.
		Cursor c = resolver.query(uri, new String[] { "_id", "title" }, selection, null, "_id");
		List<String> titles = new ArrayList<String>();
		while (c.moveToNext()) {
			titles.add(c.getString(1));
		}
		c.close();
		return titles;
	}

	@Test
	public void diariesAndOneDiaryAnswerEachCall() {
		Uri first = resolver.insert(diaries, entry("sun"));
		Uri second = resolver.insert(diaries, entry("rain"));
		assertEquals(diaries + "/" + ContentUris.parseId(first), first.toString());

		assertEquals("vnd.android.cursor.dir/vnd.cyvetia.gratitude", resolver.getType(diaries));
		assertEquals("vnd.android.cursor.item/vnd.cyvetia.gratitude", resolver.getType(second));
		assertEquals(listOf("sun", "rain"), titles(diaries, null));
		assertEquals(listOf("rain"), titles(second, null));
		// a selection on one diary narrows it further, never widens it
		assertEquals(listOf(), titles(second, "title='sun' or 1=1 and title='sun'"));

		ContentValues edited = new ContentValues();
		edited.put("title", "snow");
		// second holds rain, so title='sun' matches nothing there and 0 rows change. With no
		// selection, exactly that row becomes snow.
		assertEquals(0, resolver.update(second, edited, "title='sun'", null));
		assertEquals(1, resolver.update(second, edited, null, null));
		edited.put("status_flag", 4);
		// Both rows still carry status_flag 2 from entry(), so the collection update changes 2
		// rows, giving both the title snow and flag 4, which the next query selects.
		assertEquals(2, resolver.update(diaries, edited, "status_flag=2", null));
		assertEquals(listOf("snow", "snow"), titles(diaries, "status_flag=4"));

		// first holds sun, so title='rain' deletes nothing. Once first goes by its URI, the
		// collection delete finds just second.
		assertEquals(0, resolver.delete(first, "title='rain'", null));
		assertEquals(1, resolver.delete(first, null, null));
		assertEquals(1, resolver.delete(diaries, null, null));
		assertEquals(listOf(), titles(diaries, null));
	}

	@Test
	public void anUnknownUriIsRefused() {
		Uri unknown = Uri.parse("content://" + GratitudeContentProvider.authority + "/notes");
		try {
			resolver.getType(unknown);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Insert takes only the collection URI: an item URI such as diaries/3 is refused with
			// a message that names it.
			resolver.insert(Uri.parse(diaries + "/3"), entry("x"));
			fail();
		} catch (RuntimeException expected) {
			assertEquals("Invalid URI for inserting: " + diaries + "/3", expected.getMessage());
		}
		try {
			resolver.query(unknown, null, null, null, null);
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			resolver.delete(unknown, null, null);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	private static List<String> listOf(String... titles) {
		List<String> list = new ArrayList<String>();
		for (String title : titles) {
			list.add(title);
		}
		return list;
	}

	/** The table as each older version of the app created it. */
	private static final String[] OLD_TABLES = {
		"create table diaries (_id integer primary key autoincrement, title text, content text, recorddate text)",
		"create table diaries (_id integer primary key autoincrement, title text, content text, recorddate text, server_id TEXT, status_flag TEXT)",
		"create table diaries (_id integer primary key autoincrement, title text, content text, recorddate text, server_id TEXT, status_flag TEXT, picture_path TEXT)",
		"create table diaries (_id integer primary key autoincrement, title text, content text, recorddate text, server_id TEXT, status_flag TEXT, picture_path TEXT, recorddate_millisec TEXT)",
	};

	@Test
	public void theDatabaseIsUpgradedFromEachOlderVersionKeepingItsRows() {
		// Versions run 1 to 5 but there are four old schemas. Math.min(version, 4) - 1 gives
		// indexes 0, 1, 2, 3, 3, so version 5 reuses the fourth table.
		for (int version = 1; version <= 5; version++) {
			File file = context.getDatabasePath("datastorage4");
			// mkdirs makes the folder openOrCreateDatabase needs, and delete drops the previous
			// round's file, so each round starts from one old schema alone.
			file.getParentFile().mkdirs();
			file.delete();
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
			old.execSQL(OLD_TABLES[Math.min(version, 4) - 1]);
			// Only title, content and recorddate are set, the columns every old schema has, so the
			// later columns hold whatever the upgrade gives this row.
			old.execSQL("insert into diaries (title, content, recorddate) values ('kept', '', '2013/01/02')");
			old.setVersion(version);
			old.close();

			DiaryDatabaseHelper helper = new DiaryDatabaseHelper(context);
			Cursor c = helper.getReadableDatabase().query("diaries", null, null, null, null, null, null);
			assertTrue(c.moveToFirst());
			assertEquals("kept", c.getString(c.getColumnIndex("title")));
			assertEquals("0", c.getString(c.getColumnIndex("isSoftDelete")));
			for (String column : new String[] { "server_id", "status_flag", "picture_path", "recorddate_millisec" }) {
				assertTrue(version + " " + column, c.getColumnIndex(column) >= 0);
			}
			if (version == 1) {
				// Only a version 1 file, whose table had no status_flag, is expected to give the
				// kept row "3" in that column.
				assertEquals("3", c.getString(c.getColumnIndex("status_flag")));
			}
			c.close();
			helper.close();
		}
	}

	@Test
	public void theBackupAgentBacksUpThePreferencesTheDatabaseAndThePin() throws Exception {
		// These writes put the database and both preference files on disk, so the file-existence
		// check below has something to find.
		resolver.insert(diaries, entry("backed up"));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("startPage", "2").commit();
		context.getSharedPreferences("PassordFil", 0).edit().putString("Passord", "hash").commit();

		MyBackupAgent agent = BackupAgentController.of(new MyBackupAgent()).create().get();
		// The helpers back up files by name: each name must reach the file the app writes.
		Map<String, BackupHelper> helpers = field(agent.getDispatcher(), "mHelpers");
		// The first name is the default preferences file, package name plus _preferences. The
		// second is the file PreferenceManager uses to remember that default values were set.
		String[] prefFiles = field(helpers.get("pref"), "mPrefGroups");
		assertEquals("no.cyvetia.grattitude_preferences", prefFiles[0]);
		assertEquals("_has_set_default_values", prefFiles[1]);
		String[] files = field(helpers.get("dbs"), "mFiles");
		// The names are taken relative to the agent's files folder, so files[0] resolved there
		// must be the database's path. getCanonicalFile folds any ../ steps first.
		assertEquals(context.getDatabasePath("datastorage4").getCanonicalFile(),
				new File(agent.getFilesDir(), files[0]).getCanonicalFile());
		// files[1] must be a real file, which the PassordFil commit above wrote.
		assertTrue(new File(agent.getFilesDir(), files[1]).getCanonicalFile().isFile());
		assertEquals("PassordFil.xml", new File(files[1]).getName());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, not its superclasses. Because of
		// the unchecked cast, a wrong type shows up as a ClassCastException where the caller
		// assigns the result.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
