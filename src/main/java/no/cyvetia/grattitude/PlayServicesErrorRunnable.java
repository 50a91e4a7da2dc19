package no.cyvetia.grattitude;

import com.google.android.gms.common.GooglePlayServicesUtil;

class PlayServicesErrorRunnable implements Runnable {

	final Pref pref;
	final int resultCode;

	PlayServicesErrorRunnable(Pref pref, int resultCode) {
		this.pref = pref;
		this.resultCode = resultCode;
	}

	@Override
	public void run() {

		// Shows the Play services error dialog for resultCode on pref, with request code 9000, which
		// onActivityResult does not take for an account choice.
		GooglePlayServicesUtil.getErrorDialog(resultCode, pref, 9000).show();

	}

}
