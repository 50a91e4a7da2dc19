/*
 * Runs one scheduled task per incoming intent, or, when the intent carries a true "save" extra,
 * hands it to SchedulerManager as a configuration result. A task run loads the named Task class by
 * reflection, calls doWork, and turns each returned NotificationMessage into a status bar
 * notification. Each message is first recorded through saveNotificationForHistory, and the click
 * intent it returns is wrapped in a broadcast to SchedulerReceiver. The result then reports
 * success, schedules a retry and returns early, or falls through to scheduleNext.
 * saveNotificationFlag is set in doWakefulWork and read by the history methods, so it must be set
 * before messages are processed.
 */
package com.taldetra.mob.android.scheduler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.taldetra.mob.android.scheduler.analytics.AnalyticsManager;
import com.taldetra.mob.android.scheduler.db.MigrableSQLiteHelper;
import com.taldetra.mob.android.scheduler.db.model.Notification;
import com.taldetra.mob.android.scheduler.ui.MetaDataUtils;
import com.taldetra.mob.android.scheduler.ui.TimeUtils;

import java.util.Collections;

public class ScheduledService extends WakefulIntentService {

	/**
	 * Upper bound for exponential retry delays: 86,400,000 ms is 24 hours.
	 */
	final static long MAX_RETRY_DELAY_MILLIS = 86400000;

	/**
	 * Decides whether saveNotificationElementForHistory writes rows; doWakefulWork sets it before
	 * any message is handled.
	 */
	private boolean saveNotificationFlag = false;

	public ScheduledService() {
		super(ScheduledService.class.getName());
	}
	
	public ScheduledService(String name) {
		super(name);
		
	}
	
	/**
	 * Builds a history record from one message and returns the intent a tap should deliver. Icon
	 * resource ids are stored as resource names, and only when positive. The click intent comes
	 * from the message's serialized bytes if present; otherwise it is built from the click class,
	 * flags and bundle, or is a placeholder action when no class is set. The chosen intent is
	 * always serialized into the record. The row is saved only when saveNotificationFlag is true,
	 * and its id is written back to msg.dbId.
	 */
	private Intent saveNotificationElementForHistory(SQLiteDatabase writableDb, NotificationMessage msg, Long groupId) {
		Notification notification = new Notification();
		notification.setTitle(msg.getNotificationPanelTitle());
		notification.setText(msg.getNotificationPanelText());
		notification.setNotificationType(msg.getNotificationType());
		notification.setBgColor(msg.bgColor); 
		notification.setTime(msg.getTime());
		
		if (msg.getNotificationIconResource() > 0) {
			notification.setMainIcon(this.getResources().getResourceName(msg.getNotificationIconResource()));
		}
		if (msg.getFlagResource() > 0) {
			notification.setSmallIcon(this.getResources().getResourceName(msg.getFlagResource()));
		}
		
		Intent intent;
		
		if (msg.getIntent() != null && msg.getIntent().length > 0) {
			notification.setIntent(msg.getIntent());
			intent = Notification.byteArrayToIntent(msg.getIntent());
		} else {
			if (msg.notificationClickIntentClass != null) {
				intent = new Intent(this, msg.notificationClickIntentClass);
				intent.addFlags(msg.notificationClickIntentFlags);
				if (msg.notificationClickIntentBundle != null) {
					intent.putExtras(msg.notificationClickIntentBundle);
				}
			} else {
				intent = new Intent("taldetra-scheduler.nothing");
			}
			notification.setIntent(Notification.intentToByteArray(intent));			
		}
		
		if (groupId != null) {
			notification.setGroupId(groupId);
		}
		
		if (saveNotificationFlag) {
			msg.dbId = notification.save(writableDb);
		}
		
		return intent;
	}
	
	/**
	 * Saves the parent message first so its dbId can serve as the group id of every child element.
	 * Only the parent's intent is returned; child intents are discarded.
	 */
	private Intent saveNotificationForHistory(SQLiteDatabase writableDb, NotificationMessage msg) {
		Intent intent = saveNotificationElementForHistory(writableDb, msg, null);
		if (msg.getNotificationElements() != null) {
			for(NotificationMessage emsg : msg.getNotificationElements()) {
				saveNotificationElementForHistory(writableDb, emsg, msg.dbId);
			}
			return intent;
		} else {
			return intent;
		}
	}


