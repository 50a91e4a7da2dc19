/*
 * Exposes the SQLite "diaries" table through content URIs. UriMatcher separates the whole-table
 * path from the single-row "diaries/<id>" path, and each method builds its where clause from that
 * match. Every successful write notifies observers, and query cursors register for notifications
 * on their URI so that they can refresh. dbHelper is created in onCreate and opens its database
 * only when a method first asks for it.
 */
package no.cyvetia.grattitude;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class GratitudeContentProvider extends ContentProvider{	
	DiaryDatabaseHelper dbHelper;

	public final static String authority = GratitudeContentProvider.class.getCanonicalName();
	public static final Uri contentUri = Uri.parse("content://"+authority+"/diaries");
	/**
	 * Maps each exposed column to itself. SQLiteQueryBuilder rejects a requested column that is
	 * not in this map.
	 */
	private static HashMap<String,String> projectionMap;


	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int DIARIES = 1;
	private static final int DIARY_ID = 2;


	static{
		uriMatcher.addURI(authority, "diaries", DIARIES);
		// "#" matches a numeric segment only, so "diaries/42" is DIARY_ID and "diaries/abc"
		// matches nothing.
		uriMatcher.addURI(authority, "diaries/#",DIARY_ID);

		projectionMap = new HashMap<String,String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("server_id", "server_id");
		projectionMap.put("isSoftDelete", "isSoftDelete");
		projectionMap.put("title", "title");
		projectionMap.put("status_flag", "status_flag");
		projectionMap.put("recorddate", "recorddate");
		projectionMap.put("picture_path", "picture_path");
		projectionMap.put("content", "content");
		projectionMap.put("recorddate_millisec", "recorddate_millisec");

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase sqld = dbHelper.getWritableDatabase();
		int rows = 0;


		switch (uriMatcher.match(uri)) {

		case DIARIES:
			rows = sqld.delete("diaries", selection, selectionArgs);
			break;

		case DIARY_ID:
			// For "diaries/42", the path segments are ["diaries", "42"], and the where clause
			// becomes "_id=42 AND (<selection>)".
			String m_id = uri.getPathSegments().get(1);
			StringBuilder str = new StringBuilder();
			str.append("_id=");
			str.append(m_id);

			if(!TextUtils.isEmpty(selection)){
				str.append(" AND ("+selection+")");
			}
			rows = sqld.delete("diaries", str.toString(), selectionArgs);
			break;
			
			default:
				// An unmatched URI throws before any delete or notification happens.
				throw new RuntimeException("Unkown URI: " + uri);
		}

		// Observers of the URI as passed are notified even when zero rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;

	}

	@Override
	public String getType(Uri uri) {
		switch(uriMatcher.match(uri)){
		case DIARIES:
			// "dir" marks a multi-row result and "item" marks a single row.
			return "vnd.android.cursor.dir/vnd.cyvetia.gratitude";
		case DIARY_ID:
			return "vnd.android.cursor.item/vnd.cyvetia.gratitude";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		//Copying the values, or starting empty when none are given.
		ContentValues values;
		if(contentvalues!=null){
			values = new ContentValues(contentvalues);
		}else{
			values = new ContentValues();
		}

		String column = null;
		String table = null;
		// Only the table URI accepts inserts. A row URI such as "diaries/5" throws.
		switch(uriMatcher.match(uri)){
		case DIARIES:
			// "title" is the null-column hack, so empty values still insert a row with a NULL
			// title instead of failing.
			column = "title";
			table = "diaries";
			break;
			default:
				throw new RuntimeException("Invalid URI for inserting: " +uri);
		}
		long id = dbHelper.getWritableDatabase().insert(table, column, values);
		// insert returns -1 on failure. On success, for example id 7, the caller gets
		// ".../diaries/7" and observers of that row URI are notified.
		if(id>0){
			Uri mUri = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(mUri, null);
			return mUri;
		}
		throw new SQLException("Failed to insert row into " + uri);

	}

	@Override
	public boolean onCreate() {
		// No database is opened here. SQLiteOpenHelper creates or opens it on the first
		// getReadable or getWritable call.
		dbHelper = new DiaryDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		switch(uriMatcher.match(uri)){
		case DIARIES:
			builder.setTables("diaries");
			builder.setProjectionMap(projectionMap);
			break;
		case DIARY_ID:
			builder.setTables("diaries");
			builder.setProjectionMap(projectionMap);
			// The builder joins this id filter to the caller's selection with AND.
			builder.appendWhere("_id=" +uri.getPathSegments().get(1));
			break;
			default:
				throw new RuntimeException("Unknown URI");
		}


		Cursor cursor = builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor watches this URI, so a notifyChange from delete, insert or update can prompt
		// a requery.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {


		SQLiteDatabase database = dbHelper.getWritableDatabase();
		int rows = 0;

		switch(uriMatcher.match(uri)){
		case DIARIES:
			rows = database.update("diaries", values, selection, selectionArgs);
			break;
		case DIARY_ID:
			StringBuilder str = new StringBuilder();
			str.append("_id");
			str.append("=");	
			// The id comes from the second path segment, as in delete, and is joined to any caller
			// selection with AND.
			str.append(uri.getPathSegments().get(1));
			if(!TextUtils.isEmpty(selection)){
				str.append(" AND (");
				str.append(selection);
				str.append(")");
			}
			rows = database.update("diaries", values, str.toString(), selectionArgs);
			break;
			default:
				throw new RuntimeException("Unknown URI " +uri);
		}

		// Observers are notified whether or not any row actually changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

}
