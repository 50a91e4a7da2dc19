package com.taldetra.mob.android.scheduler;

import android.content.ContextWrapper;

/**
 * Work that the scheduler runs at the times of its cron pattern. ScheduledService creates the
 * class by name, so an implementation needs a public no-argument constructor.
 */
public interface Task {

	String getTitle();

	/**
	 * Names the task in the log and in the notifications it posts.
	 */
	String getId();

	TaskResult doWork(ContextWrapper context);
}
