package com.taldetra.mob.android.scheduler.ui;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class TimeUtils {

	/**
	 * The time of day in the device's 12- or 24-hour format.
	 */
	public static String formatTime(long time, Context context) {
		return DateFormat.getTimeFormat(context).format(new Date(time));
	}
}
