package com.taldetra.mob.android.scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * What a task's run gave: its status, the notifications to post and, after an error, how the
 * scheduler is to retry.
 */
public class TaskResult {

	public enum RetryPolicy {
		/** Run again after fixRetryMillis. */
		WAIT_FIX,
		/** Run again after exponentialRetryMillis, doubled with each retry. */
		WAIT_EXPONENTIAL,
		/** No retry: the task keeps its next time from the cron pattern. */
		CONTINUE_NO_RETRY,
		/** No retry and no next time. */
		ABORT
	}

	/**
	 * 0 when the work succeeded; any other value is an error.
	 */
	public int status = 0;

	public RetryPolicy retry = RetryPolicy.CONTINUE_NO_RETRY;

	public long fixRetryMillis = 60000;

	public long exponentialRetryMillis = 60000;

	List<NotificationMessage> messages = new ArrayList<NotificationMessage>();

	public TaskResult addMessage(NotificationMessage message) {
		messages.add(message);
		return this;
	}

	public List<NotificationMessage> getMessages() {
		return messages;
	}

	public boolean isError() {
		return status != 0;
	}

	public RetryPolicy getRetry() {
		return retry;
	}
}
