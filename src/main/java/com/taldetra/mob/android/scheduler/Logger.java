/*
 * Keeps a tab-separated run log in the app's private files, one line per run: name, start, end,
 * duration, status and count. log appends a line. Before that, it wipes the file if the creation
 * time saved in default shared preferences is more than two weeks old. deleteLog rewrites the file
 * with a single reset line and stores a new creation time. loadLog reads the lines back newest
 * first.
 */
package com.taldetra.mob.android.scheduler;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class Logger {

	private static final String TALDETRA_SCHEDULER_CREATED_KEY = "taldetra-scheduler.created";
	
	static final String LOG_FILENAME = "taldetra-scheduler.log";
	/**
	 * 14 × 24 × 3600 × 1000 = 1,209,600,000 ms, which still fits in an int, so the int arithmetic
	 * does not overflow.
	 */
	static final long AUTO_DELETE_TIME = 14 * 24 * 3600 * 1000; // 2 weeks
	static DateFormat df = new SimpleDateFormat();

	
	public static void deleteLog(Context context) {
		long start = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder("Log Reset"); 
		// The reset line has the same six fields, with zeros for duration, status and count, so
		// loadLog reads it back as an entry.
		sb.append("\t").append(start).append("\t").append(start).append("\t"+0+"\t"+0 + "\t" + 0 + "\n");
		try {
			// Without MODE_APPEND the file is truncated before the write.
			FileOutputStream fos = context.openFileOutput(Logger.LOG_FILENAME, Context.MODE_PRIVATE);
			fos.write(sb.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			Log.e("taldetra-scheduler", "Error writing to log file ["+Logger.LOG_FILENAME+"]", e);
		}
		// The saved time restarts the two-week count that log checks.
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
		settings.putLong(TALDETRA_SCHEDULER_CREATED_KEY, System.currentTimeMillis());
		settings.commit();	
	}
	
	public static List<Entry> loadLog(Context context) {
		List<Entry> entries = new LinkedList<Entry>();
		try {
			FileInputStream fis = context.openFileInput(LOG_FILENAME);			 
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			String line;
			while ((line = in.readLine()) != null) {
			    String[] tokens = line.split("\t");
			    // Lines with fewer than six fields are skipped. A non-numeric field throws
			    // NumberFormatException, which these catches do not handle.
			    if (tokens.length < 6) {
			    	continue;
			    }
			    Entry entry = new Entry();			    
			    entry.taskName = tokens[0];
			    entry.start = Long.parseLong(tokens[1]);
			    entry.end = Long.parseLong(tokens[2]);
			    entry.duration = Long.parseLong(tokens[3]);
			    entry.status = Integer.parseInt(tokens[4]);			    
			    entry.num = Integer.parseInt(tokens[5]);
			    // Inserting at the head reverses the file order so the newest line comes first; on
			    // a LinkedList each insert is constant time.
			    entries.add(0, entry);				
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 	
		return entries;		
	}	
	
	public static void log(Context context, Task task, long start, long end, TaskResult tr){
		// The count logged is the number of messages in the task result.
		log(context, task.getId(), start, end, tr.status, tr.messages.size());		
	}
	
	public static void log(Context context, String operationCode, long start, long end, int status, int num){
		//try to reset log		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);		
		// With no stored time, created is 0, so the very first call wipes the file and starts the
		// clock.
		long created = settings.getLong(TALDETRA_SCHEDULER_CREATED_KEY, 0);				
		long now = System.currentTimeMillis();
		if (now - created > AUTO_DELETE_TIME){
			deleteLog(context);
		}
				
		Log.d("scheduler-log", operationCode+" took ["+(end-start)+"] notif="+num+" status="+status);
		StringBuilder sb = new StringBuilder(operationCode); 
		// For example, start 1000, end 1500, status 1 and count 2 give the name, then 1000, 1500,
		// 500, 1 and 2, all split by tabs.
		sb.append("\t").append(start).append("\t").append(end).append("\t"+(end-start)+"\t"+status + "\t" + num + "\n");
		try {
			// If the write fails, the error is logged and this run is not recorded.
			FileOutputStream fos = context.openFileOutput(Logger.LOG_FILENAME, Context.MODE_PRIVATE | Context.MODE_APPEND);
			fos.write(sb.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			Log.e("taldetra-scheduler", "Error writing to log file ["+Logger.LOG_FILENAME+"]", e);
		}		
	}

	/**
	 * One line of the log: what ran, when it started and ended, how long it took, its status and
	 * the number of notifications it gave.
	 */
	public static class Entry {
		public String taskName;
		public long start;
		public long end;
		public long duration;
		public int status;
		public int num;
	}
}
