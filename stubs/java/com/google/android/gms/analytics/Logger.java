// Stand-in for Google Analytics v4's logger (see GoogleAnalytics): at VERBOSE a tracker logs each hit it sends.
package com.google.android.gms.analytics;

public interface Logger {
	void setLogLevel(int level);

	int getLogLevel();

	public static class LogLevel {
		public static final int VERBOSE = 0;
		public static final int WARNING = 2;
	}
}
