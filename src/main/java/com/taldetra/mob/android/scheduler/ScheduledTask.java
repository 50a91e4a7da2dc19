/*
 * Holds one task's class name, cron expression and scheduling flags; new tasks start unpaused and
 * enabled.
 */
package com.taldetra.mob.android.scheduler;

public class ScheduledTask {

	public String taskClassName;
	public String cron;
	public boolean paused = false;
	public boolean enabled = true;
	public boolean deliverAsapOnDelay;

	/**
	 * Package-private, defaulting to 0; SchedulerManager-side code reads it through
	 * getAutoPauseHours.
	 */
	int autoPauseHours = 0;

	public ScheduledTask(String taskClassName, String cron, boolean deliverAsapOnDelay) {
		super();
		this.taskClassName = taskClassName;
		this.cron = cron;
		this.deliverAsapOnDelay = deliverAsapOnDelay;
	}

	public int getAutoPauseHours() {
		return autoPauseHours;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setAutoPauseHours(int autoPauseHours) {
		this.autoPauseHours = autoPauseHours;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
