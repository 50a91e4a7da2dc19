/*
 * Loads one diary row by id through the content provider and shows its text in a ruled edit field
 * with an optional picture. The intent extra "mode" decides whether the screen opens in edit mode.
 * The menu opens a date picker, a delete confirmation, a Facebook feed dialog or a plain-text
 * share chooser, and the actual work is handed to the Detail listener classes. It uses the same
 * pause-timestamp and PIN check as the other screens.
 */
package no.cyvetia.grattitude;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;

import no.cyvetia.grattitude.util.DateFormatter;

public class Detaljer extends ActionBarActivity {	
	LinedEditText noteField;
	ActionMode actionMode;
	ImageView bilde_detaljer;
	/**
	 * recordId keeps the bare row id. pic_path and serverId are filled from the cursor, and an
	 * empty string means no row was found.
	 */
	String recordId, pic_path, serverId;
	String recordDate;
	String title;
	boolean editMode;

	/**
	 * These hold today's date and serve as the initial values of the date picker.
	 */
	int year, month, day;
	//Default Actionbar
	ActionBar actionBar;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so that a Facebook login started by openSessionAndPost can finish
		// and reach its session callback.
		Session.getActiveSession().onActivityResult(Detaljer.this, requestCode,
				resultCode, data);
	}

	/* EDIT TEXTVIEW CONTENT */
	static final int DIALOG_ID = 1111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.detaljer);
		//Keeping keyboard hidden from start
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//ActionBar
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		//Get _id
		String selection = null;
		String from_page = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			selection = extras.getString("id");
			from_page = extras.getString("mode");
		}
		String columns[] = new String[] {
				"_id", "title", "recorddate", "picture_path", "server_id"};
		// To take proper string to select data base id
		recordId = selection;
		// Selection becomes e.g. "_id=42". recordId keeps the bare id.
		selection = "_id=" + selection;
		//Provider details
		Uri journal_diary = GratitudeContentProvider.contentUri;
		ContentResolver cr = getContentResolver();
		// The query goes to the whole-table URI, so the "_id=" selection is what narrows it to one
		// row.
		Cursor cur = cr.query(journal_diary, columns, selection, null,null);
		// The activity now owns the cursor's lifecycle and closes it when the activity is
		// destroyed.
		startManagingCursor(cur);

		// These defaults stay in place when no row matches, so the rest of onCreate works with
		// empty strings.
		title = "";
		recordDate = "";
		pic_path = "";
		serverId = "";

		// Only the first matching row is read.
		if (cur.moveToFirst() && (cur.getCount() >= 1)){
			title = cur.getString(cur.getColumnIndex("title"));
			recordDate = cur.getString(cur.getColumnIndex("recorddate"));
			pic_path = cur.getString(cur.getColumnIndex("picture_path"));
			serverId = cur.getString(cur.getColumnIndex("server_id"));
		}
		//Sets actionBar time
		recordDate = timeStringformatter(recordDate);
		actionBar.setTitle(recordDate);
		noteField = (LinedEditText)findViewById(R.id.note);

		//Supplying new line character to offset the diary entries layout.
		noteField.setText("\n"+title);

		// A null mode, from missing extras or a missing key, is treated the same as view mode.
		if(from_page != null){
			if(from_page.equals("editmode")){
				//set edit flag
				editMode = true;
				// Edit mode starts a contextual action bar driven by DetailActionModeCallback.
				actionMode = startSupportActionMode(new DetailActionModeCallback(this));
				noteField.setText("\n"+title);
				//Set focus on the note
				noteField.requestFocus();
			}else{
				noteField.clearFocus();
			}
		}else{
			noteField.clearFocus();
		}
		// A null path hides the whole picture area. An empty path leaves the area visible but
		// loads nothing into it.
		if(pic_path != null){

			if(!pic_path.equals("")){
				//Gets the imageview
				bilde_detaljer = (ImageView) findViewById(R.id.bilde_detaljer);

				//Loading the picture
				Picasso.with(this)
				.load("file:" + pic_path)
				.fit()
				.centerCrop()
				.into(bilde_detaljer);
				// Tapping the picture opens it full-size in ViewPicture.
				bilde_detaljer.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Detaljer.this, ViewPicture.class);
						i.putExtra("path", pic_path);
						long pause = 5000;
						((Applikasjon)getApplication()).lastPauseTime = System.currentTimeMillis() + pause;
						startActivity(i);
					}
				});
			}
		}else{
			LinearLayout bildelayout = (LinearLayout) findViewById(R.id.bildelayout);
			bildelayout.setVisibility(View.GONE);
		}

		//For date picker initial defaults
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), which is also what DatePickerDialog
		// expects.
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		noteField.setOnLongClickListener(new DetailLongClickListener(this));

		noteField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// One DetailFocusListener is created per field. It runs first, and then the keyboard
			// is toggled.
			final DetailFocusListener editOnFocus = new DetailFocusListener(Detaljer.this);

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				editOnFocus.onFocusChange(v, hasFocus);
				// Focus gained forces the keyboard open. Focus lost hides it, unless the keyboard
				// was shown explicitly.
				if ((v == noteField) && hasFocus) {
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				} else if (v == noteField) {
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					im.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.SHOW_IMPLICIT);
				}

			}
		});

	}

	//Method returns time Stamp for Detail activity
	String timeStringformatter(String _timestamp){
		// The input must not be null. A 13-character string must parse as a long, or parseLong
		// throws. For example, "1400000000000" is read as epoch milliseconds and formatted by
		// DateFormatter.
		String _comp_date = _timestamp;
		if(!_comp_date.equals("")){
			if(_comp_date.length() == 13){
				long sek = Long.parseLong(_comp_date);
				Date newDate = new Date(sek);
				_comp_date = DateFormatter.formatDateSimple(this, newDate);
			}
		}
		return _comp_date;
	}
	//For date picker
	@Override
	protected Dialog onCreateDialog(final int id) {

		switch (id) {
		case DIALOG_ID:
			// The picker opens on the year, month and day fields. Any other dialog id falls
			// through and returns null.
			return new DatePickerDialog(this, dateSetListener, year, month, day);

		}
		return null;
	}
	//For date picker
	private DatePickerDialog.OnDateSetListener dateSetListener = new DetailDateSetListener(this);

	//Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.actions_details, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem _item){
		boolean _result = true;
		Intent i;
		switch(_item.getItemId()){

		case android.R.id.home:

			// Returns to MainActivity and drops any activities stacked above it.
			i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			break;
			
		case R.id.item1:

			// Focusing the note triggers the focus listener, which shows the keyboard.
			noteField.requestFocus();

			break;
		case R.id.item2:

			// showDialog calls onCreateDialog, which builds the date picker for this id.
			showDialog(DIALOG_ID);

			break;

		case R.id.item3:
			AlertDialog.Builder ab = new AlertDialog.Builder(Detaljer.this);
			ab.setMessage("Are you sure you want to delete this record?").setTitle("Delete");
			// DetailDeleteListener carries out the delete when the user confirms.
			ab.setPositiveButton("Yes", new DetailDeleteListener(this));
			ab.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			AlertDialog di = ab.create();
			di.show();
			break;
			
		case R.id.facebook:

			// The entry text becomes the post message and the formatted date becomes its caption.
			openSessionAndPost(title,recordDate);
	        break;

		case R.id.share_other:

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Today I am grateful for...");
			// For example, the title "Sun", followed by a blank line, then "Date: <formatted
			// date>", then the sign-off line.
			sendIntent.putExtra(Intent.EXTRA_TEXT,title+"\n\n"+"Date: "+recordDate+"\n"+"Posted from: Attitudes of Gratitude journal");
			startActivity(Intent.createChooser(sendIntent,"Share via"));

	        break;

		
		default: // call superclass to handle any standard ActionBar menu items
			_result = super.onOptionsItemSelected(_item);
			break;
		}

		return _result;
	}

	private void openSessionAndPost(String _message, String _caption) {

		// Passing true allows the login UI to appear. FacebookSessionCallback keeps the message
		// and caption for posting once the session opens.
		Session.openActiveSession(this, true, new FacebookSessionCallback(this,_message,_caption));

	}

	void publishFeedDialog(String _message, String _caption) {

		Session.getActiveSession();
		Bundle params = new Bundle();
		// Caption carries the date and description carries the entry text, the reverse of their
		// order in the parameters.
		params.putString("caption", _caption);
		params.putString("description", _message);
		// To share an image with the feed dialog, you should specify the link and picture parameters.
		params.putString("link", "http://www.app.example");
		params.putString("name", "Today I am grateful for...");
		params.putString("picture", "https://cdn.example/hjerte.png?dl=1");

		// The dialog is built on the currently active session, and FacebookPublishListener
		// receives the outcome.
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(),
				params))
				.setOnCompleteListener(new FacebookPublishListener(this))
				.build();
		feedDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(!((Applikasjon)getApplication()).pauseTimestampSuppressed){
			((Applikasjon)getApplication()).lastPauseTime = System.currentTimeMillis();
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Detaljer.this);
		Applikasjon app = (Applikasjon)getApplication();
		// The PIN screen opens only when both conditions hold, so a missing preference (default
		// false) never triggers it.
		if(System.currentTimeMillis() - app.lastPauseTime > 5000 && settings.getBoolean("er_pin_aktivert", false)){
			startActivity(new Intent(Detaljer.this, Passord.class));
		}
	}

	/**
	 * An EditText that draws a light-grey ruled line under every text line, extending down to fill
	 * the visible height.
	 */
	public static class LinedEditText extends EditText{

		private Rect bounds = new Rect();
		private  Paint linePaint = new Paint();

		public LinedEditText(Context c, AttributeSet ats) {
			super(c, ats);

			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(Color.LTGRAY);

		}
		@Override
		protected void onDraw(Canvas canvas) {
			// Shows how many lines fit in the view. For example, an 800 px view with 40 px lines
			// gives 20. A 25-line text raises the count to 25.
			int height = (getHeight() / getLineHeight());
			int count = height;

			// If a count of lines exists, set the count to it, else count stays the number of the lines that the screen can handle.
			if (getLineCount() > height)
				count = getLineCount();

			Rect r = bounds;
			Paint paint = linePaint;
			// getLineBounds fills r with the first line's edges and returns its baseline. Each
			// rule is drawn 3 px below a baseline and then moves down one line height.
			int baseline = getLineBounds(0, r); // Gets bounds for the first line

			// Draws the lines
			for (int i = 0; i < count; i++) {

				canvas.drawLine(r.left, baseline + 3, r.right, baseline + 3, paint);
				baseline += getLineHeight();

			}
			// The superclass draws after the lines so that the text lands on top of them.
			super.onDraw(canvas);
		}
	}
}
