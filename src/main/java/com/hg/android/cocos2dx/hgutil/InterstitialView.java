/*
 * Holds one Google Mobile Ads interstitial, either the plain kind or the publisher (DFP) kind, and
 * forwards listener, load, ready and show calls to whichever one the constructor created. The
 * other reference stays null, so each method checks both.
 */
package com.hg.android.cocos2dx.hgutil;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.hg.android.cocos2dx.Application;

import java.util.Set;

public class InterstitialView {

    private InterstitialAd interstitialAd;
    private PublisherInterstitialAd dfpInterstitialAd;
    private Set<String> testDevices;

    /**
     * The flag picks the ad type. The test-device set is kept for every load and must be non-null,
     * because loadRequest iterates it.
     */
    public InterstitialView(boolean usePublisherRequest, String adUnitId, Set<String> testDevices) {
        if (usePublisherRequest) {
            this.dfpInterstitialAd = new PublisherInterstitialAd(Application.getInstance());
            this.dfpInterstitialAd.setAdUnitId(adUnitId);
        } else {
            this.interstitialAd = new InterstitialAd(Application.getInstance());
            this.interstitialAd.setAdUnitId(adUnitId);
        }

        this.testDevices = testDevices;
    }

    public void setAdListener(AdListener listener) {
        if (this.interstitialAd != null) {
            this.interstitialAd.setAdListener(listener);
        }

        if (this.dfpInterstitialAd != null) {
            this.dfpInterstitialAd.setAdListener(listener);
        }
    }

    /**
     * A fresh request is built on each call, with every stored test device added to it.
     */
    public void loadRequest() {
        if (this.interstitialAd != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            for (String testDevice : this.testDevices) {
                builder.addTestDevice(testDevice);
            }
            AdRequest request = builder.build();
            this.interstitialAd.loadAd(request);
        }

        if (this.dfpInterstitialAd != null) {
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            for (String testDevice : this.testDevices) {
                builder.addTestDevice(testDevice);
            }
            PublisherAdRequest request = builder.build();
            this.dfpInterstitialAd.loadAd(request);
        }
    }

    /**
     * Reports the plain ad's loaded state if it exists, otherwise the publisher ad's, and false if
     * neither exists.
     */
    public boolean isReady() {
        return this.interstitialAd != null ? this.interstitialAd.isLoaded() :
            ((this.dfpInterstitialAd != null) ? this.dfpInterstitialAd.isLoaded() : false);
    }

    /**
     * Callers should check isReady first, since show is passed to the ad without a loaded check.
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
