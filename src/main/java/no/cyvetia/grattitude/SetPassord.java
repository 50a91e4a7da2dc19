/*
 * Lets the user choose a four-digit PIN on an on-screen keypad, asking for it twice and storing a
 * SHA-256 hash of it in shared preferences once both entries match. Digit buttons write into the
 * box numbered currentPin and move focus on; each focus change calls onFocusChange, which tracks
 * the focused box and, once all four boxes hold a digit, either records the first entry or
 * compares the second with it. An empty savedPassword marks the first round. onPause and onResume
 * share a pause time through Applikasjon to show the Passord screen after more than five seconds
 * away when the PIN lock preference is on.
 */
package no.cyvetia.grattitude;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;

public class SetPassord extends Activity implements
		 View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * The four single-digit fields, filled in order; onFocusChange reads and clears their text.
	 */
	EditText pinBox1, pinBox2, pinBox3, pinBox4;
	/**
	 * Which box, 1 to 4, the keypad writes into next; kept in step with focus by onFocusChange.
	 */
	int currentPin;
	/**
	 * typedPassword is the latest full four-digit entry; savedPassword holds the first entry, or
	 * the empty string while waiting for it.
	 */
	String typedPassword, savedPassword;
    Vibrator vibrator;

	/**
	 * Each digit button puts its digit into the box numbered currentPin, vibrates for 50 ms and
	 * moves focus to the next box, box 4 wrapping to box 1; that focus move is what fires
	 * onFocusChange to check for a full PIN. For example, pressing 1, 2, 3, 4 fills the boxes and
	 * the last press moves focus to box 1, where onFocusChange sees 1234.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button1:
			switch(currentPin) {
			case 1:
				pinBox1.setText("1");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 2:
				pinBox2.setText("1");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			case 3:
				pinBox3.setText("1");
                vibrator.vibrate(50);
				pinBox4.requestFocus();
				break;
			case 4:
				pinBox4.setText("1");
                vibrator.vibrate(50);
				pinBox1.requestFocus();
				break;
			}
			break;
		case R.id.button2:
			switch(currentPin) {
			case 1:
				pinBox1.setText("2");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 2:
				pinBox2.setText("2");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			case 3:
				pinBox3.setText("2");
                vibrator.vibrate(50);
				pinBox4.requestFocus();
				break;
			case 4:
				pinBox4.setText("2");
                vibrator.vibrate(50);
				pinBox1.requestFocus();
				break;
			}
			break;
		case R.id.button3:
			switch(currentPin) {
			case 1:
				pinBox1.setText("3");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 2:
				pinBox2.setText("3");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			case 3:
				pinBox3.setText("3");
                vibrator.vibrate(50);
				pinBox4.requestFocus();
				break;
			case 4:
				pinBox4.setText("3");
                vibrator.vibrate(50);
				pinBox1.requestFocus();
				break;
			}
			break;
		case R.id.button4:
			switch(currentPin) {
			case 1:
				pinBox1.setText("4");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 2:
				pinBox2.setText("4");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			case 3:
				pinBox3.setText("4");
                vibrator.vibrate(50);
				pinBox4.requestFocus();
				break;
			case 4:
				pinBox4.setText("4");
                vibrator.vibrate(50);
				pinBox1.requestFocus();
				break;
			}
			break;
		case R.id.button5:
			switch(currentPin) {
			case 1:
				pinBox1.setText("5");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 2:
				pinBox2.setText("5");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			case 3:
				pinBox3.setText("5");
                vibrator.vibrate(50);
				pinBox4.requestFocus();
				break;
			case 4:
				pinBox4.setText("5");
                vibrator.vibrate(50);
				pinBox1.requestFocus();
				break;
			}
			break;
		case R.id.button6:
			switch(currentPin) {
			case 1:
				pinBox1.setText("6");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 2:
				pinBox2.setText("6");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			case 3:
				pinBox3.setText("6");
                vibrator.vibrate(50);
				pinBox4.requestFocus();
				break;
			case 4:
				pinBox4.setText("6");
                vibrator.vibrate(50);
				pinBox1.requestFocus();
				break;
			}
			break;
		case R.id.button7:
			switch(currentPin) {
			case 1:
				pinBox1.setText("7");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 2:
				pinBox2.setText("7");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			case 3:
				pinBox3.setText("7");
                vibrator.vibrate(50);
				pinBox4.requestFocus();
				break;
			case 4:
				pinBox4.setText("7");
                vibrator.vibrate(50);
				pinBox1.requestFocus();
				break;
			}
			break;
		case R.id.button8:
			switch(currentPin) {
			case 1:
				pinBox1.setText("8");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 2:
				pinBox2.setText("8");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			case 3:
				pinBox3.setText("8");
                vibrator.vibrate(50);
				pinBox4.requestFocus();
				break;
			case 4:
				pinBox4.setText("8");
                vibrator.vibrate(50);
				pinBox1.requestFocus();
				break;
			}
			break;
		case R.id.button9:
			switch(currentPin) {
			case 1:
				pinBox1.setText("9");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 2:
				pinBox2.setText("9");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			case 3:
				pinBox3.setText("9");
                vibrator.vibrate(50);
				pinBox4.requestFocus();
				break;
			case 4:
				pinBox4.setText("9");
                vibrator.vibrate(50);
				pinBox1.requestFocus();
				break;
			}
			break;
		// button11 is the keypad's zero key.
		case R.id.button11:
			switch(currentPin) {
			case 1:
				pinBox1.setText("0");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 2:
				pinBox2.setText("0");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			case 3:
				pinBox3.setText("0");
                vibrator.vibrate(50);
				pinBox4.requestFocus();
				break;
			case 4:
				pinBox4.setText("0");
                vibrator.vibrate(50);
				pinBox1.requestFocus();
				break;
			}
			break;
		// button12 clears the current box and steps focus back one box; in box 1 focus stays put,
		// so no earlier box is erased.
		case R.id.button12:
			switch(currentPin) {
			case 1:
				pinBox1.setText("");
                vibrator.vibrate(50);
				break;
			case 2:
				pinBox2.setText("");
				pinBox1.requestFocus();
                vibrator.vibrate(50);
				break;
			case 3:
				pinBox3.setText("");
                vibrator.vibrate(50);
				pinBox2.requestFocus();
				break;
			case 4:
				pinBox4.setText("");
                vibrator.vibrate(50);
				pinBox3.requestFocus();
				break;
			}
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.passord);


        // An empty savedPassword starts the first of the two entry rounds.
        savedPassword = "";
        ((TextView)findViewById(R.id.textView1)).setText("Set password:");

		// The soft keyboard stays hidden so digits come only from the keypad buttons.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		pinBox1 = (EditText) findViewById(R.id.pin1);
		pinBox1.requestFocus();
		// currentPin is set by hand because box 1 takes focus before the focus listeners are
		// attached, so no callback reports it.
		currentPin=1;
		pinBox1.setOnFocusChangeListener( this);
		pinBox2 = (EditText) findViewById(R.id.pin2);		
		pinBox2.setOnFocusChangeListener( this);
		pinBox3 = (EditText) findViewById(R.id.pin3);		
		pinBox3.setOnFocusChangeListener( this);
		pinBox4 = (EditText) findViewById(R.id.pin4);		
		pinBox4.setOnFocusChangeListener( this);
		((Button) findViewById(R.id.button1)).setOnClickListener( this);
		((Button) findViewById(R.id.button2)).setOnClickListener( this);
		((Button) findViewById(R.id.button3)).setOnClickListener( this);
		((Button) findViewById(R.id.button4)).setOnClickListener( this);
		((Button) findViewById(R.id.button5)).setOnClickListener( this);
		((Button) findViewById(R.id.button6)).setOnClickListener( this);
		((Button) findViewById(R.id.button7)).setOnClickListener( this);
		((Button) findViewById(R.id.button8)).setOnClickListener( this);
		((Button) findViewById(R.id.button9)).setOnClickListener( this);
		((Button) findViewById(R.id.button11)).setOnClickListener( this);
		((Button) findViewById(R.id.button12)).setOnClickListener( this);
	}

	/**
	 * Runs on every focus change of any box, for the box losing focus as well as the one gaining
	 * it.
	 */
	public void onFocusChange(View v, boolean hasFocus) {		
		String pin1 = pinBox1.getText().toString();
		String pin2 = pinBox2.getText().toString();
		String pin3 = pinBox3.getText().toString();
		String pin4 = pinBox4.getText().toString();
		// Only a full four-digit entry is handled; clearing the boxes afterwards makes later
		// callbacks skip this block until four digits are typed again.
		if (!(pin1.equals("") || pin2.equals("") || pin3.equals("") || pin4.equals(""))) {
			typedPassword = pin1 + pin2 + pin3 + pin4;
            if (savedPassword.equals(""))
			{
				// First round: the entry is kept and the boxes emptied so the user types it once
				// more.
				savedPassword = typedPassword;
				((TextView)findViewById(R.id.textView1)).setText("Type in password again.");
				pinBox1.setText("");
				pinBox2.setText("");
				pinBox3.setText("");
				pinBox4.setText("");

            }
			else if (savedPassword.equals(typedPassword)) {

                // For PIN 1234 the string hashed is gratitude1234journal; on FROYO it is stored as
                // is, without hashing.
                String saveThis = "gratitude"+ savedPassword + "journal";
                if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.FROYO) {

                    try {
                        // Guava's SHA-256 hashes the string's bytes in the platform default
                        // charset, and toString gives the digest as lowercase hex.
                        saveThis = com.google.common.hash.Hashing.sha256().hashString(saveThis, Charset.defaultCharset()).toString();

                    }catch (Exception e){
                        // If hashing throws, an empty string is stored in place of the hash.
                        saveThis="";
                        e.printStackTrace();
                    }

                }
				// The value goes under key Passord in the private PassordFil preferences file;
				// commit writes it synchronously before finish closes the screen.
				SharedPreferences pfil = getSharedPreferences("PassordFil", MODE_PRIVATE);
				SharedPreferences.Editor editor = pfil.edit();
				editor.putString("Passord",saveThis);
				editor.commit();
				Toast.makeText(SetPassord.this, "Password set.", Toast.LENGTH_LONG).show();
				finish();
			}
			else {
                ((TextView)findViewById(R.id.textView1)).setText("Password not matching:");
                // A mismatch also drops the first entry, so both rounds start over.
                savedPassword = "";
				pinBox1.setText("");
				pinBox2.setText("");
				pinBox3.setText("");
				pinBox4.setText("");
            }
		}
		
		// hasFocus is not checked, so currentPin follows whichever box reported a focus change
		// last.
		switch(v.getId()) {
		case R.id.pin1:
			currentPin =1;
			break;
		case R.id.pin2:
			currentPin =2;
			break;
		case R.id.pin3:
			currentPin =3;
			break;
		case R.id.pin4:
			currentPin =4;
			break;
		}

	}
	@Override
	public void onPause() {
		super.onPause();

		// When Applikasjon suppresses the timestamp, this pause does not count toward the lock
		// timeout.
		if (!((Applikasjon)getApplication()).pauseTimestampSuppressed) {
			((Applikasjon)getApplication()).lastPauseTime=System.currentTimeMillis();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this);
		Applikasjon app = (Applikasjon)getApplication();
		// This unbraced if guards the next one: Passord starts only when more than 5000 ms have
		// passed since the last recorded pause and er_pin_aktivert is true, so a resume 6000 ms
		// after pausing with the lock on shows it, while one after 3000 ms does not.
		if (System.currentTimeMillis() - app.lastPauseTime > 5000)
		if (preferences.getBoolean("er_pin_aktivert", false)) {
			Intent i = new Intent(SetPassord.this, Passord.class);
			startActivity(i);
		}
	}
	
}
