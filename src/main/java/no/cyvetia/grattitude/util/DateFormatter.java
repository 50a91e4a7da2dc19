/*
 * Turns a Date into display text, choosing the pattern from the "dateFormat" string in the app's
 * default shared preferences; formatYearFirst skips the preference and always uses year/month/day.
 */
package no.cyvetia.grattitude.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.Date;

public class DateFormatter {

    public static String formatDate(Context context, Date date) {
        SharedPreferences dateFormatPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference reads as "1", so a fresh install shows year-first dates.
        String dateFormatPref = dateFormatPrefs.getString("dateFormat", "1");
        
        String formattedDateString = "";
        
        if (dateFormatPref.equals("1")) 
        {
            formattedDateString = (String)DateFormat.format("yyyy/MM/dd", date);
        }
        else if (dateFormatPref.equals("2")) 
        {
            formattedDateString = (String)DateFormat.format("MM/dd/yyyy", date);
        }
        else if (dateFormatPref.equals("3")) 
        {
            formattedDateString = (String)DateFormat.format("dd/MM/yyyy", date);
        }
        else if (dateFormatPref.equals("4")) 
        {
            // Settings "4" to "6" append a 12-hour clock with an AM/PM marker, separated from the
            // date by two spaces.
            formattedDateString = (String)DateFormat.format("dd/MM/yyyy  h:mm a", date);
        }
        else if (dateFormatPref.equals("5")) 
        {
            formattedDateString = (String)DateFormat.format("MM/dd/yyyy  h:mm a", date);
        }
        else if (dateFormatPref.equals("6")) 
        {
            formattedDateString = (String)DateFormat.format("yyyy/MM/dd  h:mm a", date);
        }
        else
        {
            // Any unrecognised stored value falls back to day/month/year, the same output as "3".
            formattedDateString = (String)DateFormat.format("dd/MM/yyyy", date);
        }
        return formattedDateString;
    }

    /**
     * Fixed year-first pattern whose zero-padded fields make text order match chronological order.
     */
    public static String formatYearFirst(Date date) {
        String formattedDateString = (String)DateFormat.format("yyyy/MM/dd", date);

        return formattedDateString;
    }
    
    /**
     * Same preference lookup but date only: "1" and "2" keep their order, while every other value,
     * including "5" and "6", yields day/month/year with no time, so the field order can differ
     * from formatDate for the same setting.
     */
    public static String formatDateSimple(Context context, Date date) {
        SharedPreferences dateFormatPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String dateFormatPref = dateFormatPrefs.getString("dateFormat", "1");
        
        String formattedDateString = "";
        
        if (dateFormatPref.equals("1")) 
        {
            formattedDateString = (String)DateFormat.format("yyyy/MM/dd", date);
        }
        else if (dateFormatPref.equals("2")) 
        {
            formattedDateString = (String)DateFormat.format("MM/dd/yyyy", date);
        }
        else
        {
            formattedDateString = (String)DateFormat.format("dd/MM/yyyy", date);
        }
        return formattedDateString;
    }

}
