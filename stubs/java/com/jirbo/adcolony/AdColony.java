// Stand-in for the AdColony 2.x SDK (com.jirbo.adcolony), which no registry here serves: only the members the
// project calls. configure() sets up the zones; each zone's status is posted to the main looper through the
// AdColonyAdAvailabilityListeners: with an empty app id or zone id the zone is invalid and has no ads; otherwise
// it is active and has ads, unless a test or the example sets noFill. A shown video starts, pays its V4VC reward
// (rewardAmount of rewardName, failed when rewardFails is set) to the AdColonyV4VCListeners when it is a V4VC ad,
// then finishes.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

public class AdColony {
	/** When set, active zones have no ads. */
	public static boolean noFill = false;
	/** The reward a V4VC video pays. */
	public static int rewardAmount = 10;
	public static String rewardName = "Coins";
	/** When set, a V4VC video's reward fails (as when its daily cap is reached). */
	public static boolean rewardFails = false;

	private static final HashMap<String, String> zoneStatus = new HashMap<String, String>();
	private static final ArrayList<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static final ArrayList<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		// activity and clientOptions are ignored, though the real SDK reads settings such as the
		// store and app version from clientOptions.
		final boolean validApp = appId != null && appId.length() > 0;
		for (final String zoneId : zoneIds) {
			zoneStatus.put(zoneId, "loading");
			post(new Runnable() {
				public void run() {
					zoneStatus.put(zoneId, validApp && zoneId != null && zoneId.length() > 0 ? "active" : "invalid");
					boolean available = hasAds(zoneId);
					for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners)) {
						listener.onAdColonyAdAvailabilityChange(available, zoneId);
					}
				}
			});
		}
	}

	/** "unknown" for a zone never configured, "loading" until configured, then "active" or "invalid". */
	public static String statusForZone(String zoneId) {
		String status = zoneStatus.get(zoneId);
		return status != null ? status : "unknown";
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		if (!availabilityListeners.contains(listener)) availabilityListeners.add(listener);
	}

	public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.remove(listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		if (!v4vcListeners.contains(listener)) v4vcListeners.add(listener);
	}

	public static void removeV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.remove(listener);
	}

	/** The stand-in plays no video, so there is nothing to pause or resume. */
	public static void resume(Activity activity) {}

	public static void pause() {}

	static boolean hasAds(String zoneId) {
		return "active".equals(zoneStatus.get(zoneId)) && !noFill;
	}

	/** Plays the ad: it starts, pays a V4VC ad's reward, then finishes; an ad that can't play only finishes. */
	static void play(final AdColonyAd ad, final boolean ready, final boolean rewarded) {
		post(new Runnable() {
			public void run() {
				if (ready && ad.listener != null) ad.listener.onAdColonyAdStarted(ad);
				if (ready && rewarded) {
					AdColonyV4VCReward reward = new AdColonyV4VCReward(!rewardFails, rewardName, rewardAmount);
					for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(v4vcListeners)) {
						listener.onAdColonyV4VCReward(reward);
					}
				}
				if (ad.listener != null) ad.listener.onAdColonyAdAttemptFinished(ad);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
