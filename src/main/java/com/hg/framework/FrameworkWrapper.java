/*
 * Static facade that forwards to the game's Application instance, the hgutil Utility helpers and
 * Android Log, so framework code reaches them in one place. Every property getter passes true as
 * Utility's third argument. getLongProperty parses the string form itself on top of
 * getStringProperty.
 */
package com.hg.framework;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.Utility;

import java.util.HashMap;

/**
 * What the framework's managers and backends need of the running game: its activity, logging, settings
 * read from module properties (the "android." key first), and a few device functions.
 */
public class FrameworkWrapper {

	/**
	 * All four log methods use this one tag, so their messages can be filtered together in logcat.
	 */
	private static final String LOG_TAG = "HGFramework";

	public static Activity getActivity() {
		// The Application instance serves as the Activity, and the managers post backend work to
		// its UI thread through runOnUiThread.
		return Application.getInstance();
	}

	public static DisplayMetrics getDisplayMetrics() {
		return Application.getInstance().getDisplayMetrics();
	}

	public static String getThreadInfo() {
		return Utility.getThreadInfo();
	}

	public static boolean isRunningOnMainThread() {
		return Utility.isRunningOnMainThread();
	}

	public static String getUniqueInstallationID() {
		return Utility.getUuid();
	}

	public static void logDebug(String message) {
		Log.d(LOG_TAG, message);
	}

	public static void logError(String message) {
		Log.e(LOG_TAG, message);
	}

	public static void logWarning(String message) {
		Log.w(LOG_TAG, message);
	}

	public static void logVerbose(String message) {
		Log.v(LOG_TAG, message);
	}

	public static void openURL(String url) {
		// Uri.parse accepts the string without validating it, so a malformed URL only shows up
		// once Utility.openURL tries to open it.
		Utility.openURL(Uri.parse(url));
	}

	/** Opens the given rate URL, or the app's store page when it is null. */
	public static void openRateMe(String url) {
		if (url == null) {
			Utility.openRateMe();
		} else {
			openURL(url);
		}
	}

	public static String getStringProperty(String key, HashMap<String, String> properties, String defaultValue) {
		return Utility.getStringProperty(key, properties, true, defaultValue);
	}

	public static boolean getBooleanProperty(String key, HashMap<String, String> properties, boolean defaultValue) {
		return Utility.getBooleanProperty(key, properties, true, defaultValue);
	}

	public static int getIntegerProperty(String key, HashMap<String, String> properties, int defaultValue) {
		return Utility.getIntegerProperty(key, properties, true, defaultValue);
	}

	public static float getFloatProperty(String key, HashMap<String, String> properties, float defaultValue) {
		return Utility.getFloatProperty(key, properties, true, defaultValue);
	}

	/** Returns defaultValue when the key is absent or its value is not a plain long. */
	public static long getLongProperty(String key, HashMap<String, String> properties, long defaultValue) {
		// Reads the raw string with a null default, so an absent key can be told apart from a
		// present value. For example, "42" gives 42L, while "4.2" falls back to defaultValue.
		String property = getStringProperty(key, properties, null);
		if (property != null) {
			try {
				return Long.parseLong(property);
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}
}
