package no.cyvetia.grattitude;

/**
 * Opens the app's Facebook page in the browser.
 */
class FacebookClickListener extends WebsiteClickListener {

	FacebookClickListener(Pref pref) {
		super(pref, "http://www.facebook.example/app.example");
	}
}
