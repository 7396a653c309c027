/*
 * Adds a single credentials getter to SPCurrencyServerListener, so an implementer also takes all
 * of that listener's server callbacks.
 */
package com.hg.android.cocos2dx.hgutil;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;

/**
 * A listener of SponsorpayCurrencyUpdate: it gives the credentials to ask the currency server with,
 * and gets the server's answers.
 */
public interface SponsorpayCurrencyUpdateListener extends SPCurrencyServerListener {
	String getCredentials();
}
