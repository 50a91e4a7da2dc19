/*
 * Used at SDK level 8 and above. It keeps the API 7 bitmap and app-cache behaviour and returns the
 * real external-storage flag.
 */
package com.taldetra.mob.android.scheduler;

import android.content.pm.ApplicationInfo;
import android.os.Build;

public class CompatibilityAPI8 extends CompatibilityAPI7 {
		
	public int getFlagExternalStorage(){
		return ApplicationInfo.FLAG_EXTERNAL_STORAGE; //API 8
	}
	
	public String getUa() {
		return Build.MANUFACTURER+"|"+Build.MODEL+"|"+Build.DEVICE+"|"+Build.PRODUCT+"|"+Build.BRAND+"|"+Build.VERSION.SDK;
	}
	
}
