/*
 * isInterstitialReady is the only method that answers directly. requestInterstitial and
 * showInterstitial return nothing, so their outcome has to arrive later.
 */
package com.hg.framework;

/**
 * An interstitial backend as InterstitialManager drives it; results go back through the manager's
 * fireOn… callbacks.
 */
public interface InterstitialBackend {
	void init();

	void dispose();

	boolean isInterstitialReady();

	void requestInterstitial();

	void showInterstitial();
}
