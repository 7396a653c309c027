// Stand-in for the AdColony 2.x SDK's rewarded (V4VC) video ad (see AdColony): it pays AdColony.rewardAmount. The
// stand-in shows no confirmation or results dialog.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
	public AdColonyV4VCAd(String zoneId) {
		super(zoneId);
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public AdColonyV4VCAd withConfirmationDialog() {
		return this;
	}

	public AdColonyV4VCAd withResultsDialog() {
		return this;
	}

	public int getRewardAmount() {
		return AdColony.rewardAmount;
	}
}
