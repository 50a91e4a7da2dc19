/*
 * Fallback for SDK levels below 7. It reports no external-storage flag and leaves bitmap options
 * and WebView settings untouched. It fills the first two slots of the six-field device string with
 * "unknown".
 */
package com.taldetra.mob.android.scheduler;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.webkit.WebSettings;

public class CompatibilityAPI3 extends Compatibility {
	
	public int getFlagExternalStorage(){
		return 0;
	}
	
	public String getUa(){
		return "unknown|unknown|"+Build.DEVICE+"|"+Build.PRODUCT+"|"+Build.BRAND+"|"+Build.VERSION.SDK;
	}
	
	@Override
	public void setBitmatOptions(BitmapFactory.Options options) {
		//do nothing
	}
	
	@Override
	public void setAppCacheEnabled(WebSettings settings, boolean appCacheEnabled) {
		//do nothing
	}
}