	@Override
	protected void doWakefulWork(Intent intent) {
		// A missing "save" extra defaults to false, so ordinary scheduler intents take the task
		// branch.
		boolean save = intent.getBooleanExtra("save", false);
		if (save) {
			SchedulerManager.getInstance().handleConfigurationResult(this, intent);
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

			String taskClassName = intent.getExtras().getString("taskClass");
			String cron = intent.getExtras().getString("cron");

			Log.i("taldetra-scheduler", "Ready to run ["+taskClassName+"] with cron ["+cron+"]");

			try {
	

				// On a new install the database file does not exist yet, and getWritableDb only opens it.
				MigrableSQLiteHelper.createFirstTime(this);
				SQLiteDatabase writableDb = MigrableSQLiteHelper.getWritableDb(this);

				// Listeners get a per-class start broadcast and a generic "ANY" one before the
				// task runs; the finally block sends the matching end pair even on failure or
				// early return.
				Intent startIntent = new Intent("taldetra.start."+taskClassName);
				sendBroadcast(startIntent);
				Intent startIntentAny = new Intent("taldetra.start.ANY");
				sendBroadcast(startIntentAny);

				long startTime = System.currentTimeMillis();
				// The task class needs a public no-argument constructor; a missing class is caught
				// separately below, other reflection failures by the generic catch.
				Task task = (Task) Class.forName(taskClassName).newInstance();
				TaskResult result = task.doWork(this);
				long endTime = System.currentTimeMillis();
				Logger.log(this, task, startTime, endTime, result);

				// Returning here skips scheduleNext, so a null result stops this task's chain;
				// only the end broadcasts still go out.
				if (result == null) {
					Log.e("taldetra-scheduler", "null result on task ["+taskClassName+"] - aborted");
					return;
				}

				// Global defaults used when a message has no type or no per-type preference
				// exists.
				boolean ledDefault = prefs.getBoolean("cron.led", true);
				boolean soundDefault = prefs.getBoolean("cron.sound", false);
				boolean vibrateDefault = prefs.getBoolean("cron.vibrate", false);
				boolean statusBarDefault = prefs.getBoolean("cron.statusBar", true);
				Log.d("taldetra-scheduler", "Task ["+taskClassName+"] done. Result ["+result.status+"] Messages ["+(result.getMessages() != null ? result.getMessages().size() : 0)+"]");

				// History saving is only checked when there is at least one message to record.
				if (result.getMessages() != null && result.getMessages().size() > 0) {
					MigrableSQLiteHelper.createFirstTime(this);
					saveNotificationFlag = MetaDataUtils.checkSchedulerActivity(this, "com.taldetra.mob.android.scheduler.ui.NotificationHistoryActivity");
				}

				for(NotificationMessage msg : result.getMessages() != null ? result.getMessages() : Collections.<NotificationMessage>emptyList()) {


					// A group with exactly one element is shown as that element, so it gets the
					// element's own title, icon and type.
					if (msg.getNotificationElements() != null && msg.getNotificationElements().size() == 1) {
						msg = msg.getNotificationElements().get(0);
					}

					boolean doLed = ledDefault;
					boolean doSound = soundDefault;
					boolean doVibrate = vibrateDefault;
					boolean doSbn = statusBarDefault;

					// per-type preferences override the global defaults
					if (msg.notificationType != null && !"".equals(msg.notificationType.trim())) {
						doLed = prefs.getBoolean("cron.led."+msg.notificationType, doLed);
						doSound = prefs.getBoolean("cron.sound."+msg.notificationType, doSound);
						doVibrate = prefs.getBoolean("cron.vibrate."+msg.notificationType, doVibrate);
						doSbn = prefs.getBoolean("cron.statusBar."+msg.notificationType, doSbn);
					}

					Intent msgIntent = saveNotificationForHistory(writableDb, msg);


					if (doSbn && !msg.isDontShow()) {
						// Falls back to the platform's error icon when the message gives no icon
						// resource.
						int iconId = Resources.getSystem().getIdentifier("stat_notify_error", "drawable", "android");
						if (msg.getNotificationIconResource() != 0) {
							iconId = msg.getNotificationIconResource();
						}
						final android.app.Notification notification = new android.app.Notification(iconId, msg.getStatusBarMessage(), System.currentTimeMillis());

						// When getNotificationTypeSet() returns 1, the message's own vibrate, LED
						// and sound flags replace the preference-derived ones; this is checked
						// only inside the status bar branch.
						if (msg.getNotificationTypeSet() == 1) {
							doVibrate = msg.isDoVibrate();
						}
						
						if (doVibrate) {
							notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;        	
							notification.vibrate = new long[] { 100, 200};
						}

						if (msg.getNotificationTypeSet() == 1) {
							doLed = msg.isDoLed();
						}
						
						if (doLed) {
							notification.ledARGB = msg.ledColor;
							notification.ledOnMS = 300;
							notification.ledOffMS = 2000;
							notification.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;
						}

						if (msg.getNotificationTypeSet() == 1) {
							doSound = msg.isDoSound();
						}
						
						if (doSound) {
							notification.sound = Uri.parse(msg.sound);
						}

						notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

						if (msg.number > 0) {
							notification.number = msg.number;
						}

						int notificationId;
						if (msg.getNotificationId() != 0) {
							notificationId = msg.getNotificationId();
						} else {
							// Without an explicit id, the id is the hash of task class plus status
							// bar text, so a repeat of the same message from the same task
							// replaces the earlier notification.
							notificationId = (taskClassName+msg.getStatusBarMessage()).hashCode();
						}

						final Intent schedulerIntent = new Intent(this, SchedulerReceiver.class);
						schedulerIntent.putExtra("message.intent", msgIntent);
						schedulerIntent.putExtra("message.code", notificationId);
						schedulerIntent.putExtra("message.title", msg.getNotificationPanelTitle());
						// The task id gets the notification type appended, e.g. "sync" with type
						// "news" becomes "sync-news"; this is used for logging and analytics.
						String schedulerTaskId = task.getId();
						if (msg.notificationType != null) {
							schedulerTaskId += "-"+msg.notificationType;
						}
						schedulerIntent.putExtra("message.task.id", schedulerTaskId);

						if (msg.notificationClickIntentBundle != null) {
							schedulerIntent.putExtras(msg.notificationClickIntentBundle);
						}
						
						// Using notificationId as the request code keeps one PendingIntent per
						// notification; FLAG_CANCEL_CURRENT replaces an older one with the same id
						// so its extras are not stale.
						final PendingIntent contentIntent = PendingIntent.getBroadcast(this, notificationId, schedulerIntent, PendingIntent.FLAG_CANCEL_CURRENT);

						notification.contentIntent = contentIntent;


						final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

						// getIdentifier returns 0 when the app has no taldetra_notification
						// layout, which selects the plain setLatestEventInfo path.
						int layoutId = this.getResources().getIdentifier("taldetra_notification", "layout", this.getPackageName());

						if (layoutId > 0) {
							RemoteViews views = new RemoteViews(this.getPackageName(), layoutId);
							int icon = this.getResources().getIdentifier("icon", "id", this.getPackageName());
							views.setImageViewResource(icon, iconId);
							int title = this.getResources().getIdentifier("title", "id", this.getPackageName());
							views.setTextViewText(title, msg.getNotificationPanelTitle());
							int text = this.getResources().getIdentifier("text", "id", this.getPackageName());
							views.setTextViewText(text, msg.getNotificationPanelText());
							int time = this.getResources().getIdentifier("time", "id", this.getPackageName());
							views.setTextViewText(time, TimeUtils.formatTime(msg.getTime(), this));

							if (msg.bgColor != null) {
								// Background colour is applied only above SDK level 7. A missing
								// "#" is added, so "ff0000" becomes "#ff0000"; a parsed value of 0
								// leaves the background unchanged.
								if (Compatibility.getInstance().getSdkInt() > 7) {
									if (!msg.bgColor.startsWith("#")) {
										msg.bgColor = "#"+msg.bgColor;
									}
									int bgColor = Color.parseColor(msg.bgColor);
									if (bgColor != 0) {
										views.setInt(this.getResources().getIdentifier("notification_container", "id", this.getPackageName()), "setBackgroundColor", bgColor);
									}
								}
							}

							// Without a flag resource the flag view is hidden rather than left
							// showing layout defaults.
							if (msg.flagResource > 0) {
								views.setImageViewResource(this.getResources().getIdentifier("notification_flag", "id", this.getPackageName()), msg.flagResource);
							} else {
								views.setViewVisibility(this.getResources().getIdentifier("notification_flag", "id", this.getPackageName()), View.GONE);
							}

							notification.contentView = views;
						} else {
							Log.w("taldetra-scheduler", "Layout taldetra_notification.xml not found. Add it to your resources to use the advanced notification layout.");
							notification.setLatestEventInfo(this, msg.getNotificationPanelTitle(), msg.getNotificationPanelText(), contentIntent);
						}

						long when = System.currentTimeMillis();
						Logger.log(this, "Notify "+schedulerTaskId+" ("+notificationId+","+msg.getStatusBarMessage()+")", when, when, 0, 0);
						nm.notify(notificationId, notification);
						
						AnalyticsManager.onNotificationCreated(this, schedulerTaskId);

					} else {
						Log.d("taldetra-scheduler", "Notification disabled. Type ["+msg.notificationType+"] Msg ["+msg.getNotificationPanelTitle()+"]");
					}
				}

				// Defaults to -1 when the preference is unset; cleanup runs after every task run,
				// including ones with no messages.
				int limit = prefs.getInt("notificationHistoryActivity.notificationLimit", -1);
				Notification.cleanNotifications(writableDb, limit);

				if (result.isError()) {
					long now = System.currentTimeMillis();
					Logger.log(this, "Scheduler got error result. Retry? ["+result.getRetry()+"]", now, now, result.status, 0);
					Log.e("taldetra-scheduler", "error on task ["+taskClassName+"] status ["+result.status+"]");

					SchedulerManager.getInstance().notifyError(this, taskClassName, System.currentTimeMillis());

					// Each retry branch returns, skipping the scheduleNext call at the end; the
					// retry replaces the regular next run.
					if (result.getRetry().equals(TaskResult.RetryPolicy.WAIT_FIX)) {
						SchedulerManager.getInstance().scheduleRetry(this, taskClassName, cron, result.fixRetryMillis, 0);
						return;
					} else if (result.getRetry().equals(TaskResult.RetryPolicy.WAIT_EXPONENTIAL)) {

						// delay doubles with each retry, capped at MAX_RETRY_DELAY_MILLIS
						int currentRetryCount = intent.getExtras().getInt("retryCount");
						// With exponentialRetryMillis 60000 and retryCount 3 the wait is 60000 × 8
						// = 480,000 ms; at retryCount 11 it would be 122,880,000 ms and is capped
						// to 86,400,000. A missing retryCount extra reads as 0, giving the base
						// delay.
						long waitBeforeRetry = (long) (result.exponentialRetryMillis * Math.pow(2d, currentRetryCount));
						if (waitBeforeRetry > MAX_RETRY_DELAY_MILLIS) {
							waitBeforeRetry = MAX_RETRY_DELAY_MILLIS;
						}
						SchedulerManager.getInstance().scheduleRetry(this, taskClassName, cron, waitBeforeRetry, currentRetryCount+1);
						return;

					} else if (result.getRetry().equals(TaskResult.RetryPolicy.CONTINUE_NO_RETRY)) {
						Log.i("taldetra-scheduler", "continue...");
					} else if (result.getRetry() == TaskResult.RetryPolicy.ABORT) {
						Log.i("taldetra-scheduler", "aborting task ["+taskClassName+"]");
						return;
					}
				} else {
					SchedulerManager.getInstance().notifyOk(this, taskClassName, System.currentTimeMillis());
				}

			} catch (ClassNotFoundException e) {
				Log.e("taldetra-scheduler", "Class not found ["+taskClassName+"]", e);
				Logger.log(this, "* EXCEPTION ["+taskClassName+"] "+e.getMessage(), System.currentTimeMillis(), System.currentTimeMillis(), 0, 0);

			} catch (Exception e) {
				Log.e("taldetra-scheduler", "Exception running ["+taskClassName+"]", e);
				Logger.log(this, "* EXCEPTION ["+taskClassName+"] "+e.getMessage(), System.currentTimeMillis(), System.currentTimeMillis(), 0, 0);
			} finally {
				Intent endIntent = new Intent("taldetra.end."+taskClassName);
				sendBroadcast(endIntent);
				Intent endIntentAny = new Intent("taldetra.end.ANY");
				sendBroadcast(endIntentAny);
			}

			// Reached after success, CONTINUE_NO_RETRY or a caught exception; the task is reloaded
			// so scheduleNext uses the stored cron and flags.
			ScheduledTask st = SchedulerManager.getInstance().loadTask(this, taskClassName);
			SchedulerManager.getInstance().scheduleNext(this, st, 0);
		}
	}
}
