// Stand-in for Google Play Games services (com.google.android.gms.games): status codes of answers.
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;
	/** The quest, milestone or request named does not exist, or is not in a state that allows the call. */
	public static final int STATUS_NOT_AVAILABLE = 8000;

	private GamesStatusCodes() {}
}
