/*
 * Hands the sync framework the binder of one GratitudeSyncAdapter, shared by every instance of
 * this service and created once under a lock in onCreate.
 */
package no.cyvetia.grattitude;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
  private static final Object syncLock = new Object();
  private static GratitudeSyncAdapter syncAdapter = null;

  @Override
  public void onCreate() {
    synchronized (syncLock) {
      if (syncAdapter == null) {
        syncAdapter = new GratitudeSyncAdapter(getApplicationContext(), true);
      }
    }
  }
  @Override
  public IBinder onBind(Intent arg0) {
  	
    return syncAdapter.getSyncAdapterBinder();
  }
}
