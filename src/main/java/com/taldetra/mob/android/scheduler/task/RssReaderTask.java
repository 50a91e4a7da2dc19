package com.taldetra.mob.android.scheduler.task;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taldetra.mob.android.scheduler.GenericRssParser;
import com.taldetra.mob.android.scheduler.NotificationMessage;
import com.taldetra.mob.android.scheduler.Task;
import com.taldetra.mob.android.scheduler.TaskResult;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Task for checking new items on a rss feed.
 * 
 *         If new items are found it generates the corresponding notification.
 * 
 */
public class RssReaderTask implements Task {

	protected static final String LOG_TAG = "RssTask";

	// settings
	protected static final String PREFS_KEY_RSS_URL = "rssreader.rssurl";

	public static String getRssUrl(Context cw) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cw);
		// Returns null until setRssUrl stores a value.
		return settings.getString(PREFS_KEY_RSS_URL, null);
	}

	public static void setRssUrl(Context cw, String rssUrl) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cw);
		SharedPreferences.Editor pEdit = settings.edit();
		pEdit.putString(PREFS_KEY_RSS_URL, rssUrl);
		pEdit.commit();
	}

	protected static final String PREFS_KEY_LAST_ITEM = "rssreader.lastitem";

	private String rssUrl = null;

	protected TaskResult res = new TaskResult();

	protected GenericRssParser myXMLHandler = new GenericRssParser();

	protected List<GenericRssParser.SingleResult> parsedResults = new ArrayList<GenericRssParser.SingleResult>();

	private GenericRssParser.SingleResult loadLastResult(SharedPreferences settings) {
		GenericRssParser.SingleResult res = null;

		// load last element id from prefs
		String lastItemId = settings.getString(PREFS_KEY_LAST_ITEM, null);
		if (lastItemId != null) {
			res = new GenericRssParser.SingleResult();
			res.id = lastItemId;
		}
		return res;
	}

	private void saveLastResult(SharedPreferences settings, GenericRssParser.SingleResult lastItem) {
		// save last element id to prefs
		SharedPreferences.Editor pEdit = settings.edit();
		pEdit.putString(PREFS_KEY_LAST_ITEM, lastItem.id);
		pEdit.commit();

	}

	public void createNotificationMessages(ContextWrapper cw) {
		if (parsedResults.size() == 0) {
			Log.i(LOG_TAG, "no new stories");
		} else {
			String channelName = myXMLHandler.getResult().title;
			String channelLink = myXMLHandler.getResult().link;
			// With channel "News" this gives "New stories from News!", and without a channel name
			// "New stories!".
			String title = "New stories" + ((channelName == null) ? "" : (" from " + channelName)) + "!";

			if (parsedResults.size() == 1) {
				GenericRssParser.SingleResult lastResult = parsedResults.get(0);

				NotificationMessage nm = new NotificationMessage(lastResult.title, channelName);
				nm.setStatusBarMessage(title);
				int id = 43242;

				// A single item opens its own link through ACTION_VIEW.
				nm.setNotificationId(id).setIntent(getIntent(lastResult));

				res.addMessage(nm);

			} else {
				// more than one item.
				// let's consider it the last item.
				GenericRssParser.SingleResult lastResult = parsedResults.get(0);

				// With channel "News" and 3 items this gives "News - 3 new".
				String notificationTitle = ((channelName == null) ? "" : (channelName + " - ")) + parsedResults.size() + " new";

				NotificationMessage nm = new NotificationMessage(notificationTitle, lastResult.title);
				nm.setStatusBarMessage(title);

				// Without a non-blank channel link, no click bundle or class is set.
				if ((channelLink != null) && (!"".equals(channelLink.trim()))) {
					nm.setNotificationClickIntentBundle(getBundle(true, channelLink, parsedResults.size()));
					nm.setNotificationClickIntentClass(getIntentClass());
				}

				res.addMessage(nm);
			}
		}
	}

	@Override
	public TaskResult doWork(ContextWrapper cw) {

		try {

			// After a run, parsedResults refers to the handler's own items list, so this clears
			// that list too.
			parsedResults.clear();
			res = new TaskResult();

			// let's get the url?

			rssUrl = getRssUrl(cw);

			// A missing or blank URL ends the run with no network access and no messages.
			if ((rssUrl == null) || ("".equals(rssUrl.trim()))) {
				Log.e(LOG_TAG, "url null!");
				return res;
			}

			Log.i(LOG_TAG, "it seems to work! url[" + rssUrl + "]");

			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler reads localName, which a parser fills in only when it processes
			// namespaces: Android's does by default, other parsers only when asked.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();

			// do not resolve external entities of the remote feed, where the parser supports it
			try {
				// Unsupported features throw SAXNotRecognizedException or
				// SAXNotSupportedException, both of which are SAXExceptions. Parsing then goes
				// ahead with the parser defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				Log.d(LOG_TAG, "external entity features not supported");
			}

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cw);

			// This is null on the first run, before any item id has been stored.
			GenericRssParser.SingleResult lastResult = loadLastResult(settings);

			myXMLHandler.setLastResult(lastResult);

			/* Create a URL object. */
			URL url = new URL(rssUrl);
			Log.d(LOG_TAG, "* " + url.toString());

			/* Apply the handler to the XML-Reader */
			xr.setContentHandler(myXMLHandler);

			/* Parse the xml-data from our URL. */
			InputStream in = url.openStream();
			InputSource is = new InputSource(in);

			try {
				// Items gathered before the interruption stay in the handler result and are still
				// used below.
				xr.parse(is);
			} catch (SAXException e) {
				// just to escape parsing when last found
				Log.i(LOG_TAG, "parsing interrupted");
			} finally {
				in.close();
			}

			// get last item
			// Parsing has finished.

			parsedResults = (myXMLHandler.getResult() != null) ? myXMLHandler.getResult().items : null;

			Log.d(LOG_TAG, "RSS Title[" + myXMLHandler.getResult().title + "] RSS Link[" + myXMLHandler.getResult().link + "]");

			if (parsedResults != null && parsedResults.size() > 0) {
				// Item 0 is taken as the newest. Its id is what loadLastResult passes to the
				// handler on the next run.
				saveLastResult(settings, parsedResults.get(0));
			}

			createNotificationMessages(cw);

		} catch (Exception e) {
			// Appending "" yields the text "null" when getMessage() returns null.
			Log.e(LOG_TAG, e.getMessage() + "");
		}

		return res;
	}

	public Bundle getBundle(boolean isFromNotification, String url, int count) {
		Bundle b = new Bundle();

		b.putString("url", url);
		b.putInt("resultsCount", count);
		b.putBoolean("isFromNotification", isFromNotification);
		b.putBoolean("openBrowser", true);

		return b;
	}

	@Override
	public String getId() {
		return "rss-reader";
	}

	public Intent getIntent(GenericRssParser.SingleResult result) {

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(result.link));

		return i;
	}

	/**
	 * Returns null in this class.
	 */
	public Class getIntentClass() {
		return null;
	}

	@Override
	public String getTitle() {
		return "Rss Reader";
	}

}
