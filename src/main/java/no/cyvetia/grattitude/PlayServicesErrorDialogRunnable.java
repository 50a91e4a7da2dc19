package no.cyvetia.grattitude;

import com.google.android.gms.common.GooglePlayServicesUtil;

class PlayServicesErrorDialogRunnable implements Runnable {
    final MainActivity activity;
    final int errorCode;

    PlayServicesErrorDialogRunnable(MainActivity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // Shows the Play Services error dialog for errorCode, with request code 1 for its result.
        GooglePlayServicesUtil.getErrorDialog(errorCode,
                activity, 1).show();
    }
}
