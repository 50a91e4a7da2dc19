/*
 * Keeps one shared SQLite connection for the scheduler's database, whose file sits either in the
 * app's databases folder or in a directory under /sdcard, chosen by the "storage.method"
 * preference. getWritableDb counts callers and opens the connection through getDatabase only when
 * none is held, and closeDb decrements that count and closes the connection at zero, so each get
 * should be paired with one close. The schema version is kept in default shared preferences, and a
 * missing or different value triggers table creation or the upgrade hook. migrateStorage copies
 * the file between locations and deletes the source.
 */
package com.taldetra.mob.android.scheduler.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** A helper for a database whose file can be stored either internally or on the sdcard and migrated between them. */
public class MigrableSQLiteHelper {

	/**
	 * Value written under "db.schema_version"; getDatabase compares the stored value with this
	 * one.
	 */
	private static final int SCHEMA_VERSION = 0;
	
	/**
	 * Number of getWritableDb calls not yet matched by closeDb.
	 */
	static int dbCount = 0;
	
	/**
	 * The shared connection, null until first opened and again after the last close.
	 */
	static SQLiteDatabase instance;
	
	/** 
	 * Closes the shared database once no more users hold it.
	 */
	public static synchronized void closeDb( final SQLiteDatabase db ) {
		dbCount--;
		// Closes only when the count drops to zero or below and the handle is non-null and open;
		// e.g. two gets then one close leaves the count at 1 and the database open.
		if( (dbCount <= 0) && (null != db) && db.isOpen() ) {
			try {
				Log.d("taldetra-scheduler", "Closing database");
				synchronized (MigrableSQLiteHelper.class) {
					instance = null;
					// Resetting to zero lets the next getWritableDb start counting from 1.
					dbCount = 0;
					db.close();
				}
			} catch (Exception e) {
				Log.e("taldetra-scheduler", "error closing db instance", e);
			}
		}
	}
	
	/**
	 * Builds the file and its tables only when nothing exists at the current path, storing the
	 * schema version first.
	 */
	public static synchronized void createFirstTime(Context context) {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		String dest = getDbPath(context);
		
		File db = new File(dest);
		
		if(!db.exists()) {
						
		SharedPreferences.Editor e = pref.edit();
		e.putInt("db.schema_version", SCHEMA_VERSION);
		e.commit();
		
		File f = new File(dest);
		
		if(!f.exists()) {
			//Create the database directory in case it doesn't exist
			int end = dest.lastIndexOf("/");
			// Everything before the last '/' is the directory, created so SQLite can make the file
			// inside it.
			String dir = dest.substring(0, end);
			File d = new File(dir);
			if(!d.exists()) {
				d.mkdirs();
			}
		}
		else {
			f.delete();
		}
		
		SQLiteDatabase dbase = null;
		
		try {
			// This handle only runs table creation and is closed in finally; the shared instance
			// is not touched.
			dbase = SQLiteDatabase.openOrCreateDatabase(dest, null);
			
			onCreateFirstTime(dbase);
		}
		catch(Exception ex) {
			Log.e("taldetra-scheduler", "error creating db", ex);
		}
		finally {
			if(dbase != null) {
				dbase.close();
			}
		}
		}
	}
	
	public synchronized static SQLiteDatabase getDatabase(final Context context, final int mode) {
		
		SQLiteDatabase sqliteDatabase = null;
				
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		String dest = getDbPath(context);
		
		sqliteDatabase = SQLiteDatabase.openDatabase(dest, null, mode);
		
		// -1 when the preference was never written.
		int old_schema = pref.getInt("db.schema_version", -1);
		
		// E.g. a stored -1 differs from 0 and is not positive, so tables are created; a stored 3
		// would call onUpgrade(db, 3, 0). The preference is then rewritten, so this runs once per
		// change.
		if(old_schema != SCHEMA_VERSION) {
			if(old_schema > 0) {
				onUpgrade(sqliteDatabase, old_schema, SCHEMA_VERSION);
			}
			else {
				onCreateFirstTime(sqliteDatabase);
			}
			
			SharedPreferences.Editor e = pref.edit();
			e.putInt("db.schema_version", SCHEMA_VERSION);
			e.commit();
		}
		
		return sqliteDatabase;
	}
	
