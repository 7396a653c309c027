// Stand-in for Google Analytics v4's logger (see GoogleAnalytics): the stand-in logs nothing, at any level.
package com.google.android.gms.analytics;

public interface Logger {
	void setLogLevel(int level);

	public static class LogLevel {
		public static final int VERBOSE = 0;
	}
}
