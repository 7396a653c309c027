// Stand-in for the Chartboost 5.x SDK's errors (see Chartboost): the impression errors the stand-in answers with.
package com.chartboost.sdk.Model;

public final class CBError {
	private CBError() {}

	public enum CBImpressionError {
		SESSION_NOT_STARTED,
		INVALID_LOCATION,
		NO_AD_FOUND,
	}
}
