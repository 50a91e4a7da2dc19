package com.taldetra.mob.android.scheduler.db.model;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.util.Log;

import java.util.ArrayList;

/**
 * The Notification data container
 */
public class Notification {
	// fields
	private long id;
	private long time;
	private String title;
	private String text;
	private byte[] intent;
	private String notificationType;
	private String bgColor;
	private String mainIcon;
	private String smallIcon;
	private long groupId;

	/**
	 * Reverses intentToByteArray. The data must come from it, because readValue expects the type
	 * tag that writeValue wrote. A null array fails on data.length.
	 */
	public static Intent byteArrayToIntent(byte[] data) {
		// unmarshall the array
		Parcel p = Parcel.obtain();
		p.unmarshall(data, 0, data.length);
		// unmarshall leaves the read position at the end, so it has to be rewound before reading.
		p.setDataPosition(0);
		Intent intent = (Intent) p.readValue(Intent.class.getClassLoader());
		p.recycle();
		return intent;
	}

	/**
	 * Deletes notifications older than the given number of days, counted back from the last created one.
	 * 
	 * @return number of deleted notifications
	 */
	public static int cleanNotifications(SQLiteDatabase db, int expiry) {
		// -1 keep notifications forever
		if (expiry == -1)
			return 0;
		// get last created item time
		return deleteOlderThan(db, getLastCreatedTime(db) - (86400000L * expiry));
	}

	/**
	 * @return number of deleted notifications
	 */
	public static int deleteAll(SQLiteDatabase db) {
		int res = 0;
		try {
			// A null where clause removes every row. Errors are logged and 0 is returned.
			res = db.delete("notification", null, null);
		} catch (Exception e) {
			Log.e("taldetra-scheduler", "Error deleting all notifications", e);
		}

		return res;
	}

	/**
	 * @return number of deleted notifications
	 */
	public static int deleteById(SQLiteDatabase db, long id) {
		// delete by id
		int res = 0;
		try {
			// Returns 0 when no row has this id or when the delete fails.
			res = db.delete("notification", "_id = " + id, null);
		} catch (Exception e) {
			Log.e("taldetra-scheduler", "Error deleting single notification", e);
		}

		return res;
	}

	/**
	 * @return number of deleted notifications
	 */
	public static int deleteOlderThan(SQLiteDatabase db, long date) {
		Log.d("taldetra-scheduler", "Deleting notifications older than[" + date + "]");

		int res = 0;
		try {
			// Rows whose created equals date are kept. From cleanNotifications with expiry 7, the
			// cutoff is the newest created time minus 604800000 ms. Its long literal stops
			// 86400000 * expiry from overflowing int once expiry reaches 25.
			res = db.delete("notification", "created < " + date, null);
		} catch (Exception e) {
			Log.e("taldetra-scheduler", "Error deleting notifications older than", e);
		}

		return res;
	}

	/**
	 * @return Content fields to be stored
	 */
	private ContentValues getContentValues() {
		ContentValues initialValues = new ContentValues();
		// Keys are the column names, and created receives time. _id is not written, so the id
		// field has no effect on insert.
		initialValues.put("text", text);
		initialValues.put("title", title);
		initialValues.put("created", time);
		initialValues.put("intent", intent);
		initialValues.put("bg_color", bgColor);
		initialValues.put("main_icon_path", mainIcon);
		initialValues.put("small_icon_path", smallIcon);
		initialValues.put("notification_type", getNotificationType());
		initialValues.put("group_id", getGroupId());
		return initialValues;
	}

	/**
	 * @return number of notifications currently stored
	 */
	public static int getCount(SQLiteDatabase db) {
		Cursor c = null;
		int count = 0;
		try {
			String query = "SELECT count(1) FROM notification";
			c = db.rawQuery(query, null);
			c.moveToFirst();
			// count(1) always yields one row, so moveToFirst succeeds even on an empty table. On
			// failure 0 is returned.
			count = c.getInt(0);
		} catch (Exception e) {
			Log.e("taldetra-scheduler", "Error counting notifications", e);
		} finally {
			if (c != null)
				c.close();
		}

		return count;
	}

