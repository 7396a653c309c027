/*
 * Wraps either a Google Mobile Ads interstitial or a DFP publisher interstitial behind one small
 * API. The constructor creates exactly one of the two according to useDFP, and each method checks
 * both fields and acts on whichever is non-null, so callers need not know which kind they hold.
 * The usual order is setAdListener, then loadRequest, then isReady polling, then show.
 */
package com.hg.framework;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.Iterator;
import java.util.Set;

public class InterstitialView {

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private PublisherInterstitialAd dfpInterstitialAd;

    /**
     * Kept by reference and iterated on every loadRequest, so it must not be null; an empty set
     * adds no test devices.
     */
    private Set<String> testDevices;

    public InterstitialView(boolean useDFP, String adUnitId,
            Set<String> _testDevices) {
        if (useDFP) {
            this.dfpInterstitialAd = new PublisherInterstitialAd(
                    FrameworkWrapper.getActivity());
            this.dfpInterstitialAd.setAdUnitId(adUnitId);
        } else {
            this.interstitialAd = new com.google.android.gms.ads.InterstitialAd(
                    FrameworkWrapper.getActivity());
            this.interstitialAd.setAdUnitId(adUnitId);
        }

        this.testDevices = _testDevices;
    }

    /**
     * Reports the held ad's loaded state, so it stays false until a loadRequest has completed.
     */
    public boolean isReady() {
        if (this.interstitialAd != null) {
            return this.interstitialAd.isLoaded();
        } else if (this.dfpInterstitialAd != null) {
            return this.dfpInterstitialAd.isLoaded();
        } else {
            return false;
        }
    }

    /**
     * Builds a fresh request on every call, adding each stored test device id, with the builder
     * type matching the ad type held.
     */
    public void loadRequest() {
        if (this.interstitialAd != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            Iterator<String> iterator = this.testDevices.iterator();
            while (iterator.hasNext()) {
                builder.addTestDevice(iterator.next());
            }
            AdRequest adRequest = builder.build();
            this.interstitialAd.loadAd(adRequest);
        }

        if (this.dfpInterstitialAd != null) {
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            Iterator<String> iterator = this.testDevices.iterator();
            while (iterator.hasNext()) {
                builder.addTestDevice(iterator.next());
            }
            PublisherAdRequest adRequest = builder.build();
            this.dfpInterstitialAd.loadAd(adRequest);
        }

    }

    public void setAdListener(AdListener adListener) {
        if (this.interstitialAd != null) {
            this.interstitialAd.setAdListener(adListener);
        }
        if (this.dfpInterstitialAd != null) {
            this.dfpInterstitialAd.setAdListener(adListener);
        }
    }

    /**
     * Calls show on the held ad with no readiness check of its own; the loaded state is available
     * from isReady.
     */
    public void show() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show();
        }
        if (this.dfpInterstitialAd != null) {
            this.dfpInterstitialAd.show();
        }
    }
}
