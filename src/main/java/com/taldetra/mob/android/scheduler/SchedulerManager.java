package com.taldetra.mob.android.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.taldetra.mob.android.scheduler.cron.Predictor;

/**
 * Keeps each task with its cron pattern and sets an alarm for its next run. The alarm reaches
 * SchedulerReceiver, which runs the task through ScheduledService.
 */
public class SchedulerManager {

	static final String TASKS_PREFS = "taldetra-scheduler.tasks";

	private static SchedulerManager instance;

	public static synchronized SchedulerManager getInstance() {
		if (instance == null) {
			instance = new SchedulerManager();
		}
		return instance;
	}

	private static SharedPreferences tasks(Context context) {
		return context.getSharedPreferences(TASKS_PREFS, Context.MODE_PRIVATE);
	}

	private static void store(Context context, ScheduledTask task) {
		String name = task.taskClassName;
		tasks(context).edit()
			.putString(name + ".cron", task.cron)
			.putBoolean(name + ".enabled", task.enabled)
			.putBoolean(name + ".paused", task.paused)
			.putBoolean(name + ".deliverAsapOnDelay", task.deliverAsapOnDelay)
			.putInt(name + ".autoPauseHours", task.getAutoPauseHours())
			.commit();
	}

	/**
	 * The same PendingIntent for every alarm of a task, so a new alarm replaces the one before
	 * and stop cancels whichever is set.
	 */
	private static PendingIntent alarmIntent(Context context, String taskClassName, String cron, int retryCount) {
		Intent intent = new Intent(context, SchedulerReceiver.class);
		intent.putExtra("taskClass", taskClassName);
		intent.putExtra("cron", cron);
		intent.putExtra("retryCount", retryCount);
		return PendingIntent.getBroadcast(context, taskClassName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static void setAlarm(Context context, String taskClassName, String cron, long time, int retryCount) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context, taskClassName, cron, retryCount));
	}

	/**
	 * Stores the task's cron pattern; a task saved before keeps its other settings.
	 */
	public void saveTask(Context context, String cron, Class<? extends Task> taskClass) {
		saveTask(context, cron, taskClass.getName());
	}

	private ScheduledTask saveTask(Context context, String cron, String taskClassName) {
		ScheduledTask task = loadTask(context, taskClassName);
		if (task == null) {
			task = new ScheduledTask(taskClassName, cron, false);
		} else {
			task.cron = cron;
		}
		store(context, task);
		return task;
	}

	/**
	 * Returns null for a task that was never saved.
	 */
	public ScheduledTask loadTask(Context context, String taskClassName) {
		SharedPreferences prefs = tasks(context);
		String cron = prefs.getString(taskClassName + ".cron", null);
		if (cron == null) {
			return null;
		}
		ScheduledTask task = new ScheduledTask(taskClassName, cron, prefs.getBoolean(taskClassName + ".deliverAsapOnDelay", false));
		task.enabled = prefs.getBoolean(taskClassName + ".enabled", true);
		task.paused = prefs.getBoolean(taskClassName + ".paused", false);
		task.setAutoPauseHours(prefs.getInt(taskClassName + ".autoPauseHours", 0));
		return task;
	}

	/**
	 * Cancels the task's alarm and disables it until restart.
	 */
	public void stop(Context context, Class<? extends Task> taskClass) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(context, taskClass.getName(), null, 0));
		ScheduledTask task = loadTask(context, taskClass.getName());
		if (task != null) {
			task.setEnabled(false);
			store(context, task);
		}
	}

	/**
	 * Enables a saved task and sets the alarm for its next time.
	 */
	public void restart(Context context, Class<? extends Task> taskClass) {
		ScheduledTask task = loadTask(context, taskClass.getName());
		if (task != null) {
			task.setEnabled(true);
			store(context, task);
			scheduleNext(context, task, 0);
		}
	}

	/**
	 * Sets the alarm at the next time that the task's cron pattern matches. A missing, disabled
	 * or paused task gets none.
	 */
	public void scheduleNext(Context context, ScheduledTask task, int retryCount) {
		if (task == null || !task.isEnabled() || task.paused) {
			return;
		}
		long next = new Predictor(task.cron).nextMatchingTime();
		setAlarm(context, task.taskClassName, task.cron, next, retryCount);
	}

	public void scheduleRetry(Context context, String taskClassName, String cron, long delayMillis, int retryCount) {
		setAlarm(context, taskClassName, cron, System.currentTimeMillis() + delayMillis, retryCount);
	}

	/**
	 * Sets anew the alarms of all saved tasks, once the network is back.
	 */
	public void reScheduleNetworkTasks(Context context) {
		for (String key : tasks(context).getAll().keySet()) {
			if (key.endsWith(".cron")) {
				scheduleNext(context, loadTask(context, key.substring(0, key.length() - ".cron".length())), 0);
			}
		}
	}

	/**
	 * Saves the task configuration that the intent carries (taskClass and cron) and schedules the
	 * task's next run.
	 */
	public void handleConfigurationResult(Context context, Intent intent) {
		String taskClassName = intent.getStringExtra("taskClass");
		String cron = intent.getStringExtra("cron");
		if (taskClassName == null || cron == null) {
			Log.w("taldetra-scheduler", "Configuration without task or cron ignored");
			return;
		}
		scheduleNext(context, saveTask(context, cron, taskClassName), 0);
	}

	public void notifyOk(Context context, String taskClassName, long time) {
		tasks(context).edit().putLong(taskClassName + ".lastOk", time).commit();
	}

	public void notifyError(Context context, String taskClassName, long time) {
		tasks(context).edit().putLong(taskClassName + ".lastError", time).commit();
	}
}
