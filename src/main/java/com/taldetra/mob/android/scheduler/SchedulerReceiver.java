package com.taldetra.mob.android.scheduler;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the scheduler's alarms, which it hands with their task to ScheduledService, and the
 * taps on its notifications, which start the intent that ScheduledService stored with them.
 */
public class SchedulerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent clickIntent = intent.getParcelableExtra("message.intent");
		if (clickIntent != null) {
			clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(clickIntent);
			} catch (ActivityNotFoundException e) {
				Log.w("taldetra-scheduler", "Nothing to open for notification ["+intent.getStringExtra("message.task.id")+"]");
			}
		} else {
			Intent service = new Intent(context, ScheduledService.class);
			service.putExtras(intent);
			context.startService(service);
		}
	}
}
