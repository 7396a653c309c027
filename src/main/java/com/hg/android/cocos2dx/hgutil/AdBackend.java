/*
 * Declares the banner calls: setup and teardown, requesting and showing banners and offline
 * banners, reporting banner size, and starting or stopping a remove-ad button animation.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A banner ad backend, created by AdManager with its no-argument constructor and addressed by
 * module identifier.
 */
public interface AdBackend {
    void init(String moduleIdentifier, HashMap<String, String> backendData);
    void dispose();
    void requestAd();
    void setAdVisibility(boolean show);
    void requestOfflineBanner(boolean singleRetry);
    void setOfflineBannerVisibility(boolean show);
    int getAdWidth();
    int getAdHeight();
    void startRemoveAdButtonAnimation();
    void stopRemoveAdButtonAnimation(boolean animatedDismiss);
}
