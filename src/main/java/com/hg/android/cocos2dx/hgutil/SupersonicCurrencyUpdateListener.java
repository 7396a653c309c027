package com.hg.android.cocos2dx.hgutil;

/**
 * A listener of SupersonicCurrencyUpdate: it names the user and application to ask the coin server
 * for, and gets the coins the server reports.
 */
public interface SupersonicCurrencyUpdateListener {
	String getUserIdentifier();
	String getApplicationName();
	void onReceivedCurrency(int amount);
}
