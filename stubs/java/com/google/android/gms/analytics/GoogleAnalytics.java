// Stand-in for Google Analytics v4 of Google Play Services (com.google.android.gms.analytics), which no
// registry here serves. One instance per application: it makes the trackers and hears the activity's
// start and stop. Not part of the SDK's API: trackers() and activityReports(), so a run can read them.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private final Context context;
	private final List<Tracker> trackers = new ArrayList<Tracker>();
	private final List<String> activityReports = new ArrayList<String>();
	private final Logger logger = new Logger() {
		public void setLogLevel(int level) {}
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
		Tracker tracker = new Tracker(trackingId);
		trackers.add(tracker);
		return tracker;
	}

	/** The stand-in reports only the starts and stops it is given through reportActivityStart/Stop. */
	public void enableAutoActivityReports(android.app.Application application) {}

	/** Records the start; each tracker with auto activity tracking sends a screen view named after the activity. */
	public synchronized void reportActivityStart(Activity activity) {
		activityReports.add("start " + activity.getClass().getName());
		for (Tracker tracker : trackers) tracker.activityStarted(activity);
	}

	public synchronized void reportActivityStop(Activity activity) {
		activityReports.add("stop " + activity.getClass().getName());
	}

	/** The trackers made so far, oldest first. */
	public synchronized List<Tracker> trackers() {
		return new ArrayList<Tracker>(trackers);
	}

	/** The activity reports so far, each "start <class>" or "stop <class>". */
	public synchronized List<String> activityReports() {
		return new ArrayList<String>(activityReports);
	}
}
