// Stand-in for the Supersonic ads SDK 5.x rewarded video listener (see com.supersonicads.sdk.SSAFactory).
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener {
	void onRVInitSuccess(AdUnitsReady adUnitsReady);
	void onRVInitFail(String description);
	void onRVAdCredited(int credits);
	void onRVNoMoreOffers();
	void onRVAdClosed();
	void onRVGeneric(String eventType, String eventData);
}
