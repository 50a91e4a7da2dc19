/*
 * Resolves the launcher activity's class from the package manager's launch intent and builds it
 * with that intent. It then types and adds each entry, lets queued main-thread work run, and walks
 * the window's view tree, printing visible texts and every adapter row.
 */
package no.cyvetia.grattitude;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: Robolectric launches the manifest's launcher activity as Android
 * would (creating the manifest's application first), and this prints what its screen shows. Each
 * -Dtype=... text is typed into the entry field and added with the Add button first. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() carries the activity through create, start and resume, so views and adapters
		// exist before they are used.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		String typed = System.getProperty("type");
		if (typed != null && !typed.isEmpty()) {
			// Split on "|", so -Dtype=a|b adds "a" and then "b"; an absent or empty property types
			// nothing.
			for (String text : typed.split("\\|")) {
				((TextView) activity.findViewById(R.id.editText1)).setText(text);
				activity.findViewById(R.id.button1).performClick();
			}
		}
		// Runs what the clicks posted to the main thread, such as list refreshes, before the
		// screen is read.
		ShadowLooper.idleMainLooper();

		StringBuilder out = new StringBuilder("\n== " + launcher.getSimpleName() + " ==\n");
		describe(activity.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void describe(View view, StringBuilder out) {
		// A hidden or gone view is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			// Only the view with id liste is labelled List; any other AdapterView is labelled
			// Navigation.
			String kind = view.getId() == R.id.liste ? "List" : "Navigation";
			out.append(kind).append(" (").append(adapter == null ? 0 : adapter.getCount()).append(" items):\n");
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Each row is built anew by the adapter with no view to reuse, so all rows print,
				// not only those on screen.
				out.append("  - ").append(rowText(adapter.getView(i, null, (ViewGroup) view))).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Reached only by a non-empty TextView outside any AdapterView, buttons included; the
			// one with id empty is shown as the empty-list text.
			out.append(view.getId() == R.id.empty ? "Empty list: " : "Text: ")
					.append(((TextView) view).getText()).append('\n');
		}
	}

	/**
	 * Joins the non-empty texts of a row's views depth first with " | ": a row holding TextViews
	 * "a" and "b" gives "a | b". Visibility is not checked here.
	 */
	private static String rowText(View row) {
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				String part = rowText(((ViewGroup) row).getChildAt(i));
				if (!part.isEmpty()) {
					text.append(text.length() > 0 ? " | " : "").append(part);
				}
			}
		}
		return text.toString();
	}
}
