package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.hg.android.cocos2dx.Application;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Various miscellaneous device functions: setKeepScreenOn, vibrate etc.
 */
public class CCDevicePlatform
{
    /**
     * @return true if this device supports vibration
     */
    @SuppressLint("NewApi")
    public static boolean isVibraSupported() {
        Vibrator v = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator.hasVibrator exists only from API 11. Older devices are assumed to vibrate, and
        // the version check keeps the call off those devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? v.hasVibrator() : true;
    }

    /**
     * Simple vibrate function that requires the VIBRATE permission
     * @param duration in seconds
     */
    public static void vibrate(float duration) {
        Vibrator v = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Converts seconds to milliseconds, truncating: 0.25 s gives 250 ms and 0.0015 s gives 1
        // ms.
        v.vibrate((long) (duration * 1000L));
    }
    
    /**
     * Return the current version number of Application as a string
     * @return Current version number of Application
     */
    public static String getVersionNumber() {
    	// Returned when the package lookup fails.
    	String versionNumber = "1.0.0";        
    	try {
    		// Assumes the cocos2d-x context is an Activity; any other context throws
    		// ClassCastException.
    		Activity activity = (Activity)Cocos2dxActivity.getContext();
    	
    		PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
    		versionNumber = pInfo.versionName;
    	} 
    	catch( PackageManager.NameNotFoundException e ) {}
    	return versionNumber;
    }

    /**
     * Returns the package name
     * @return package name as a string
     */
    public static String getPackageName() {
        return Cocos2dxActivity.getInstance().getPackageName();
    }
    
    /**
     * Returns the name of the device
     * @return device name as a string
     */
    public static String getDeviceName() {
    	return Build.MODEL;
    }
    
    /**
     * Returns the name of the vendor
     * @return vendor name as a string
     */
    public static String getVendorName() {
    	return Build.MANUFACTURER;
    }
    
    public static void openURL(String url){
		// A null url makes Uri.parse throw NullPointerException, which is swallowed, so the call
		// does nothing.
		try{
			Uri uri = Uri.parse(url);
			Utility.openURL(uri);
		}catch (NullPointerException e){}
    }
    
    public static void setKeepScreenOn(boolean value) {
    	Application.getInstance().setKeepScreenOn(value);
    }
    
    public static int getSDKVersion(){
    	return Build.VERSION.SDK_INT;
    }
    
}
