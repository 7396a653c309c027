// Stand-in for the Chartboost 5.x SDK's logging levels (see Chartboost).
package com.chartboost.sdk.Libraries;

public final class CBLogging {
	private CBLogging() {}

	/**
	 * The SDK's ALL level is missing here.
	 */
	public enum Level {
		NONE,
		INTEGRATION,
	}
}
