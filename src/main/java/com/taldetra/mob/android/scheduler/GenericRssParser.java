/*
 * SAX handler that turns an RSS feed into a Result holding the channel's title and link and the
 * list of its items. startElement opens the channel or item context and resets the text buffer at
 * each known text element. characters fills the buffer, and endElement copies it into the current
 * item or the channel. If a last known item is set before parsing, the parse aborts with a
 * SAXException when an item with that id ends. Only the items before it in the feed are then kept,
 * and getResult still returns them.
 */
package com.taldetra.mob.android.scheduler;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenericRssParser extends DefaultHandler {
	
	/**
	 * Opening an item clears channelContext and nothing sets it again, so channel fields placed
	 * after the first item are not read.
	 */
	boolean itemContext = false;
	boolean channelContext = false;

	StringBuilder currentValue = new StringBuilder(200);
	
	/**
	 * Each channel start hands this same list to result.items, so items added before an abort stay
	 * reachable through getResult.
	 */
	List<SingleResult> results = new ArrayList<SingleResult>();
	SingleResult currentItem;	
	Result result = new Result();
	
	SingleResult lastResult;
	
	static HashSet<String> textElement = new HashSet<String>();
	static {
		textElement.add("guid");
		textElement.add("title");
		textElement.add("description");
		textElement.add("link");
		textElement.add("pubDate");
	}
	
	/**
	 * Static and shared by every parser, and each constructor sets it to GMT. It expects English
	 * day and month names.
	 */
	public final static SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

	public GenericRssParser(){
		httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside both contexts is dropped.
		if (itemContext || channelContext){			
			for (int i=start; i<start+length; i++){
				currentValue.append(ch[i]);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (itemContext) {
			if (localName.equals("guid")) {
				currentItem.id = currentValue.toString().trim();
			} else if (localName.equals("title")) {				
				currentItem.title = currentValue.toString();
			} else if (localName.equals("description")){
				currentItem.description = currentValue.toString();
			} else if (localName.equals("link")) {				
				currentItem.link = currentValue.toString();
			} else if (localName.equals("pubDate")) {
				try{
					// A date that does not parse is skipped rather than ending the parse.
					currentItem.pubDate = httpDateFormat.parse(currentValue.toString().trim()).getTime();
				} catch(ParseException e){
				}
			} else if (localName.equals("item")) {
				// With no guid, the id is pubDate followed by link. For example, pubDate 1000 and
				// link "a/b" give "1000a/b", and a missing link adds the text "null".
				if (currentItem.id==null || "".equals(currentItem.id.trim())){
					currentItem.id = currentItem.pubDate + currentItem.link;
				}
				// Runs before the add, so the already known item is never added. Neither is
				// anything after it, because the parse stops.
				stopParsingIfItIsNeeded();								
				Log.d("", "== adding item : "+currentItem.id + "@"+ currentItem.pubDate+" - "+currentItem.link);
				results.add(currentItem);				
				itemContext = false;
			}
		} else if (channelContext) {
			if (localName.equals("title")) {
				result.title = currentValue.toString();
			} else if (localName.equals("link")) {
				// Only the first link seen in the channel is kept.
				if (result.link==null) result.link = currentValue.toString();
			} else if (localName.equals("channel")) {
				channelContext = false;
			}
		}
	}

	public Result getResult(){
		return result;
	}

	public void setLastResult(SingleResult res){
		this.lastResult=res;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// channel is matched ignoring case, the other names exactly. A second channel gets a new
		// Result but keeps appending to the same items list.
		if (localName.equalsIgnoreCase("channel")) {
			result = new Result();
			itemContext = false;
			channelContext = true;
			result.items = results;
		} else if (localName.equals("item")) {
			itemContext = true;
			channelContext = false;
			currentItem = new SingleResult();
		} else if(textElement.contains(localName)){
			currentValue = new StringBuilder();
		}
	}

	// stops parsing once the item already known from the last run is reached
	public void stopParsingIfItIsNeeded() throws SAXException {
		// currentItem.id is never null here, because the item end fills in an id first.
		if (lastResult!=null && currentItem.id.equals(lastResult.id)){
			throw new SAXException("\nFrom now on we already have all the items...");
		}
	}

	/**
	 * One item of the feed. Its id is the guid, or pubDate and link joined when it has none.
	 */
	public static class SingleResult {
		public String id;
		public String title;
		public String description;
		public String link;
		/** Milliseconds since the epoch; 0 when the item has no date that parses. */
		public long pubDate;
	}

	/**
	 * The channel's title and first link, and its items in feed order.
	 */
	public static class Result {
		public String title;
		public String link;
		public List<SingleResult> items;
	}

}
