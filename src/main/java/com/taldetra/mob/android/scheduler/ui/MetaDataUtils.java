/*
 * Inspects the running app's own package through PackageManager to confirm that its manifest
 * declares the scheduler receiver, the scheduler service, three permissions and a given activity.
 * When a check fails, it logs a message listing what to add. Each check asks only for the package
 * info section it needs and scans that array once. The remaining methods read typed values from
 * the application-level meta-data bundle and fall back to a caller default when a key is absent.
 */
package com.taldetra.mob.android.scheduler.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

public class MetaDataUtils {

    /**
     * PackageManager reports fully qualified component class names, so these constants must match
     * the package and class exactly.
     */
    final static String STR_SCHEDULER_SERV = "com.taldetra.mob.android.scheduler.ScheduledService";
    final static String STR_SCHEDULER_RECEIVER = "com.taldetra.mob.android.scheduler.SchedulerReceiver";

    /**
     * Passes when the receiver list contains the scheduler receiver. Because the loop stops at the
     * first match, cont ends as 0 or 1, and an app with no receivers leaves it at 0.
     */
    public static boolean checkSchedulerReceivers(Context context){
    	int cont = 0;	
    	boolean ok = false;
    	boolean result = true;

    	PackageManager pm = context.getPackageManager();

    	try {
    		PackageInfo pi;
    		try { 
    			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
    		} catch (NameNotFoundException e) {
    			Log.e("scheduler", e.getMessage(), e);
    			pi = null;
    		}

    		ActivityInfo[] activities = pi.receivers;
    		for(int i=0; activities != null && i < activities.length; i++){
    			if (STR_SCHEDULER_RECEIVER.equals(activities[i].name)){
    				cont++;
    			}

    			// After the first match, the flags are set and the break below ends the scan, so
    			// later entries are never examined.
    			if (cont == 1){
    				result = true;
    				ok = true;
    			}

    			if (ok) break;
    		}

    		// Reached with cont 0 when nothing matched, which replaces the initial true with false
    		// after logging the required receiver.
    		if (cont != 1){
    			Log.e("Manifest - Error", "You need to include the following receiver in the manifest.xml:" +
    					"\n\n" +
    					"\t"+STR_SCHEDULER_RECEIVER+"\n");
    			result = false;
    		}

    	} catch (Exception e) {
    		Log.e("scheduler", e.getMessage(), e);
    	}

    	return result;
    }

    /**
     * Runs the same scan as the receiver check, over services fetched with GET_SERVICES. Here
     * result starts false, so only a match can set it.
     */
    public static boolean checkSchedulerServices(Context context){
    	int cont = 0;	
    	boolean ok = false;
    	boolean result = false;

    	PackageManager pm = context.getPackageManager();

    	PackageInfo pi;
    	try {
    		pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
    	} catch (NameNotFoundException e) {
    		pi = null;
    	}

    	ServiceInfo[] services = pi.services;
    	for(int i=0; services != null && i < services.length; i++){
    		if (STR_SCHEDULER_SERV.equals(services[i].name)){
    			cont++;
    		}

    		if (cont == 1){
    			result = true;
    			ok = true;
    		}

    		if (ok) break;
    	}

    	if (cont != 1){
    		Log.e("Manifest - Error", "You need to include the following services in the manifest.xml:" +
    				"\n\n" +
    				"\t"+STR_SCHEDULER_SERV+"\n");
    		result = false;
    	}

    	return result;
    }

    /**
     * Counts entries equal to any of the three permissions and needs cont to reach 3. Requesting
     * WAKE_LOCK, VIBRATE and ACCESS_NETWORK_STATE gives 3 and stops the loop, while only two of
     * them leaves cont at 2 and logs the full list. A permission listed twice counts twice.
     */
    public static boolean checkSchedulerPermission(Context context){
    	int cont = 0;	
    	boolean ok = false;
    	boolean result = false;

    	PackageManager pm = context.getPackageManager();

    	PackageInfo pi;
    	try {
    		pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
    	} catch (NameNotFoundException e) {
    		pi = null;
    	}

    	String[] permissions = pi.requestedPermissions;
    	for(int i=0; permissions != null && i < permissions.length; i++){
    		if (android.Manifest.permission.WAKE_LOCK.equals(permissions[i]) || 
    				android.Manifest.permission.VIBRATE.equals(permissions[i]) || 
    				android.Manifest.permission.ACCESS_NETWORK_STATE.equals(permissions[i])){
    			cont++;
    		}

    		if (cont == 3){
    			result = true;
    			ok = true;
    		}

    		if (ok) break;
    	}

    	if (cont != 3){
    		Log.e("Manifest - Permissions Error", "You need to include the following permissions in the manifest.xml:" +
    				"\n\n" +
    				"\t"+android.Manifest.permission.WAKE_LOCK+"\n" +
    				"\t"+android.Manifest.permission.VIBRATE+"\n" +
    				"\t"+android.Manifest.permission.ACCESS_NETWORK_STATE+"\n");
    		result = false;
    	}

    	return result;
    }

    /**
     * activity must be a non-null, fully qualified class name, since equals is called on it. The
     * method returns true at the first match, and absence is only logged at info level.
     */
    public static boolean checkSchedulerActivity(Context context, String activity){
    	int cont = 0;
    	boolean result = false;

    	PackageManager pm = context.getPackageManager();
    	
    	PackageInfo pi = null;
    	try {
    		pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
    	} catch (NameNotFoundException e) {
    	}
    	

    	ActivityInfo[] activities = pi.activities;
    	for(int i=0; activities != null && i < activities.length; i++){
    		if (activity.equals(activities[i].name)){
    			cont++;
    		}

    		if (cont == 1) return true;
    	}

    	if (cont != 1){
    		Log.i("Manifest - Info", "You will not save the notification history" +"\n");
    		result = false;
    	}

    	return result;
    }
    
    /**
     * The cast runs outside getValue's catch, so a non-string meta-data value under key throws
     * ClassCastException to the caller.
     */
    public static String getString(Context context, String key, String defaultValue) {
		String value = (String)getValue(context, key);
		if (value==null)
			return defaultValue;
		else
			return value;
	}

	/**
	 * Unboxes a stored Boolean or boxes defaultValue when the key is missing, so the result is
	 * never null.
	 */
	public static Boolean getBoolean(Context context, String key, boolean defaultValue) {
		Boolean value=(Boolean)getValue(context, key);
		if (value==null)
			return defaultValue;
		else
			return value.booleanValue();
	}


	/**
	 * Reads the meta-data bundle afresh on every call. Any failure is logged and yields null,
	 * which callers treat the same as a missing key.
	 */
	private static Object getValue(Context context, String key) {
		Object value=null;
    	try {
			ApplicationInfo ai=context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);			
			Bundle aid = ai.metaData;		    			    	
			if (aid!=null) {
				value=aid.get(key);
			}				    			    	
		} catch (Throwable e) {
			Log.i("","readKey",e);
		}
		return value;
	}
}
