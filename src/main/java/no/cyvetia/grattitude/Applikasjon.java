/*
 * Holds app-wide pause state that activities read to decide whether to ask for the PIN.
 */
package no.cyvetia.grattitude;

import android.app.Application;

public class Applikasjon extends Application{
	public boolean pauseTimestampSuppressed = false;
	public long lastPauseTime;
	@Override
	public void onCreate(){
		super.onCreate();
		lastPauseTime = 0;
	}
}
