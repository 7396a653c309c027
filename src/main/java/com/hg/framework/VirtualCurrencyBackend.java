/*
 * Both request methods return nothing, and the manager posts every call to the UI thread.
 */
package com.hg.framework;

/**
 * A virtual currency (offer wall) backend as VirtualCurrencyManager drives it; results go back
 * through the manager's fireOn… callbacks.
 */
public interface VirtualCurrencyBackend {
	void init();

	void dispose();

	void requestOffers();

	void requestCurrencyUpdate();
}
