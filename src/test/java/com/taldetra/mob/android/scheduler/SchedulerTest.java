/*
 * Robolectric tests of the scheduler: retries after a failed run through ScheduledService,
 * rescheduling when the network returns, the RSS task against a local HTTP server, the run log,
 * the manifest checks, the notification history database and the Compatibility choice. Tests read
 * back alarms and notifications through Robolectric shadows of the system services, and an @After
 * hook clears the database helper's static state so each test opens its own database.
 */
package com.taldetra.mob.android.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taldetra.mob.android.scheduler.db.MigrableSQLiteHelper;
import com.taldetra.mob.android.scheduler.task.RssReaderTask;
import com.taldetra.mob.android.scheduler.ui.MetaDataUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow records each set alarm, so tests read its trigger time and the intent saved in
	 * its PendingIntent.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/** The helper keeps its open database in static fields, which outlive the test's application. */
	@After
	public void forgetTheDatabase() throws Exception {
		forgetTheSchedulerDatabase();
	}

	public static void forgetTheSchedulerDatabase() throws Exception {
		for (String name : new String[] { "instance", "dbCount" }) {
			Field field = MigrableSQLiteHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			// Sets instance to null and dbCount to 0 by reflection; renaming either helper field
			// makes getDeclaredField throw.
			field.set(null, name.equals("dbCount") ? (Object) 0 : null);
		}
	}

	/** A task whose result the test sets. */
	public static class FailingTask implements Task {
		/**
		 * Static because ScheduledService creates the task from its class name, so the test cannot
		 * hand it an instance.
		 */
		static TaskResult result;

		@Override
		public String getTitle() {
			return "failing";
		}

		@Override
		public String getId() {
			return "failing";
		}

		@Override
		public TaskResult doWork(ContextWrapper context) {
			return result;
		}
	}

	private void run(String taskClass, String cron, int retryCount) {
		Intent intent = new Intent(context, ScheduledService.class).putExtra("taskClass", taskClass)
				.putExtra("cron", cron).putExtra("retryCount", retryCount);
		// Calls onHandleIntent directly, reachable from the same package, so the run happens at
		// once on the test thread; the extras mirror those SchedulerManager puts on its alarms.
		Robolectric.buildService(ScheduledService.class, intent).create().get().onHandleIntent(intent);
	}

	/**
	 * Runs FailingTask once with an error and the given policy and returns whether an alarm was
	 * set; when one is, it checks the alarm's retryCount and that it fires delay milliseconds
	 * after the run.
	 */
	private boolean retriedAfter(TaskResult.RetryPolicy policy, int retryCount, long delay) {
		// a task may hand back no message list at all
		FailingTask.result = policy != TaskResult.RetryPolicy.WAIT_FIX ? new TaskResult() : new TaskResult() {
			@Override
			public List<NotificationMessage> getMessages() {
				return null;
			}
		};
		// Any non-zero status makes isError true.
		FailingTask.result.status = 2;
		FailingTask.result.retry = policy;
		// Differs from the 60000 default, so a fixed delay taken from the field is told apart from
		// the default.
		FailingTask.result.fixRetryMillis = 90000;
		long before = System.currentTimeMillis();
		run(FailingTask.class.getName(), "0 3 * * *", retryCount);
		long after = System.currentTimeMillis();
		// getNextScheduledAlarm removes the alarm it returns, so each call sees only the alarm its
		// own run set.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		if (alarm == null) {
			return false;
		}
		// a fixed delay does not count the retries
		assertEquals(policy == TaskResult.RetryPolicy.WAIT_FIX ? 0 : retryCount + 1,
				shadowOf(alarm.operation).getSavedIntent().getIntExtra("retryCount", -1));
		// the alarm is set at the clock's time during the run plus the delay
		assertTrue(alarm.triggerAtTime >= before + delay && alarm.triggerAtTime <= after + delay);
		return true;
	}

	@Test
	public void anErrorIsRetriedAfterTheFixedOrDoubledDelayOrAborted() {
		assertTrue(retriedAfter(TaskResult.RetryPolicy.WAIT_FIX, 0, 90000));
		// Three retries so far give 60000 × 2 × 2 × 2 = 480000 ms, the 8 × 60000 expected, and the
		// alarm carries retryCount 4.
		assertTrue(retriedAfter(TaskResult.RetryPolicy.WAIT_EXPONENTIAL, 3, 8 * 60000));
		// 60000 doubled twelve times is 245760000 ms, about 68 hours, yet 86400000 is expected:
		// the test expects the doubled delay capped at one day.
		assertTrue(retriedAfter(TaskResult.RetryPolicy.WAIT_EXPONENTIAL, 12, 86400000L));
		// ABORT sets no alarm, so the helper returns false before its assertions.
		assertFalse(retriedAfter(TaskResult.RetryPolicy.ABORT, 0, 0));

		// without a retry the task keeps its cron times
		SchedulerManager.getInstance().saveTask(context, "0 3 * * *", FailingTask.class);
		// Reuses the result left by the ABORT call, still with status 2.
		FailingTask.result.retry = TaskResult.RetryPolicy.CONTINUE_NO_RETRY;
		// a message with a click class and no click extras is posted
		FailingTask.result.addMessage(new NotificationMessage("failed", "again")
				.setNotificationClickIntentClass(SchedulerTest.class).setNotificationClickIntentBundle(null));
		// retryCount 4 goes in and the next alarm is expected with 0, so a run without retry
		// starts the count afresh.
		run(FailingTask.class.getName(), "0 3 * * *", 4);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
		// Expected at the pattern's next 3:00, not after a delay.
		assertEquals(new com.taldetra.mob.android.scheduler.cron.Predictor("0 3 * * *").nextMatchingTime(), next.triggerAtTime);
		assertEquals(0, shadowOf(next.operation).getSavedIntent().getIntExtra("retryCount", -1));
	}

	@Test
	public void aNetworkComingBackReschedulesTheSavedTasks() {
		SchedulerManager.getInstance().saveTask(context, "30 7 * * *", FailingTask.class);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast reaches its receiver only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// With both networks disconnected no alarm may be set; peek leaves the queue as it is.
		assertNull(alarms.peekNextScheduledAlarm());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The saved task's alarm is expected at the pattern's next 7:30, carrying the task class
		// for SchedulerReceiver.
		assertEquals(new com.taldetra.mob.android.scheduler.cron.Predictor("30 7 * * *").nextMatchingTime(), alarm.triggerAtTime);
		assertEquals(FailingTask.class.getName(), shadowOf(alarm.operation).getSavedIntent().getStringExtra("taskClass"));
	}

	/**
	 * Builds an RSS 2.0 feed with channel title News; each item string serves as guid, title and
	 * link path, listed newest first.
	 */
	private static String feed(String... items) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
				+ "<link>http://news.example/</link>");
		for (String item : items) {
			xml.append("<item><guid>").append(item).append("</guid><title>").append(item)
					.append("</title><link>http://news.example/").append(item).append("</link></item>");
		}
		return xml.append("</channel></rss>").toString();
	}

	@Test
	public void theRssTaskNotifiesOfNewItemsOnly() throws Exception {
		// A one-element array, so the handler serves whatever feed the test last stored.
		final String[] served = { feed("first") };
		// Port 0 lets the system pick a free port, read back with getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = served[0].getBytes("UTF-8");
				// The length sent is the byte count of the UTF-8 body.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			RssReaderTask.setRssUrl(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/feed");
			run(RssReaderTask.class.getName(), "0 * * * *", 0);
			List<Notification> posted = shadowOf(notifications).getAllNotifications();
			assertEquals(1, posted.size());
			assertEquals("first", shadowOf(posted.get(0)).getContentTitle());
			assertEquals("News", shadowOf(posted.get(0)).getContentText());
			// One new item gives one notification titled with the item, with the channel title as
			// text.
			assertEquals("New stories from News!", posted.get(0).tickerText);

			served[0] = feed("third", "second", "first");
			run(RssReaderTask.class.getName(), "0 * * * *", 0);
			posted = shadowOf(notifications).getAllNotifications();
			// The earlier notification plus one summary for the two new items.
			assertEquals(2, posted.size());
			Notification summary = shadowOf(notifications).getNotification(
					(RssReaderTask.class.getName() + "New stories from News!").hashCode());
			// The summary is looked up by the hash of the task class name joined to the ticker
			// text, titled with the count and showing the newest item, whose guid is stored as the
			// last item.
			assertEquals("News - 2 new", shadowOf(summary).getContentTitle());
			assertEquals("third", shadowOf(summary).getContentText());
			assertEquals("third", PreferenceManager.getDefaultSharedPreferences(context).getString("rssreader.lastitem", null));

			notifications.cancelAll();
			run(RssReaderTask.class.getName(), "0 * * * *", 0);
			// An unchanged feed yields nothing, as no item is newer than the stored "third".
			assertEquals(0, shadowOf(notifications).getAllNotifications().size());

			// the same task run again returns only the new run's messages
			RssReaderTask task = new RssReaderTask();
			served[0] = feed("fourth", "third");
			// "fourth" is the one item newer than the stored "third"; after this call "fourth" is
			// stored, so the next call finds none.
			assertEquals(1, task.doWork((ContextWrapper) context).getMessages().size());
			assertEquals(0, task.doWork((ContextWrapper) context).getMessages().size());
		} finally {
			// Stops at once, without waiting for exchanges to finish.
			server.stop(0);
		}
	}

	@Test
	public void theLogKeepsItsLinesNewestFirstUntilReset() {
		Logger.log(context, "first", 1000, 1500, 0, 2);
		TaskResult result = new TaskResult().addMessage(new NotificationMessage("a", "b"));
		result.status = 3;
		Logger.log(context, new FailingTask(), 2000, 2600, result);

		List<Logger.Entry> entries = Logger.loadLog(context);
		// Two logged lines, newest first, above a "Log Reset" line expected even before any reset.
		assertEquals(3, entries.size());
		assertEquals("failing", entries.get(0).taskName);
		// 2600 − 2000 = 600, the difference of the two times passed.
		assertEquals(600, entries.get(0).duration);
		assertEquals(3, entries.get(0).status);
		// Matches the one message in the result.
		assertEquals(1, entries.get(0).num);
		assertEquals("first", entries.get(1).taskName);
		assertEquals("Log Reset", entries.get(2).taskName);

		Logger.deleteLog(context);
		entries = Logger.loadLog(context);
		// After deleteLog only a new "Log Reset" line remains.
		assertEquals(1, entries.size());
		assertEquals("Log Reset", entries.get(0).taskName);
	}

	@Test
	public void theManifestChecksFindTheSchedulersPartsAndPermissions() {
		assertTrue(MetaDataUtils.checkSchedulerReceivers(context));
		assertTrue(MetaDataUtils.checkSchedulerServices(context));
		assertTrue(MetaDataUtils.checkSchedulerPermission(context));
		assertTrue(MetaDataUtils.checkSchedulerActivity(context, "no.cyvetia.grattitude.MainActivity"));
		assertFalse(MetaDataUtils.checkSchedulerActivity(context, "com.taldetra.mob.android.scheduler.ui.NotificationHistoryActivity"));
		// An absent key gives back the default passed in.
		assertEquals("fallback", MetaDataUtils.getString(context, "no.such.key", "fallback"));
		assertTrue(MetaDataUtils.getBoolean(context, "no.such.key", true));
	}

	private static long save(SQLiteDatabase db, String title, long time, Intent intent) {
		com.taldetra.mob.android.scheduler.db.model.Notification n = new com.taldetra.mob.android.scheduler.db.model.Notification();
		n.setTitle(title);
		n.setTime(time);
		n.setIntent(com.taldetra.mob.android.scheduler.db.model.Notification.intentToByteArray(intent));
		// Returns the new row's id, later passed to deleteById; the intent is stored as a byte
		// array.
		return n.save(db);
	}

	@Test
	public void theNotificationHistorySavesLoadsCountsAndCleansUp() {
		// Creates the schema before getWritableDb opens the database.
		MigrableSQLiteHelper.createFirstTime(context);
		SQLiteDatabase db = MigrableSQLiteHelper.getWritableDb(context);
		// 24 × 60 × 60 × 1000 milliseconds.
		long day = 86400000L;
		save(db, "old", 10 * day, new Intent("old"));
		long middle = save(db, "middle", 12 * day, new Intent("middle"));
		save(db, "new", 13 * day, new Intent("new").putExtra("n", 7));

		assertEquals(3, com.taldetra.mob.android.scheduler.db.model.Notification.getCount(db));
		List<com.taldetra.mob.android.scheduler.db.model.Notification> loaded =
				com.taldetra.mob.android.scheduler.db.model.Notification.loadNotifications(db);
		// Loaded newest first by time.
		assertEquals("new", loaded.get(0).getTitle());
		assertEquals(13 * day, loaded.get(0).getTime());
		Intent intent = com.taldetra.mob.android.scheduler.db.model.Notification.byteArrayToIntent(loaded.get(0).getIntent());
		// Extras survive the round trip through the byte array.
		assertEquals(7, intent.getIntExtra("n", 0));

		assertEquals(0, com.taldetra.mob.android.scheduler.db.model.Notification.cleanNotifications(db, -1));
		// -1 removes nothing; 2 removes one row, and since deleteById of middle then removes one
		// and deleteAll the last one, the row removed here is old.
		assertEquals(1, com.taldetra.mob.android.scheduler.db.model.Notification.cleanNotifications(db, 2));
		assertEquals(1, com.taldetra.mob.android.scheduler.db.model.Notification.deleteById(db, middle));
		assertEquals(1, com.taldetra.mob.android.scheduler.db.model.Notification.deleteAll(db));
		assertEquals(0, com.taldetra.mob.android.scheduler.db.model.Notification.getCount(db));
	}

	@Test
	public void compatibilityFollowsThePlatformVersion() {
		Compatibility compatibility = Compatibility.getInstance();
		// Robolectric's platform version leads getInstance to the CompatibilityAPI8
		// implementation.
		assertTrue(compatibility instanceof CompatibilityAPI8);
		assertEquals(android.os.Build.VERSION.SDK_INT, compatibility.getSdkInt());
		assertEquals(262144, compatibility.getFlagExternalStorage());
		// The -1 limit keeps trailing empty fields, so the string must hold six "|"-separated
		// fields even when the last ones are empty.
		assertEquals(6, compatibility.getUa().split("\\|", -1).length);
	}
}
