// Stand-in for Google Analytics v4 of Google Play Services (com.google.android.gms.analytics), which no
// registry here serves. One instance per application: it makes the trackers. Not part of the SDK's API:
// trackers(), so a run can read them.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Context context;
	private final List<Tracker> trackers = new ArrayList<Tracker>();
	private final Logger logger = new Logger() {
		private int level = Logger.LogLevel.WARNING;

		public void setLogLevel(int level) {
			this.level = level;
		}

		public int getLogLevel() {
			return level;
		}
	};

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) instance = new GoogleAnalytics(application);
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public synchronized Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker(trackingId, logger);
		trackers.add(tracker);
		return tracker;
	}

	/** The trackers made so far, oldest first. */
	public synchronized List<Tracker> trackers() {
		return new ArrayList<Tracker>(trackers);
	}
}
