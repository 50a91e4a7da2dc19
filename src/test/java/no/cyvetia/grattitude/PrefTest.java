/*
 * Covers the settings screen Pref and the screens it reaches: About, SetPassord for choosing a PIN
 * and Passord for entering one. It also covers the time-out lock that Applikasjon keeps through
 * lastPauseTime and pauseTimestampSuppressed, the sync account picker and the CSV export. PINs are
 * entered by clicking the keypad buttons, and a PIN is stored as a SHA-256 hex digest of the PIN
 * between the words "gratitude" and "journal".
 */
package no.cyvetia.grattitude;

import static no.cyvetia.grattitude.MainActivityTest.insert;
import static no.cyvetia.grattitude.MainActivityTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import com.google.common.hash.Hashing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {

	private static Pref open() {
		return Robolectric.buildActivity(Pref.class).setup().get();
	}

	private static void click(Pref pref, String key) {
		// Clicks the preference as the screen would on a tap, so nested screens open their dialogs
		// and click handlers run.
		pref.findPreference(key).performClick(pref.getPreferenceScreen());
	}

	/**
	 * Pops the next started activity, so each intent is checked only once; null means nothing was
	 * started.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void type(Activity activity, String digits) {
		for (char digit : digits.toCharArray()) {
			// The keypad uses button1 to button9 for the digits 1 to 9 and button11 for 0; the
			// other ids are looked up by name.
			int id = digit == '0' ? R.id.button11
					: activity.getResources().getIdentifier("button" + digit, "id", activity.getPackageName());
			activity.findViewById(id).performClick();
		}
	}

	@Test
	public void settingsShowTheirSummariesScreensAboutAndLinks() throws Exception {
		// The last sync message lives in its own "last_sync" file rather than in the default
		// preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("last_sync", 0).edit()
				.putString("sync_message", "Last sync today").commit();
		Pref pref = open();
		assertEquals("No account", pref.findPreference("accountname").getSummary());
		assertEquals("Last sync today", pref.findPreference("lastSync").getSummary());
		assertTrue(pref.findPreference("debug_mode").getSummary().toString()
				.startsWith("Debug file: " + Environment.getExternalStorageDirectory().getPath() + "/GratitudeLog.txt."));

		for (String screen : new String[] { "second_preferencescreen", "customize_preferencescreen", "supprt_preferencescreen" }) {
			click(pref, screen);
			PreferenceScreen nested = (PreferenceScreen) pref.findPreference(screen);
			assertTrue(screen, nested.getDialog().isShowing());
			// Each nested screen's dialog is expected to have an opaque white window background.
			assertEquals(screen, 0xFFFFFFFF, ((ColorDrawable) shadowOf(nested.getDialog().getWindow()).getBackgroundDrawable()).getColor());
			nested.getDialog().dismiss();
		}

		click(pref, "website");
		assertEquals("http://www.app.example", next(pref).getDataString());
		click(pref, "facebook");
		Intent facebook = next(pref);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertTrue(facebook.getDataString().startsWith("http://www.facebook.example/"));

		click(pref, "about");
		Intent about = next(pref);
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		About page = Robolectric.buildActivity(About.class, about).setup().get();
		assertEquals("About Gratitude Journal", page.getSupportActionBar().getTitle());
		assertEquals("file:///android_asset/about.html",
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertNotNull(page.getAssets().open("about.html"));
		shadowOf(page).clickMenuItem(android.R.id.home);
		assertEquals(Pref.class.getName(), next(page).getComponent().getClassName());
	}

	@Test
	public void enablingThePinSetsOneTypedTwiceAndChangePinOpensItAgain() {
		Pref pref = open();
		click(pref, "er_pin_aktivert");
		assertEquals(SetPassord.class.getName(), next(pref).getComponent().getClassName());
		click(pref, "change_pin");
		assertEquals(SetPassord.class.getName(), next(pref).getComponent().getClassName());

		SetPassord set = Robolectric.buildActivity(SetPassord.class).setup().get();
		android.widget.TextView message = (android.widget.TextView) set.findViewById(R.id.textView1);
		assertEquals("Set password:", message.getText().toString());
		type(set, "1234");
		// The first four digits are taken as the first entry, and the next four as the repeat.
		assertEquals("Type in password again.", message.getText().toString());
		type(set, "1235");
		assertEquals("Password not matching:", message.getText().toString());
		// After a mismatch the flow starts again, so 2580 has to be typed twice.
		type(set, "2580");
		type(set, "2580");
		assertEquals("Password set.", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		// The digest uses the default charset, so the stored value is the SHA-256 of the PIN
		// between "gratitude" and "journal".
		assertEquals(Hashing.sha256().hashString("gratitude2580journal", Charset.defaultCharset()).toString(),
				set.getSharedPreferences("PassordFil", 0).getString("Passord", null));
	}

	@Test
	public void everyScreenLocksAfterFiveSecondsAwayAndThePinUnlocks() {
		Applikasjon app = (Applikasjon) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("PassordFil", 0).edit()
				.putString("Passord", Hashing.sha256().hashString("gratitude1357journal", Charset.defaultCharset()).toString()).commit();
		pref("er_pin_aktivert", true);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// With a PIN enabled, the lock screen opens as soon as the main screen starts.
		assertEquals(Passord.class.getName(), next(main.get()).getComponent().getClassName());
		main.pause().resume();
		assertEquals(null, next(main.get()));
		main.pause();
		// Moving the last pause back by 5001 ms puts it just past the five-second limit, so the
		// next resume locks.
		app.lastPauseTime = System.currentTimeMillis() - 5001;
		main.resume();
		assertEquals(Passord.class.getName(), next(main.get()).getComponent().getClassName());

		Intent detail = new Intent(app, Detaljer.class).putExtra("id", String.valueOf(insert("x", "0", -1, 1, "0", null)));
		for (ActivityController<?> screen : new ActivityController<?>[] {
				Robolectric.buildActivity(Detaljer.class, detail).setup(),
				Robolectric.buildActivity(Pref.class).setup(),
				Robolectric.buildActivity(About.class).setup(),
				Robolectric.buildActivity(SetPassord.class).setup(),
				Robolectric.buildActivity(ViewPicture.class).setup() }) {
			screen.pause();
			app.lastPauseTime = System.currentTimeMillis() - 5001;
			// Drains any intent started during setup, so the assert after resume sees the lock
			// that resume opened.
			shadowOf(screen.get()).getNextStartedActivity();
			screen.resume();
			assertEquals(screen.get().getClass().getSimpleName(), Passord.class.getName(), next(screen.get()).getComponent().getClassName());
		}

		Passord lock = Robolectric.buildActivity(Passord.class).setup().get();
		// While the lock screen is shown, its own pauses do not stamp a new pause time.
		assertTrue(app.pauseTimestampSuppressed);
		type(lock, "1111");
		assertEquals("Password incorrect.", ((android.widget.TextView) lock.findViewById(R.id.textView1)).getText().toString());
		assertFalse(lock.isFinishing());
		type(lock, "1357");
		assertTrue(lock.isFinishing());
		assertFalse(app.pauseTimestampSuppressed);
		// Unlocking clears the suppression and refreshes the pause time, so returning screens do
		// not lock again at once.
		assertTrue(System.currentTimeMillis() - app.lastPauseTime < 5000);
	}

	@Test
	public void theSyncAccountIsPickedStoredAndShownWithAWarningWhenOneIsSet() {
		Pref pref = open();
		click(pref, "sync_on_or_off");
		ShadowActivity.IntentForResult picker = shadowOf(pref).getNextStartedActivityForResult();
		// Both the sync switch and the account entry open the account picker with request code 1.
		assertEquals(1, picker.requestCode);
		assertNotNull(picker.intent.getComponent());

		click(pref, "accountname");
		picker = shadowOf(pref).getNextStartedActivityForResult();
		assertEquals(1, picker.requestCode);
		shadowOf(pref).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
		assertEquals("me@example.com", PreferenceManager.getDefaultSharedPreferences(pref).getString("accountname", null));
		assertEquals("me@example.com", pref.findPreference("accountname").getSummary());

		click(pref, "accountname");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(warning).getTitle());
		// Once an account is set, clicking it shows a warning first, and the picker only opens
		// from the neutral button.
		assertEquals(null, shadowOf(pref).getNextStartedActivityForResult());
		warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(pref).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void exportWritesTheVisibleEntriesToCsv() throws Exception {
		insert("Friends, and \"family\"", "2015/06/07", 1433635200000L, 1, "0", null);
		// Status 4 hides this row from the export, as it does from the list.
		insert("hidden", "2015/06/08", 1433721600000L, 4, "0", null);
		insert("old style", "1400000000000", -1, 1, "0", null);
		// Runs AsyncTask work inline, so the export finishes within the looper idle below.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		Pref pref = open();
		click(pref, "export");
		shadowOf(Looper.getMainLooper()).idle();

		File csv = new File(Environment.getExternalStorageDirectory(), "GratitudeCSV.csv");
		assertEquals("Exported to " + csv.getPath(), ShadowToast.getTextOfLatestToast());
		String written = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
		String oldDate = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(1400000000000L));
		// Each field is quoted and inner quotes are doubled, so the comma stays inside the first
		// field; the millisecond-form date is written as yyyy/MM/dd.
		assertEquals("\"Entry\",\"Date\"\n\"Friends, and \"\"family\"\"\",\"2015/06/07\"\n\"old style\",\"" + oldDate + "\"\n", written);
	}
}
