// Stand-in for the Chartboost 5.x SDK (com.chartboost.sdk), which no registry here serves: only the members the
// project calls. It answers through the ChartboostDelegate, posted to the main looper. startWithAppId starts a
// session when app id and signature are not empty; caching a location then loads an interstitial for it, unless
// a test or the example sets noFill (NO_AD_FOUND); without a session a cache fails with SESSION_NOT_STARTED. A
// shown interstitial is displayed, then dismissed after DISPLAY_MILLIS, or at once by the back key. onDestroy ends
// the session.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;

public class Chartboost {
	/** When set, caches find no ad. */
	public static boolean noFill = false;
	/** How long a shown interstitial stays up before it closes by itself. */
	public static final long DISPLAY_MILLIS = 5000;

	private static boolean sessionStarted;
	private static ChartboostDelegate delegate;
	private static boolean autoCacheAds = true;
	private static CBLogging.Level loggingLevel = CBLogging.Level.NONE;
	private static final HashSet<String> cached = new HashSet<String>();
	private static String visibleLocation;
	private static int impressions;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		sessionStarted = appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0;
		log("startWithAppId(" + appId + "): " + (sessionStarted ? "session started" : "missing app id or signature"));
	}

	/** Impressions of the stand-in show in no view, so there is nothing to choose. */
	public static void setImpressionsUseActivities(boolean useActivities) {}

	public static void setAutoCacheAds(boolean autoCache) {
		autoCacheAds = autoCache;
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		loggingLevel = level;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	/**
	 * These lifecycle calls do nothing here, while the SDK needs them forwarded from the host
	 * activity.
	 */
	public static void onCreate(Activity activity) {}

	public static void onStart(Activity activity) {}

	public static void onResume(Activity activity) {}

	public static void onPause(Activity activity) {}

	public static void onStop(Activity activity) {}

	public static void onDestroy(Activity activity) {
		log("onDestroy: session ended");
		sessionStarted = false;
		cached.clear();
		visibleLocation = null;
		delegate = null;
	}

	/** Closes a visible interstitial; false when none is visible. */
	public static boolean onBackPressed() {
		if (visibleLocation == null) return false;
		dismiss(visibleLocation);
		return true;
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void cacheInterstitial(final String location) {
		final CBError.CBImpressionError error = !sessionStarted ? CBError.CBImpressionError.SESSION_NOT_STARTED
				: location == null || location.length() == 0 ? CBError.CBImpressionError.INVALID_LOCATION
				: noFill ? CBError.CBImpressionError.NO_AD_FOUND : null;
		post(new Runnable() {
			public void run() {
				log("cacheInterstitial(" + location + "): " + (error != null ? error.name() : "cached"));
				if (error == null) cached.add(location);
				if (delegate == null) return;
				if (error == null) delegate.didCacheInterstitial(location);
				else delegate.didFailToLoadInterstitial(location, error);
			}
		});
	}

	public static void showInterstitial(final String location) {
		if (!cached.remove(location)) {
			post(new Runnable() {
				public void run() {
					if (delegate != null) delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				}
			});
			return;
		}
		visibleLocation = location;
		final int impression = ++impressions;
		post(new Runnable() {
			public void run() {
				if (delegate != null) delegate.didDisplayInterstitial(location);
			}
		});
		// The SDK leaves an interstitial up until the user closes it; here a timer closes it.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (impression == impressions && location.equals(visibleLocation)) dismiss(location);
			}
		}, DISPLAY_MILLIS);
	}

	private static void dismiss(final String location) {
		visibleLocation = null;
		post(new Runnable() {
			public void run() {
				if (delegate != null) delegate.didDismissInterstitial(location);
				if (autoCacheAds && sessionStarted) cacheInterstitial(location);
			}
		});
	}

	private static void log(String message) {
		if (loggingLevel != CBLogging.Level.NONE) Log.i("Chartboost", message);
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
