// Stand-in for Google Analytics v4's tracker (see GoogleAnalytics): it keeps each hit it is sent, with its
// tracking id and the screen name set at the time, instead of sending it. Not part of the SDK's API: hits().
package com.google.android.gms.analytics;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;
	private boolean autoActivityTracking;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public synchronized void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void enableAutoActivityTracking(boolean enabled) {
		autoActivityTracking = enabled;
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("trackingId", trackingId);
		if (screenName != null) hit.put("screenName", screenName);
		hits.add(hit);
	}

	synchronized void activityStarted(Activity activity) {
		if (!autoActivityTracking) return;
		String previous = screenName;
		screenName = activity.getClass().getName();
		send(new HitBuilders.ScreenViewBuilder().build());
		screenName = previous;
	}

	/** The hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> hits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
