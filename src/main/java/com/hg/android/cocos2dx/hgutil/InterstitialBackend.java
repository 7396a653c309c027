/*
 * Declares setup and teardown and the three ad calls: requesting an interstitial, asking whether
 * one is ready, and showing it.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A backend of the InterstitialManager. It is made by class name with a no-argument constructor;
 * its events go to native code through the InterstitialManager's fireOn... methods.
 */
public interface InterstitialBackend {
	void init(String moduleIdentifier, HashMap<String, String> backendData);
	void dispose();
	void requestInterstitial();
	boolean isInterstitialReady();
	void showInterstitial();
}
