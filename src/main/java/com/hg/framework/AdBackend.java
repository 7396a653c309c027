/*
 * Declares the calls AdManager forwards: lifecycle, ad loading and visibility, the ad's size and a
 * remove-ad button animation.
 */
package com.hg.framework;

/**
 * A banner ad backend, created by AdManager through its (String, HashMap) constructor.
 */
public interface AdBackend {
    void init();
    void dispose();
    void requestAd();
    void setAdVisibility(boolean visible);
    int getAdWidth();
    int getAdHeight();
    void startRemoveAdButtonAnimation();
    void stopRemoveAdButtonAnimation(boolean enableButton);
}
