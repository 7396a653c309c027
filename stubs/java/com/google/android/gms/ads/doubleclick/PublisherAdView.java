// Stand-in for the Google Mobile Ads SDK's publisher (DFP) banner view: an AdView that takes its size
// from setAdSizes and a publisher request (see ads.AdStandIn).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
	public PublisherAdView(Context context) {
		super(context);
	}

	/**
	 * Only the first size counts here, whereas the SDK can serve any of them.
	 */
	public void setAdSizes(AdSize... adSizes) {
		setAdSize(adSizes[0]);
	}

	public void loadAd(PublisherAdRequest request) {
		loadAd(new AdRequest.Builder().build());
	}
}
