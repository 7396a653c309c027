// Stand-in for the Play billing client library's connection listener (see BillingStandIn).
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(int responseCode);

	void onBillingServiceDisconnected();
}
