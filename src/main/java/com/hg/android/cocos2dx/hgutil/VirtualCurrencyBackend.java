/*
 * Defines a currency backend's lifecycle and two request triggers: init gets the module identifier
 * and its configuration map, then dispose ends it.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A backend of the VirtualCurrencyManager. It is made by class name with a no-argument constructor;
 * its events go to native code through the VirtualCurrencyManager's fireOn... methods.
 */
public interface VirtualCurrencyBackend {
	/**
	 * The manager calls this right after it stores the backend under moduleIdentifier.
	 */
	void init(String moduleIdentifier, HashMap<String, String> backendData);
	void dispose();
	void requestOffers();
	void requestCurrencyUpdate();
}
