/*
 * Two getters supply the identity for a coin query, and onReceivedCurrency takes the resulting
 * amount as an int.
 */
package com.hg.framework;

/**
 * A backend whose coins SupersonicManager asks the coin server for.
 */
public interface SupersonicCurrencyUpdateListener {
	String getUserIdentifier();

	String getApplicationName();

	void onReceivedCurrency(int currency);
}
