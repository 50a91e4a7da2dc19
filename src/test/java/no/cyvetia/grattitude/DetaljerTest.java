/*
 * Drives the entry detail screen, Detaljer, under Robolectric against rows written through the
 * content provider. Each test opens the screen for one row, acts through menu items, dialogs or
 * clicks, and then reads the row back to check the text, both date columns and the status flag.
 * The tests also cover opening a picture in ViewPicture and the two ways of sharing an entry. The
 * row helpers come from MainActivityTest.
 */
package no.cyvetia.grattitude;

import static no.cyvetia.grattitude.MainActivityTest.insert;
import static no.cyvetia.grattitude.MainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.FacebookException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DetaljerTest {

	/**
	 * The row id travels as a String extra; setup() runs the activity through create, start and
	 * resume, so its views and menu exist before the test uses them.
	 */
	private static Detaljer open(long id, String mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detaljer.class)
				.putExtra("id", String.valueOf(id)).putExtra("mode", mode);
		return Robolectric.buildActivity(Detaljer.class, intent).setup().get();
	}

	/**
	 * Gives the row status 1 plus a server id; an edit on such a row is expected to set status 3,
	 * while a status-2 row without a server id keeps status 2.
	 */
	private static long syncedEntry(String title) {
		long id = insert(title, "2014/05/13", 1400000000000L, 1, "0", null);
		ContentValues values = new ContentValues();
		values.put("server_id", "77");
		RuntimeEnvironment.getApplication().getContentResolver().update(GratitudeContentProvider.contentUri, values, "_id=" + id, null);
		return id;
	}

	private static String title(long id) {
		// The cursor from row is already on the row's first result, so the column can be read at
		// once.
		Cursor c = row(id);
		return c.getString(c.getColumnIndex("title"));
	}

	@Test
	public void showsTheTextTheMillisecondDateAndThePictureWhichOpensInViewPicture() throws Exception {
		// The launcher icon is copied into a real file because the entry stores a file path rather
		// than a resource.
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png");
		InputStream png = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_launcher);
		FileOutputStream out = new FileOutputStream(picture);
		byte[] buffer = new byte[4096];
		for (int n; (n = png.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		out.close();
		// The recorddate column holds a millisecond count and millis is -1, so the
		// recorddate_millisec column stays null; the title is still expected as a formatted
		// yyyy/MM/dd date.
		long id = insert("A walk by the sea", "1400000000000", -1, 1, "0", picture.getPath());
		Detaljer detail = open(id, null);

		// The note field shows the title after a leading newline, which editing later strips
		// again.
		assertEquals("\nA walk by the sea", detail.noteField.getText().toString());
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(1400000000000L)),
				detail.getSupportActionBar().getTitle());
		assertFalse(detail.editMode);
		assertNull(detail.actionMode);

		ImageView thumbnail = (ImageView) detail.findViewById(R.id.bilde_detaljer);
		assertTrue(thumbnail.performClick());
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(ViewPicture.class.getName(), view.getComponent().getClassName());
		ViewPicture viewer = Robolectric.buildActivity(ViewPicture.class, view).setup().get();
		ImageView shown = (ImageView) viewer.findViewById(R.id.picture);
		// This runs at most 250 rounds, each a 20 ms sleep plus 250 ms of looper time, and stops
		// once both the viewer and the thumbnail hold a drawable.
		for (int i = 0; i < 250 && (shown.getDrawable() == null || thumbnail.getDrawable() == null); i++) {
			// Picasso's dispatcher gathers its results for a while before it hands them on
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		assertNotNull(shown.getDrawable());
		assertNotNull(thumbnail.getDrawable());
	}

	@Test
	public void editingSavesOnClosingAndCancelRestores() {
		long id = syncedEntry("Coffee");
		Detaljer detail = open(id, null);

		// item1 starts edit mode; finishing the action mode saves the text without its leading
		// newline.
		shadowOf(detail).clickMenuItem(R.id.item1);
		assertTrue(detail.editMode);
		assertNotNull(detail.actionMode);
		detail.noteField.setText("\nCoffee with a friend");
		detail.actionMode.finish();
		assertEquals("Coffee with a friend", title(id));
		assertEquals(3, row(id).getInt(row(id).getColumnIndex("status_flag")));

		shadowOf(detail).clickMenuItem(R.id.item1);
		detail.noteField.setText("\nsomething else");
		// Pressing item1 again inside the action mode cancels, so the field reverts and the stored
		// title keeps the saved edit.
		detail.actionMode.getMenu().performIdentifierAction(R.id.item1, 0);
		assertFalse(detail.editMode);
		assertEquals("\nCoffee with a friend", detail.noteField.getText().toString());
		assertEquals("Coffee with a friend", title(id));
	}

	@Test
	public void editModeFromTheListStartsEditing() {
		long id = insert("Tea", "2020/01/01", 1577836800000L, 2, "0", null);
		Detaljer detail = open(id, "editmode");
		assertTrue(detail.editMode);
		detail.noteField.setText("\nGreen tea");
		detail.actionMode.finish();
		assertEquals("Green tea", title(id));
		// an entry that never reached the server stays new
		assertEquals(2, row(id).getInt(row(id).getColumnIndex("status_flag")));
	}

	@Test
	public void theDatePickerStoresBothDateFormsAndShowsTheDate() {
		long id = syncedEntry("Birthday");
		Detaljer detail = open(id, null);
		shadowOf(detail).clickMenuItem(R.id.item2);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so 1 is February; 2020 is a leap year, so the
		// 29th is valid.
		picker.updateDate(2020, 1, 29);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The dialog's callback is posted to the main looper, so it has to be idled before the row
		// is read.
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = row(id);
		assertEquals("2020/02/29", c.getString(c.getColumnIndex("recorddate")));
		Calendar stored = Calendar.getInstance();
		stored.setTimeInMillis(Long.parseLong(c.getString(c.getColumnIndex("recorddate_millisec"))));
		assertEquals(29, stored.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.FEBRUARY, stored.get(Calendar.MONTH));
		assertEquals(3, c.getInt(c.getColumnIndex("status_flag")));
		assertEquals("2020/02/29", detail.getSupportActionBar().getTitle());
	}

	@Test
	public void deleteMarksTheEntryAndReturnsToTheList() {
		long id = syncedEntry("Gone");
		Detaljer detail = open(id, null);
		shadowOf(detail).clickMenuItem(R.id.item3);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Deleting sets status 4 on the row rather than removing it, which is why the row can
		// still be read.
		assertEquals(4, row(id).getInt(row(id).getColumnIndex("status_flag")));
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	private static void clickButton(Dialog dialog, String text) {
		// Looks up the button by its label among the children of the content view's first child
		// and fails if no such button exists.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void sharesToOtherAppsAndToFacebook() {
		long id = insert("Music", "1400000000000", -1, 1, "0", null);
		Detaljer detail = open(id, null);
		String date = detail.getSupportActionBar().getTitle().toString();

		shadowOf(detail).clickMenuItem(R.id.share_other);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Music\n\nDate: " + date + "\nPosted from: Attitudes of Gratitude journal",
				send.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(detail).clickMenuItem(R.id.facebook);
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(feed.isShowing());
		clickButton(feed, "Share");
		assertEquals("Posted to Facebook success.", ShadowToast.getTextOfLatestToast());

		shadowOf(detail).clickMenuItem(R.id.facebook);
		clickButton(ShadowDialog.getLatestDialog(), "Cancel");
		// The cancel toast shows up only after the main looper is idled, unlike the share toast
		// above.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());

		// Calls the publish listener directly with an exception to reach the error toast without
		// going through the dialog.
		new FacebookPublishListener(detail).onComplete(null, new FacebookException("network"));
		assertEquals("Error posting story", ShadowToast.getTextOfLatestToast());
	}
}
