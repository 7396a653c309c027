/*
 * Hides which of the two AdColony ad classes is behind an ad. isReady and show go straight to the
 * SDK object, and the reward is captured when the ad is constructed.
 */
package com.hg.framework;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyVideoAd;

/**
 * One AdColony ad of a zone: a V4VC (rewarded) video when rewarded, a plain video otherwise.
 */
public class InterstitialAd {

	private final AdColonyAd mAd;
	private final int mRewardAmount;

	public InterstitialAd(boolean rewarded, String zoneId, AdColonyAdListener listener) {
		if (rewarded) {
			AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId).withListener(listener);
			// The reward amount is read only once here, and getRewardAmount returns this stored
			// value rather than asking the SDK again.
			mRewardAmount = ad.getRewardAmount();
			mAd = ad;
		} else {
			mAd = new AdColonyVideoAd(zoneId).withListener(listener);
			mRewardAmount = 0;
		}
	}

	public boolean isReady() {
		return mAd.isReady();
	}

	public void show() {
		mAd.show();
	}

	/** The reward a rewarded video pays, 0 for a plain one. */
	public int getRewardAmount() {
		return mRewardAmount;
	}
}
