// Stand-in for the Google Mobile Ads SDK's banner view (see AdStandIn): a plain view, sized by its layout, that
// loads through AdStandIn; a click opens the ad, leaves the application, and closes the ad on the way back.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF3949AB);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdOpened();
					adListener.onAdLeftApplication();
					adListener.onAdClosed();
				}
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		// The answer goes to the listener set when it arrives, so a listener removed meanwhile hears nothing.
		AdStandIn.load(adUnitId, new AdListener() {
			public void onAdLoaded() {
				if (adListener != null) adListener.onAdLoaded();
			}

			public void onAdFailedToLoad(int errorCode) {
				if (adListener != null) adListener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public void pause() {}

	public void resume() {}

	public void destroy() {
		adListener = null;
	}
}
