// Stand-in for the Google Mobile Ads SDK's publisher (DFP) interstitial: an InterstitialAd loaded with a
// publisher request (see ads.AdStandIn).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {
	public PublisherInterstitialAd(Context context) {
		super(context);
	}

	public void loadAd(PublisherAdRequest request) {
		loadAd(new AdRequest.Builder().build());
	}
}
