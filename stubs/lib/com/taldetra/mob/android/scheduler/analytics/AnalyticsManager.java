/*
 * Stand-in for the scheduler's analytics hand-off, whose service is not rebuilt: the events go to
 * the log.
 */
package com.taldetra.mob.android.scheduler.analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager {

	public static void onNotificationCreated(Context context, String taskId) {
		Log.d("taldetra-analytics", "Notification created by [" + taskId + "]");
	}
}
