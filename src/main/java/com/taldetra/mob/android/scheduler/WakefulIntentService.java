/*
 * Subclasses put their work in doWakefulWork; onHandleIntent, which IntentService calls on its
 * worker thread one intent at a time, wraps each such call in a new partial wake lock.
 */
package com.taldetra.mob.android.scheduler;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the CPU awake while it handles each intent.
 */
public abstract class WakefulIntentService extends IntentService {

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		lock.acquire();
		try {
			doWakefulWork(intent);
		} finally {
			// Released in finally, so a doWakefulWork that throws still lets the CPU sleep.
			lock.release();
		}
	}
}