	/**
	 * Any value other than "sdcard" or "internal" falls back to the default, which is the internal
	 * path.
	 */
	public static String getDbPath(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String method = pref.getString("storage.method", "internal");
		String result = getDefaultDBName(context);
		if("sdcard".equals(method)) {
			result = getSDCardDBName(context);
		}
		else if("internal".equals(method)) {
			result = getInternalDBName(context);
		}
		return result;
	}
	
	private static String getDefaultDBName(Context context) {
		return getInternalDBName(context);
	}
	
	private static String getInternalDBName(Context context) {
		// The app's own databases folder, /data/data/<package>/databases on a device.
		return context.getDatabasePath("sdk_migrable.db").getPath();
	}
	
	/**
	 * Hands out the same counted shared handle, so callers release it with closeDb too.
	 */
	public static SQLiteDatabase getReadableDb(final Context context) {
		return MigrableSQLiteHelper.getWritableDb(context);
	}
	
	private static String getSDCardDBName(Context context) {
		return getSDCardDir(context) + "sdk_migrable.db";
	}
	
	private static String getSDCardDir(Context context) {
		return "/sdcard/data/" + context.getPackageName() + "/db/";
	}
	
	public static synchronized SQLiteDatabase getWritableDb(final Context context) {
		// Counted before the early return so callers reusing the instance are counted as well.
		dbCount++;
		if(instance != null) {
			return instance;
		}
		
		synchronized (MigrableSQLiteHelper.class) {
			if(instance == null) {
				instance = getDatabase(context, SQLiteDatabase.OPEN_READWRITE);
			}
		}
		
		Log.i("taldetra-db", "Got database count: " + dbCount);
		return instance;
	}

	/**
	 * An existing target is deleted first; if that fails an Exception is thrown and nothing is
	 * copied.
	 */
	public static void migrateStorage(String dest, String oldDest) throws Exception {
		Log.w("taldetra-scheduler", "Migrating database from '" + oldDest + "' to '" + dest + "'");
		File source = new File(oldDest);
		File target = new File(dest);
		boolean test = true;
		
		if(!target.exists()) {
			int endIndex = dest.lastIndexOf("/");
			// endIndex + 1 keeps the trailing slash on the directory path.
			String path = dest.substring(0, endIndex + 1);
			File path_f = new File(path);
			if(!path_f.exists()) {
				path_f.mkdirs();
			}
		}
		else {
			test = target.delete();
		}
		
		if(test) {
			target.createNewFile();
			FileInputStream  in = new FileInputStream(source);
			FileOutputStream out = new FileOutputStream(target);
			
			// Copies in 2048-byte chunks until read returns no more bytes, then deletes the
			// source.
			byte[] buffer = new byte[2048];
			int size = -1;
			
			while((size = in.read(buffer)) > 0) {
				out.write(buffer, 0, size);
			}
			
			in.close();
			out.flush();
			out.close();
			
			source.delete();
		}
		else {
			throw new Exception("Impossible to clean existing database file on " + dest);
		}
	}
		
	public static void onCreate(SQLiteDatabase db, String table) { 
		
		// Looks the name up in sqlite_master so CREATE runs only when the table is absent; errors
		// are logged, not thrown, and the cursor is always closed.
		Cursor null_test = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		
		try {
			if(null_test.getCount() == 0) {
				// Only "notification" has a definition; any other table name does nothing.
				if("notification".equals(table)) {
					//Create the notification table only if it has not been created yet
					Log.i("taldetra-scheduler", "Creating notification table");
					db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY, group_id INTEGER, title TEXT, text TEXT, intent BLOB, notification_type TEXT, bg_color TEXT, main_icon_path TEXT, small_icon_path TEXT, created INTEGER);");
				}
			}
		}
		catch(Throwable t) {
			Log.e("taldetra-scheduler", "error creating taldetra database", t);
		}
		finally {
			null_test.close();
		}
	}
	
	public static void onCreateFirstTime(SQLiteDatabase db) {
		onCreate(db, "notification");
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		// Only logs the version change; no schema change is applied.
		Log.w("taldetra-scheduler", "Upgrading database from " + oldVersion + " to " + newVersion);		
	}	
}
