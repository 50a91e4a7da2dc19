/*
 * Shows a four-digit PIN lock screen with an on-screen keypad and checks the entered PIN against a
 * stored value. onClick writes one digit into the field named by focusedPin and moves focus to the
 * next field, wrapping from the fourth back to the first. Each focus move fires onFocusChange,
 * which, once all four fields hold text, builds the PIN, clears the fields and compares a salted
 * SHA-256 of it with the "Passord" entry in the "PassordFil" preferences. On a match, or when no
 * PIN is stored, it clears the application's pauseTimestampSuppressed flag and finishes; otherwise
 * it shows an error and waits for a new PIN.
 */
package no.cyvetia.grattitude;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.Charset;

public class Passord extends android.support.v7.app.ActionBarActivity implements OnClickListener,
		OnFocusChangeListener {

	// variables for textview
	EditText pin1, pin2, pin3, pin4;

	/**
	 * Obtained in onCreate; each keypad press gives a 50 ms vibration as feedback.
	 */
	Vibrator vibrator;

	/**
	 * Index 1 to 4 of the PIN field that keypad input goes to; set to 1 in onCreate and updated by
	 * onFocusChange. Any other value makes onClick ignore digit and delete presses.
	 */
	int focusedPin;

	@Override
	public void onBackPressed() {

		// Starts the home screen as a new task before finishing, so back leaves the app instead of
		// revealing the screen this lock was opened over.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {

		// Every digit case follows one pattern: write the digit into the field at focusedPin,
		// vibrate, then focus the next field. Moving focus is what fires onFocusChange, where the
		// PIN is checked.
		switch (view.getId()) {

		case R.id.button1:
			switch (focusedPin) {
			case 1:
				pin1.setText("1");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 2:
				pin2.setText("1");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			case 3:
				pin3.setText("1");
				vibrator.vibrate(50);
				pin4.requestFocus();
				break;
			case 4:
				// Writing into the fourth field and focusing the first wraps around, and this
				// focus move lets onFocusChange see all four fields filled. Example: pressing 1,
				// 2, 3, 4 fills pin1 to pin4, and the last press moves focus to pin1, which
				// triggers the check of "1234".
				pin4.setText("1");
				vibrator.vibrate(50);
				pin1.requestFocus();
				break;
			}
			break;

		case R.id.button2:
			switch (focusedPin) {
			case 1:
				pin1.setText("2");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 2:
				pin2.setText("2");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			case 3:
				pin3.setText("2");
				vibrator.vibrate(50);
				pin4.requestFocus();
				break;
			case 4:
				pin4.setText("2");
				vibrator.vibrate(50);
				pin1.requestFocus();
				break;
			}
			break;

		case R.id.button3:
			switch (focusedPin) {
			case 1:
				pin1.setText("3");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 2:
				pin2.setText("3");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			case 3:
				pin3.setText("3");
				vibrator.vibrate(50);
				pin4.requestFocus();
				break;
			case 4:
				pin4.setText("3");
				vibrator.vibrate(50);
				pin1.requestFocus();
				break;
			}
			break;

		case R.id.button4:
			switch (focusedPin) {
			case 1:
				pin1.setText("4");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 2:
				pin2.setText("4");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			case 3:
				pin3.setText("4");
				vibrator.vibrate(50);
				pin4.requestFocus();
				break;
			case 4:
				pin4.setText("4");
				vibrator.vibrate(50);
				pin1.requestFocus();
				break;
			}
			break;

		case R.id.button5:
			switch (focusedPin) {
			case 1:
				pin1.setText("5");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 2:
				pin2.setText("5");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			case 3:
				pin3.setText("5");
				vibrator.vibrate(50);
				pin4.requestFocus();
				break;
			case 4:
				pin4.setText("5");
				vibrator.vibrate(50);
				pin1.requestFocus();
				break;
			}
			break;

		case R.id.button6:
			switch (focusedPin) {
			case 1:
				pin1.setText("6");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 2:
				pin2.setText("6");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			case 3:
				pin3.setText("6");
				vibrator.vibrate(50);
				pin4.requestFocus();
				break;
			case 4:
				pin4.setText("6");
				vibrator.vibrate(50);
				pin1.requestFocus();
				break;
			}
			break;

		case R.id.button7:
			switch (focusedPin) {
			case 1:
				pin1.setText("7");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 2:
				pin2.setText("7");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			case 3:
				pin3.setText("7");
				vibrator.vibrate(50);
				pin4.requestFocus();
				break;
			case 4:
				pin4.setText("7");
				vibrator.vibrate(50);
				pin1.requestFocus();
				break;
			}
			break;

		case R.id.button8:
			switch (focusedPin) {
			case 1:
				pin1.setText("8");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 2:
				pin2.setText("8");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			case 3:
				pin3.setText("8");
				vibrator.vibrate(50);
				pin4.requestFocus();
				break;
			case 4:
				pin4.setText("8");
				vibrator.vibrate(50);
				pin1.requestFocus();
				break;
			}
			break;

		case R.id.button9:
			switch (focusedPin) {
			case 1:
				pin1.setText("9");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 2:
				pin2.setText("9");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			case 3:
				pin3.setText("9");
				vibrator.vibrate(50);
				pin4.requestFocus();
				break;
			case 4:
				pin4.setText("9");
				vibrator.vibrate(50);
				pin1.requestFocus();
				break;
			}
			break;

		// button11 enters the digit 0.
		case R.id.button11:
			switch (focusedPin) {
			case 1:
				pin1.setText("0");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 2:
				pin2.setText("0");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			case 3:
				pin3.setText("0");
				vibrator.vibrate(50);
				pin4.requestFocus();
				break;
			case 4:
				pin4.setText("0");
				vibrator.vibrate(50);
				pin1.requestFocus();
				break;
			}
			break;

		// button12 deletes: it clears the field at focusedPin and moves focus one field back. In
		// the first field there is nowhere to go back to, so only its text is cleared. Fields
		// other than the current one keep their digits.
		case R.id.button12:
			switch (focusedPin) {
			case 1:
				pin1.setText("");
				vibrator.vibrate(50);
				break;
			case 2:
				pin2.setText("");
				pin1.requestFocus();
				vibrator.vibrate(50);
				break;
			case 3:
				pin3.setText("");
				vibrator.vibrate(50);
				pin2.requestFocus();
				break;
			case 4:
				pin4.setText("");
				vibrator.vibrate(50);
				pin3.requestFocus();
				break;
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.passord);

		// Suppress timestamp
		((Applikasjon) getApplication()).pauseTimestampSuppressed = true;

		// hide softkeyboard
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		pin1 = (EditText) findViewById(R.id.pin1);
		// Focus starts on the first field, and focusedPin is set to match by hand because the
		// focus listener is attached only after this requestFocus call.
		pin1.requestFocus();
		focusedPin = 1;
		pin1.setOnFocusChangeListener(this);

		pin2 = (EditText) findViewById(R.id.pin2);
		pin2.setOnFocusChangeListener(this);

		pin3 = (EditText) findViewById(R.id.pin3);
		pin3.setOnFocusChangeListener(this);

		pin4 = (EditText) findViewById(R.id.pin4);
		pin4.setOnFocusChangeListener(this);

		// Every keypad button routes to onClick, which tells them apart by view id.
		final Button button1 = (Button) findViewById(R.id.button1);

		button1.setOnClickListener(this);

		final Button button2 = (Button) findViewById(R.id.button2);

		button2.setOnClickListener(this);

		final Button button3 = (Button) findViewById(R.id.button3);

		button3.setOnClickListener(this);

		final Button button4 = (Button) findViewById(R.id.button4);

		button4.setOnClickListener(this);

		final Button button5 = (Button) findViewById(R.id.button5);

		button5.setOnClickListener(this);

		final Button button6 = (Button) findViewById(R.id.button6);

		button6.setOnClickListener(this);

		final Button button7 = (Button) findViewById(R.id.button7);

		button7.setOnClickListener(this);

		final Button button8 = (Button) findViewById(R.id.button8);

		button8.setOnClickListener(this);

		final Button button9 = (Button) findViewById(R.id.button9);

		button9.setOnClickListener(this);

		final Button button11 = (Button) findViewById(R.id.button11);

		button11.setOnClickListener(this);

		final Button button12 = (Button) findViewById(R.id.button12);

		button12.setOnClickListener(this);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Runs on every focus change, for the view losing focus as well as the one gaining it, so
		// the fields are read fresh on each call.
		String pin1string = pin1.getText().toString();
		String pin2string = pin2.getText().toString();
		String pin3string = pin3.getText().toString();
		String pin4string = pin4.getText().toString();

		// The check fires only when no field is empty. Clearing the fields straight afterwards
		// means any further focus callback sees empty fields and does not repeat the check.
		if (!pin1string.equals("") && !pin2string.equals("")
				&& !pin3string.equals("") && !pin4string.equals("")) {

			String pass = pin1string + pin2string + pin3string + pin4string;

			pin1.setText("");
			pin2.setText("");
			pin3.setText("");
			pin4.setText("");

			// When the "Passord" key is absent, getString returns the sentinel "ingenPassordSatt",
			// which selects the first branch below.
			SharedPreferences passord = getSharedPreferences("PassordFil", MODE_PRIVATE);

			String passordFraFil = passord.getString("Passord",
					"ingenPassordSatt");

			String hashedPass = "";

			try {

				// On the FROYO API level the comparison value is the salted string itself; on
				// every other level it is Guava's lowercase hex SHA-256 of that string. A match
				// needs the stored value to have been built from the same "gratitude" + PIN +
				// "journal" string in the same way. Example: PIN 1234 gives the input
				// "gratitude1234journal".
				if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.FROYO) {

					hashedPass = "gratitude" + pass + "journal";

				} else {

					hashedPass = com.google.common.hash.Hashing.sha256()
							.hashString("gratitude" + pass + "journal",
									Charset.defaultCharset()).toString();

				}

			} catch (Exception e) {
				// If hashing throws, hashedPass keeps its initial value and the comparison still
				// runs.
				e.printStackTrace();
			}

			// Dersom var kommet inn uten lagret passord skal uansett noe passord
			// aksepteres for å klare å taste inn.
			if (passordFraFil.equals("ingenPassordSatt")) {

				((Applikasjon) getApplication()).pauseTimestampSuppressed = false;

				finish();

			} else {

				// Setting lastPauseTime to now keeps the elapsed-time check on resume under its
				// threshold, so the lock is not shown again straight after unlocking.
				if (passordFraFil.equals(hashedPass)) {

					((Applikasjon) getApplication()).lastPauseTime = System
							.currentTimeMillis();

					((Applikasjon) getApplication()).pauseTimestampSuppressed = false;

					finish();

				} else {
					// The fields are already cleared and focus has moved on, so the user can
					// simply type a new PIN after this message.
					TextView failedTextView = (TextView) findViewById(R.id.textView1);

					failedTextView.setText("Password incorrect.");
				}

			}
		}

		// focusedPin follows whichever field this call is for, whatever the value of hasFocus; a
		// view that is not one of the four PIN fields leaves it unchanged.
		switch (v.getId()) {

		case R.id.pin1:
			focusedPin = 1;

			break;
		case R.id.pin2:
			focusedPin = 2;

			break;
		case R.id.pin3:
			focusedPin = 3;

			break;
		case R.id.pin4:
			focusedPin = 4;

			break;

		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
