/*
 * Holds only the enum of interstitial error reasons.
 */
package com.hg.android.cocos2dx.hgutil;

/**
 * Types shared by the InterstitialManager and its backends.
 */
public class InterstitialTypes {
	/**
	 * The ordinal is sent to the native side as the error code, so the order is that of
	 * com.hg.framework.InterstitialManager.InterstitialErrors: NETWORK 0, NO_FILL 1,
	 * INVALID_REQUEST 2, UNKNOWN 3.
	 */
	public static enum InterstitialErrors {
		/**
		 * Inserting or reordering constants shifts every code after them, so this enum and the
		 * native one must change together, with new reasons appended.
		 */
		INTERSTITIAL_ERROR_NETWORK,         // Failed because of network error
		INTERSTITIAL_ERROR_NO_FILL,         // Failed because there where no ads to fill
		INTERSTITIAL_ERROR_INVALID_REQUEST, // Failed because invalid parameters
		INTERSTITIAL_ERROR_UNKNOWN,         // Failed because of unknown errors
	}
}
