// Stand-in for the Google Mobile Ads SDK's interstitial (see AdStandIn): it loads through AdStandIn; a
// shown ad opens, then closes.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * An unset ad unit id fails through the listener here, whereas the SDK throws
	 * IllegalStateException instead.
	 */
	public void loadAd(AdRequest request) {
		loaded = false;
		AdStandIn.load(adUnitId, new AdListener() {
			public void onAdLoaded() {
				loaded = true;
				if (adListener != null) adListener.onAdLoaded();
			}

			public void onAdFailedToLoad(int errorCode) {
				if (adListener != null) adListener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		AdStandIn.post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdOpened();
					adListener.onAdClosed();
				}
			}
		});
	}
}
