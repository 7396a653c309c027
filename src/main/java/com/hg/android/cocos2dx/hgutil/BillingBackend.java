/*
 * Declares the billing requests; every call but init also takes the module identifier, which the
 * Google Play backend hands back with each fireOn... result.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A billing backend, made by BillingManager from its class name with the no-argument constructor.
 * Results go back through BillingManager's fireOn... methods.
 */
public interface BillingBackend {
	void init(String moduleIdentifier, HashMap<String, String> backendData);
	void dispose(String moduleIdentifier);
	void isBillingSupported(String moduleIdentifier);
	void requestItemInformation(String moduleIdentifier);
	void requestPurchase(String moduleIdentifier, String item);
	void requestRestoreTransactions(String moduleIdentifier);
}
