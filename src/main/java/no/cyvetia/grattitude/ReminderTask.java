/*
 * Scheduler task that produces one reminder notification asking what the user is thankful for
 * today; tapping the notification opens MainActivity.
 */
package no.cyvetia.grattitude;

import android.content.ContextWrapper;

import com.taldetra.mob.android.scheduler.NotificationMessage;
import com.taldetra.mob.android.scheduler.Task;
import com.taldetra.mob.android.scheduler.TaskResult;

public class ReminderTask implements Task {

	@Override
	public String getTitle() {
		return "Attitudes of Gratitude Journal";
	}

	@Override
	public String getId() {
		return "Reminder";
	}

	@Override
	public TaskResult doWork(ContextWrapper context) {
		// The context is not read; each call builds a fresh result holding only this one
		// notification.
		TaskResult result = new TaskResult();
		
		NotificationMessage notification = new NotificationMessage("Reminder", "What are YOU thankful for today?");
		notification.setNotificationSettings(false, false, false);
		notification.setNotificationIconResource(R.drawable.ic_launcher);
		notification.setNotificationClickIntentClass(MainActivity.class);
		
		result.addMessage(notification);
		
		return result;
		
	}

}
