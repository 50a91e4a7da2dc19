/*
 * Picks a daily inspirational text from the inspirations XML resource by matching an element named
 * after today's day of the year. getInspiration builds that key, then readInspiration walks the
 * parser events and returns the text found, substituting a fixed message when nothing matches.
 */
package no.cyvetia.grattitude.util;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.Calendar;

import no.cyvetia.grattitude.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InspirationProvider {

    
    private String inspiration;
    /**
     * Set by getInspiration before each read; readInspiration compares against it and needs it
     * non-null.
     */
    private String dayKey;
    
    Activity activity;
    
    
    public InspirationProvider(Activity context)
    {
        this.activity = context;
    }
    
    
    private String readInspiration(Activity context) throws IOException, XmlPullParserException{
        StringBuffer stringBuffer = new StringBuffer();
        XmlResourceParser parser = context.getResources().getXml(R.xml.inspirations);
        String inspiration = null;
        String openingTag = null;
        
        // Steps off the initial START_DOCUMENT event before the loop reads the current event type.
        parser.next();
        
        int eventType = parser.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            String name=null;

            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    openingTag = name;
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    // Matches on the most recent start tag name, so text inside the element named
                    // by dayKey is the text taken.
                    if (dayKey.equals(openingTag)) {
                        inspiration = parser.getText();   
                    }
                    break;
            }
            
            eventType = parser.next();   
            
            
            
        }
        parser.close();
        
        stringBuffer.append("\n******End document");

        
        try {
            // If no element matched, inspiration is still null and this call throws, routing to
            // the fallback message below.
            inspiration = inspiration.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            inspiration = "Pick out three things in your day that are beautiful. By rewriting it you are actually reliving it and experiencing all the joy from it all over again.";
        }
        
        return inspiration;
    }
    
    public String getInspiration() {
        // DAY_OF_YEAR counts from 1, so the 32nd day of the year gives the key "dag32".
        dayKey = "dag"+Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        
        try {
            inspiration = readInspiration(activity);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return String.valueOf(inspiration);
    }    
}