	/**
	 * @return the creation time of the last created notification
	 */
	public static long getLastCreatedTime(SQLiteDatabase db) {
		Cursor c = null;
		long lastCreated = 0;
		try {
			String query = "SELECT max(created) FROM notification";
			c = db.rawQuery(query, null);
			c.moveToFirst();
			// If the query fails, 0 is returned, and cleanNotifications then measures its cutoff
			// back from 0.
			lastCreated = c.getLong(0);
		} catch (Exception e) {
			Log.e("taldetra-scheduler", "Error getLastCreatedTime", e);
		} finally {
			if (c != null)
				c.close();
		}

		return lastCreated;
	}

	/**
	 * @return row id, or -1 if already inserted
	 */
	private long insert(SQLiteDatabase db) {
		long result = 0;
		ContentValues initialValues = getContentValues();
		try {
			// Only constraint violations become -1. Other SQL errors propagate to the caller of
			// save.
			result = db.insertOrThrow("notification", "_id", initialValues);
		} catch (SQLiteConstraintException e) {
			Log.w("taldetra-scheduler", "already inserted", e);
			result = -1;
		}

		return result;
	}

	public static byte[] intentToByteArray(Intent i) {
		// marshall the parcel
		Parcel p = Parcel.obtain();
		p.writeValue(i);
		byte[] bytes = p.marshall();
		p.recycle();
		return bytes;
	}

	/**
	 * @return the array list of notifications, empty if none could be loaded
	 */
	public static ArrayList<Notification> loadNotifications(SQLiteDatabase db) {
		Cursor c = null;
		ArrayList<Notification> a = new ArrayList<Notification>();
		try {
			if (db.isOpen()) {
				// This column order fixes the indexes read by loadFrom, so change both together.
				// Rows come newest first.
				String query = "SELECT _id, title, text, intent, notification_type, bg_color, main_icon_path, small_icon_path, created, group_id FROM notification ORDER BY created DESC";
				c = db.rawQuery(query, null);
				Log.e("taldetra-scheduler", query + " -> count = " + c.getCount());
				// The guard keeps moveToFirst and the do-while from reading an empty cursor.
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						a.add(new Notification().loadFrom(c));
					} while (c.moveToNext());
				}

			} else {
				Log.e("taldetra-scheduler", "db is not open?!");
			}
		} catch (Throwable e) {
			Log.e("notification-app", "Error trying to load all items", e);
		} finally {
			if (c != null)
				c.close();
		}

		return a;
	}

	/**
	 * @return the bgColor
	 */
	public String getBgColor() {
		return bgColor;
	}

	/**
	 * @return the groupId
	 */
	public long getGroupId() {
		return groupId;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the intent
	 */
	public byte[] getIntent() {
		return intent;
	}

	/**
	 * @return the mainIcon
	 */
	public String getMainIcon() {
		return mainIcon;
	}

	/**
	 * @return the notificationType
	 */
	public String getNotificationType() {
		return notificationType;
	}

	/**
	 * @return the smallIcon
	 */
	public String getSmallIcon() {
		return smallIcon;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Fills this notification from the current cursor row.
	 * 
	 * @return this notification
	 */
	public Notification loadFrom(Cursor c) {
		// Indexes follow the SELECT in loadNotifications, from 0 for _id through 9 for group_id.
		id = c.getLong(0);
		title = c.getString(1);
		text = c.getString(2);
		intent = c.getBlob(3);
		notificationType = c.getString(4);
		bgColor = c.getString(5);
		mainIcon = c.getString(6);
		smallIcon = c.getString(7);
		time = c.getLong(8);
		groupId = c.getLong(9);

		return this;
	}

	/**
	 * Returns the new row id, or -1 when a constraint rejected the row.
	 */
	public long save(SQLiteDatabase db) {
		return insert(db);
	}

	/**
	 * @param bgColor
	 *            the bgColor to set
	 */
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	/**
	 * @param intent
	 *            the intent to set
	 */
	public void setIntent(byte[] intent) {
		this.intent = intent;
	}

	/**
	 * @param mainIcon
	 *            the mainIcon to set
	 */
	public void setMainIcon(String mainIcon) {
		this.mainIcon = mainIcon;
	}

	/**
	 * @param notificationType
	 *            the notificationType to set
	 */
	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	/**
	 * @param smallIcon
	 *            the smallIcon to set
	 */
	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @param curTime
	 *            the time to set
	 */
	public void setTime(long curTime) {
		this.time = curTime;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
