// Stand-in for the Supersonic ads SDK 5.x offer wall listener (see com.supersonicads.sdk.SSAFactory).
package com.supersonicads.sdk.listeners;

public interface OnOfferWallListener {
	void onOWShowSuccess();
	void onOWShowFail(String description);
	boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
	void onGetOWCreditsFailed(String message);
	void onOWAdClosed();
	void onOWGeneric(String eventType, String eventData);
}
