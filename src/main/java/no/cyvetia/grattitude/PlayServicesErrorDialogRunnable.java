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
        // Shows the Play Services error dialog for errorCode, with request code 9000 for its result,
        // which onActivityResult does not take for a photo.
        GooglePlayServicesUtil.getErrorDialog(errorCode,
                activity, 9000).show();
    }
}
