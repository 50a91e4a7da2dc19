/*
 * Handles connectivity broadcasts by comparing the current network state with the one saved under
 * app_network_state in default shared preferences. A changed state is saved. When the device moves
 * from unknown to any connection, the scheduler is asked to reschedule its network tasks.
 */
package com.taldetra.mob.android.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver 
{    
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
    	Log.i("taldetra-scheduler", "NetworkChangeReceiver -> arrived "+intent.getAction());
    	final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	// The default is unknown, so the first broadcast with a connection after install counts as
    	// coming online.
    	String oldState = settings.getString("app_network_state", "unknown");    	
		String newState = getNetworkState(context);
    	
    	if (!newState.equals(oldState)){
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("app_network_state", newState);
			editor.commit();
			Log.i("taldetra", "Network changed from '"+oldState+"' to '"+newState+"'");
	    	// Only the step out of unknown triggers rescheduling. A switch such as wifi to local
	    	// just updates the stored value.
	    	if (!"unknown".equals(newState) && "unknown".equals(oldState)){
	    		SchedulerManager.getInstance().reScheduleNetworkTasks(context);
	    	}
    	}
    }
       
    /**
     * 
     * @param context
     * @return unknown, wifi, local, roaming, local_4g, roaming_4g 
     */
    public static String getNetworkState(Context context){
        try {
        	// Checks Wi-Fi first, then mobile, then WiMAX, and the first connected one decides the
        	// result. Any exception along the way ends in unknown.
        	final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);        		   
    		if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
    			return "wifi";
    		} else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
    			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isRoaming())
    				return "roaming";
    			else
    				return "local";
    	    } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnected()) {
    			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isRoaming())
    				return "roaming_4g";
    			else
    				return "local_4g";
    	    } else {
    	    	return "unknown";
    	    }
    	}catch (Exception e){
    		Log.e("taldetra", "getNetworkState error ", e);
    	}
    	return "unknown";        	
    }    
}
