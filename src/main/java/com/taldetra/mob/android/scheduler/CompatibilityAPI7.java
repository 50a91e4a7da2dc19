/*
 * Used at SDK level 7. It marks bitmap options purgeable with shareable input, passes the
 * app-cache switch on to WebSettings and reports no external-storage flag.
 */
package com.taldetra.mob.android.scheduler;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.webkit.WebSettings;

public class CompatibilityAPI7 extends Compatibility {
	
	public int getFlagExternalStorage(){
		return 0;
	}
	
	public String getUa(){
		return Build.MANUFACTURER+"|"+Build.MODEL+"|"+Build.DEVICE+"|"+Build.PRODUCT+"|"+Build.BRAND+"|"+Build.VERSION.SDK;
	}
	
	@Override
	public void setBitmatOptions(BitmapFactory.Options options) {
		// A null options object is left alone.
		if(options != null) {
			options.inPurgeable = true;
			options.inInputShareable = true;
		}
	}
	
	@Override
	public void setAppCacheEnabled(WebSettings settings, boolean appCacheEnabled) {
		settings.setAppCacheEnabled(appCacheEnabled);		
	}
	
}
