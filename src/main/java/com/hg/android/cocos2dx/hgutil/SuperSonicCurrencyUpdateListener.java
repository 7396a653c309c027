/*
 * Two string getters identify whom to query, and one callback receives the reported coin amount as
 * an int.
 */
package com.hg.android.cocos2dx.hgutil;

/**
 * A listener of SuperSonicManager's currency updates: it names the user and application to ask the
 * coin server for, and gets the coins the server reports.
 */
public interface SuperSonicCurrencyUpdateListener {
	String getUserIdentifier();
	String getApplicationName();
	void onReceivedCurrency(int amount);
}
