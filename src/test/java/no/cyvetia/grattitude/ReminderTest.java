/*
 * Checks how the reminder settings drive the scheduler from the Pref activity. With pref_notify
 * on, each pref_frequency must store a ReminderTask with its cron and set one alarm at that cron's
 * next time; turning pref_notify off must clear the alarm. The second test fires that alarm, runs
 * the ScheduledService it starts, and checks the posted notification, the next alarm and the
 * activity a tap opens.
 */
package no.cyvetia.grattitude;

import static no.cyvetia.grattitude.MainActivityTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taldetra.mob.android.scheduler.ScheduledService;
import com.taldetra.mob.android.scheduler.ScheduledTask;
import com.taldetra.mob.android.scheduler.SchedulerManager;
import com.taldetra.mob.android.scheduler.SchedulerTest;
import com.taldetra.mob.android.scheduler.cron.Predictor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow lists the alarms set through the system AlarmManager, which is where the
	 * scheduler's work shows here.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/** The scheduler library keeps its open database in a static field, which outlives the test. */
	@After
	public void forgetTheSchedulerDatabase() throws Exception {
		SchedulerTest.forgetTheSchedulerDatabase();
	}

	@Test
	public void eachFrequencySavesItsCronAndSetsTheAlarmAtItsNextTime() {
		Pref settings = Robolectric.buildActivity(Pref.class).setup().get();
		// crons[frequency - 1] is the cron expected for frequencies 1 to 4. Frequency 2, for one,
		// gives "0 8,20 * * *": minute 0 of hours 8 and 20.
		String[] crons = { "0 19 * * *", "0 8,20 * * *", "0 0,6,12,18 * * *", "0 */1 * * *" };
		for (int frequency = 1; frequency <= 4; frequency++) {
			pref("pref_frequency", String.valueOf(frequency));
			pref("pref_notify", true);
			// Predictor gives the next time that cron matches, and the single alarm's trigger time
			// must equal it.
			long expected = new Predictor(crons[frequency - 1]).nextMatchingTime();
			ScheduledTask task = SchedulerManager.getInstance().loadTask(settings, ReminderTask.class.getName());
			assertEquals(crons[frequency - 1], task.cron);
			assertTrue(task.isEnabled());
			assertEquals(1, alarms.getScheduledAlarms().size());
			assertEquals(expected, alarms.peekNextScheduledAlarm().triggerAtTime);
			// Turning notify off must cancel the alarm, so the next round starts with none set.
			pref("pref_notify", false);
			assertEquals(0, alarms.getScheduledAlarms().size());
		}
		// The last round left notify off, so the stored task ends up disabled.
		assertTrue(!SchedulerManager.getInstance().loadTask(settings, ReminderTask.class.getName()).isEnabled());
	}

	@Test
	public void theAlarmPostsTheReminderWhoseTapOpensTheJournal() throws Exception {
		Robolectric.buildActivity(Pref.class).setup();
		pref("pref_notify", true);
		// Sending the alarm's PendingIntent and idling the main looper delivers it. The asserts
		// below expect it to start ScheduledService, with the task class in the taskClass extra.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Intent run = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ScheduledService.class.getName(), run.getComponent().getClassName());
		assertEquals(ReminderTask.class.getName(), run.getStringExtra("taskClass"));
		// Robolectric records started services without running them, so the service is built and
		// started by hand.
		ScheduledService service = Robolectric.buildService(ScheduledService.class, run).create().get();
		service.onStartCommand(run, 0, 1);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// the service works on its own thread, and sets the next alarm last
		for (int i = 0; i < 500 && alarms.peekNextScheduledAlarm() == null; i++) {
			Thread.sleep(10);
		}

		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification reminder = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Reminder", shadowOf(reminder).getContentTitle());
		assertEquals("What are YOU thankful for today?", shadowOf(reminder).getContentText());
		assertEquals(R.drawable.ic_launcher, reminder.icon);
		// and the next reminder is set
		assertEquals(new Predictor("0 8,20 * * *").nextMatchingTime(), alarms.getNextScheduledAlarm().triggerAtTime);

		// A tap on the notification must start MainActivity and nothing after it.
		reminder.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
