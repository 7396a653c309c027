// Stand-in for the Play billing client library's consume listener (see BillingStandIn).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(int responseCode, String purchaseToken);
}
