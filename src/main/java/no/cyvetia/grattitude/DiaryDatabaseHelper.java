/*
 * Creates and migrates the SQLite table diaries that holds the journal entries. A fresh install
 * runs onCreate and gets every column at once; a database at an older version runs onUpgrade,
 * which adds only the columns that version lacked and keeps the rows it holds.
 */
package no.cyvetia.grattitude;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This class is responsible to construct the Data table
 *
 */
public class DiaryDatabaseHelper extends SQLiteOpenHelper {
  private static final String LOG_TAG = DiaryDatabaseHelper.class
      .getCanonicalName();
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, so onUpgrade
   * needs a branch for each older version.
   */
  private static final int DATABASE_VERSION = 6;
  private static final String DATABASE_NAME = "datastorage4";

  public DiaryDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {

    // status_flag and isSoftDelete are read by the CSV export filter, which skips rows with
    // status_flag 4 or isSoftDelete 1.
    database.execSQL("create table diaries ("
        + "_id integer primary key autoincrement, " + "title text, "
        + "content text, " + "picture_path text, "
        + "server_id INTEGER, " + "isSoftDelete INTEGER, " 
        + "status_flag INTEGER, " + "recorddate_millisec text, "
        + "recorddate text " + ");");
  	
  }

  /**
   * This method gets called when database needs to be upgraded
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
        + newVersion + ". NO data will be destroyed");
    // The branches are exclusive because oldVersion has a single value, so each one adds every
    // column missing since that version; for example an upgrade from 2 adds picture_path,
    // recorddate_millisec and isSoftDelete.
    if (oldVersion == 1) {

      database.execSQL("ALTER TABLE diaries ADD COLUMN server_id TEXT");
      // The defaults give rows already in the table status_flag 3 and isSoftDelete 0 instead of
      // null.
      database.execSQL("ALTER TABLE diaries ADD COLUMN status_flag TEXT DEFAULT \"3\" ");
      database.execSQL("ALTER TABLE diaries ADD COLUMN picture_path TEXT");
      database.execSQL("ALTER TABLE diaries ADD COLUMN recorddate_millisec TEXT");
      database.execSQL("ALTER TABLE diaries ADD COLUMN isSoftDelete TEXT DEFAULT \"0\" ");

    }
    if (oldVersion == 2) {
          database.execSQL("ALTER TABLE diaries ADD COLUMN picture_path TEXT");
          database.execSQL("ALTER TABLE diaries ADD COLUMN recorddate_millisec TEXT");
          database.execSQL("ALTER TABLE diaries ADD COLUMN isSoftDelete TEXT DEFAULT \"0\" ");

    }
    if (oldVersion == 3) {
          database.execSQL("ALTER TABLE diaries ADD COLUMN recorddate_millisec TEXT");
          database.execSQL("ALTER TABLE diaries ADD COLUMN isSoftDelete TEXT DEFAULT \"0\" ");

    }
    if (oldVersion == 4) {
          database.execSQL("ALTER TABLE diaries ADD COLUMN isSoftDelete TEXT DEFAULT \"0\" ");

    }else if (oldVersion == 5) {
          database.execSQL("ALTER TABLE diaries ADD COLUMN isSoftDelete TEXT DEFAULT \"0\" ");
    }

  }
}
