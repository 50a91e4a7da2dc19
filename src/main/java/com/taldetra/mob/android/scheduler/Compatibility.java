/*
 * Chooses one platform-specific subclass from the running SDK level and keeps it for later calls.
 * The level is read by reflection, so the lookup still works where Build.VERSION.SDK_INT is
 * absent. Callers then use that instance for bitmap options, the WebView app cache, the
 * external-storage flag and a pipe-joined device string.
 */
package com.taldetra.mob.android.scheduler;

import android.graphics.BitmapFactory;
import android.webkit.WebSettings;

import java.lang.reflect.Field;

public abstract class Compatibility {
	
	private static int sdkInt = 0;
	
	/**
	 * Reads SDK_INT by reflection. If that fails, it parses the string field SDK, so "4" gives 4.
	 * If both fail, it returns 3.
	 */
	static public int getPlatformVersion(){
		int sdk = 3;
		try {
			Class<?> versionClass = Class.forName("android.os.Build$VERSION");		
			Field f = versionClass.getField("SDK_INT");
			sdk = f.getInt(f);
		} catch (Exception e) {
			try {
				Class<?> versionClass = Class.forName("android.os.Build$VERSION");		
				Field f = versionClass.getField("SDK");
				sdk = Integer.parseInt((String)f.get(f));
			} catch (Exception e2){
				sdk = 3;
			}
		}
		return sdk;
	}
	
	private static Compatibility instance = null;
	
	/**
	 * Levels below 7 get CompatibilityAPI3, level 7 gets CompatibilityAPI7, and 8 or more gets
	 * CompatibilityAPI8. Only the first call reads the level into sdkInt.
	 */
	public static Compatibility getInstance() {
		if (instance==null){
			sdkInt = getPlatformVersion();			
			if (sdkInt<7){				
				instance = new CompatibilityAPI3();
			} else if (sdkInt<8){
				instance = new CompatibilityAPI7();
			} else {
				instance = new CompatibilityAPI8();
			}
			return instance;
		} else{
			return instance;
		}
	}
	
	public abstract void setBitmatOptions(BitmapFactory.Options options);
	
	public int getSdkInt() {
		return sdkInt;
	}
	
	public abstract String getUa();
	
	public abstract void setAppCacheEnabled(WebSettings settings, boolean appCacheEnabled);
	
	public abstract int getFlagExternalStorage();
}
