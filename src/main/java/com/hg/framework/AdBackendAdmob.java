/*
 * Connects a banner from the Google Mobile Ads SDK, shown through BannerView, to the framework's
 * AdBackend interface, with the banner placed inside an AdBorder frame. The constructor reads the
 * properties map, picks an ad size and its identifier, and works out the on-screen pixel size; it
 * throws if any of these is missing. init() must run before requestAd, setAdVisibility or the
 * remove-ad button methods, since they use the border it creates. AdListener callbacks update the
 * border's loaded or failed state and pass events on to AdManager only while the border is
 * visible. dispose() unregisters the listeners and releases both views.
 */
package com.hg.framework;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.hg.android.cocos2dx.hgutil.AdManager.AdError;
import com.hg.android.cocos2dx.hgutil.BannerView;
import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;
import com.hg.android.cocos2dx.hgutil.shared.AdBorder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * AdBackendAdmob is responsible for loading banner ads from <b>Google Admob</b>
 */
public class AdBackendAdmob
extends AdListener
implements AdBackend, IActivityLifecycleListener
{

    /**
     * Keys into the properties map given to the constructor; each is read there once through
     * FrameworkWrapper, with a default when it is absent.
     */
    private static final String BACKEND_KEY_PHONE_IDENTIFIER = "admob.banner.id";

    private static final String BACKEND_KEY_TABLET_IDENTIFIER = "admob.tablet.id";

    private static final String BACKEND_KEY_LEADERBOARD_IDENTIFIER = "admob.leaderboard.id";

    private static final String BACKEND_KEY_AD_ANCHOR = "admob.anchor";

    /**
     * The X and Y offsets are read only when the border is disabled, and are multiplied by the
     * cocos2d scale factor before they shrink the space available to getAdSize.
     */
    private static final String BACKEND_KEY_AD_BORDER_X = "admob.border.x";

    private static final String BACKEND_KEY_AD_BORDER_Y = "admob.border.y";

    /**
     * When this key is absent, the button is disabled exactly when the border is disabled.
     */
    private static final String BACKEND_KEY_DISABLE_REMOVE_AD_BUTTON = "admob.disable.removead.button";

    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "admob.debug.logs";

    /**
     * Semicolon-separated list of device ids, added to the emulator id in mTestDeviceSet.
     */
    private static final String BACKEND_KEY_TEST_DEVICES = "admob.debug.test.devices";

    private static final String BACKEND_KEY_BORDER_ENABLED = "admob.border.enabled";

    /**
     * Read only when the border is enabled; defaults to 16 there and is forced to 0 otherwise.
     */
    private static final String BACKEND_KEY_BORDER_SIZE = "admob.border.size";

    private static final String BACKEND_KEY_BORDER_COLOR = "admob.border.colorARGB";

    private static final String BACKEND_KEY_USE_DFP = "admob.use.dfp";

    private static final String BACKEND_KEY_OFFLINE_BANNER_URL = "admob.offlinebanner.url";

    /**
     * Ad Identifier, either the phone, tablet or leaderboard identifier depending on display size.
     */
    private final String mAdIdentifier;

    /**
     * Guards every debug log block in this class.
     */
    private final boolean mEnableDebugLogs;

    /**
     * AdView for the Admob Ad.
     */
    private BannerView mAdView;

    /**
     * Frame layout holding the ad view
     */
    private AdBorder mAdBorder;

    /**
     * Used as the prefix in log output and as the key for every AdManager event fired by this
     * backend.
     */
    private final String mModuleIdentifier;

    private final boolean mBorderEnabled;

    /**
     * Zero whenever mBorderEnabled is false, so the height sums below can add it without checking.
     */
    private final int mBorderSize;

    /**
     * Set by getAdSize to LEADERBOARD, FULL_BANNER or BANNER, and decides which configured
     * identifier ends up in mAdIdentifier.
     */
    private final AdSize mAdSize;

    /**
     * Pixel dimensions already multiplied by display density; getAdWidth and getAdHeight return
     * them unchanged.
     */
    private final int mScaledAdWidth;

    private final int mScaledAdHeight;

    /**
     * Passed inverted to AdBorder, so false here means the border shows a remove-ads button.
     */
    private final boolean mDisableRemoveAdsButton;

    /**
     * Alignment string handed to AdBorder, "top|center" by default.
     */
    private final String mAnchor;

    /**
     * Null when not configured; passed unchanged to AdBorder.
     */
    private final String mOfflineBannerURL;

    private final String mBorderColor;

    /**
     * Passed to BannerView to choose between the DFP and the plain Admob path.
     */
    private final boolean mUseAdmobDFP;

    /**
     * Always holds the emulator id, plus any ids from the test-devices property.
     */
    private final Set<String> mTestDeviceSet;


    /**
     * Creates a new Admob ad backend.<br>
     */
    @SuppressWarnings("deprecation")
    public AdBackendAdmob(final String moduleIdentifier, final HashMap<String, String> properties) {

        mModuleIdentifier = moduleIdentifier;

        // get global mEnableDebugLogs flag
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);

        // get all IDs specified in the properties
        final String phoneIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_PHONE_IDENTIFIER, properties, null);
        // Both are null when absent; getAdSize only needs to know whether each is present.
        final String tabletIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_TABLET_IDENTIFIER, properties, null);
        final String leaderboardIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_LEADERBOARD_IDENTIFIER, properties, null);

        // check border parameters
        mBorderEnabled = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_BORDER_ENABLED, properties, false);
        if (mBorderEnabled) {
            mBorderSize = FrameworkWrapper.getIntegerProperty(BACKEND_KEY_BORDER_SIZE, properties, 16);
        }
        else {
            mBorderSize = 0;
        }

        // check the border offsets
        int offsetX = 0;
        int offsetY = 0;
        // With the border on, both offsets stay 0 and the ad is measured against the full window.
        if (mBorderEnabled == false) {
            // scale the offsets by the scale factor provided by cocos2d
            final float cocos2dScaleFactor = FrameworkWrapper.getFloatProperty("admanager.internal.cocos2d.scalefactor", properties, 1.0f);
            // Example: admob.border.x = 10 with a scale factor of 2.0 gives offsetX = 20 pixels.
            offsetX = (int) (FrameworkWrapper.getIntegerProperty(BACKEND_KEY_AD_BORDER_X, properties, 0) * cocos2dScaleFactor);
            offsetY = (int) (FrameworkWrapper.getIntegerProperty(BACKEND_KEY_AD_BORDER_Y, properties, 0) * cocos2dScaleFactor);
        }

        // get the display metrics
        final DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();

        // determine the correct ad type
        mAdSize = getAdSize((tabletIdentifier != null), (leaderboardIdentifier != null), mBorderSize, offsetX, offsetY);
        // getAdSize returns LEADERBOARD or FULL_BANNER only when that identifier exists. BANNER
        // takes the phone identifier, which may be null and then triggers the exception below.
        if (mAdSize == AdSize.LEADERBOARD) {
            mAdIdentifier = leaderboardIdentifier;
        }
        else if (mAdSize == AdSize.FULL_BANNER) {
            mAdIdentifier = tabletIdentifier;
        }
        else if (mAdSize == AdSize.BANNER) {
            mAdIdentifier = phoneIdentifier;
        }
        else {
            mAdIdentifier = null;
        }

        // determine the on-screen ad width/height
        if ((mBorderEnabled == true) && (mBorderSize > 0)) {
            // border enabled, set it to full width/border size
            mScaledAdWidth = metrics.widthPixels;
            // Width spans the whole screen, and height adds the border to the ad height in dp
            // before scaling. Example: BANNER 320x50 with a border of 16 at density 2.0 gives 132
            // pixels high.
            mScaledAdHeight = (int) ((mAdSize.getHeight() + mBorderSize) * metrics.density);
        }
        else {
            // no border, limit ad width/height to the real size
            mScaledAdWidth = (int) (mAdSize.getWidth() * metrics.density);
            // Example: BANNER 320x50 at density 1.5 gives 480x75 pixels.
            mScaledAdHeight = (int) (mAdSize.getHeight() * metrics.density);
        }

        // check if DoubleClick should be used
        mUseAdmobDFP = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_USE_DFP, properties, false);

        // get remaining properties
        mAnchor = FrameworkWrapper.getStringProperty(BACKEND_KEY_AD_ANCHOR, properties, "top|center"); // default TOP|CENTER
        mBorderColor = FrameworkWrapper.getStringProperty(BACKEND_KEY_BORDER_COLOR, properties, "FF000000");
        // The default depends on mBorderEnabled, so the border flag must already be set at this
        // point.
        mDisableRemoveAdsButton = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_DISABLE_REMOVE_AD_BUTTON, properties, !mBorderEnabled);

        mOfflineBannerURL = FrameworkWrapper.getStringProperty(BACKEND_KEY_OFFLINE_BANNER_URL, properties, null);

        // get the test devices
        mTestDeviceSet = new HashSet<String>();
        // The emulator id is added first, so the set is never empty even when no test devices are
        // configured.
        mTestDeviceSet.add(AdRequest.DEVICE_ID_EMULATOR);
        final String testDevices = FrameworkWrapper.getStringProperty(BACKEND_KEY_TEST_DEVICES, properties, null);
        if (testDevices != null) {
            // Example: "abc;def" adds two entries. Duplicates collapse because the target is a
            // set.
            final String[] array = testDevices.split(";");
            if (array != null) {
                for (int i = 0; i < array.length; i++) {
                    mTestDeviceSet.add(array[i]);
                }
            }
        }

        // throw an exception to stop module creation if identifiers are missing
        if ((mAdIdentifier == null) || (mScaledAdWidth == 0) || (mScaledAdHeight == 0)) {
            // Builds one log message that names every problem found, followed by a short exception
            // message.
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): ctor()\n");
            builder.append("    ERROR creating the plugin");

            // provide user with information about the issue
            if (mAdIdentifier == null) {
                builder.append("\n")
                        .append("    Missing ad identifier that fits the current screen resolution, use either ")
                        .append(BACKEND_KEY_PHONE_IDENTIFIER).append(", ")
                        .append(BACKEND_KEY_TABLET_IDENTIFIER).append(" or ")
                        .append(BACKEND_KEY_LEADERBOARD_IDENTIFIER)
                        .append("to set a valid identifier");
            }
            if ((mScaledAdWidth == 0) || (mScaledAdHeight == 0)) {
                builder.append("\n")
                        .append("    Failed to determine the correct ad size");
            }

            FrameworkWrapper.logError(builder.toString());
            // Aborts construction, so a backend with no usable identifier or size is never
            // created. Callers must handle IllegalArgumentException.
            throw new IllegalArgumentException("Failed to create AdBackendAdMob module: " + mModuleIdentifier);
        }
    }


    /**
     * Picks the leaderboard if its identifier exists and it fits the screen, otherwise the full
     * banner under the same conditions, otherwise the standard banner.
     */
    private AdSize getAdSize(final boolean tabletExisting, final boolean leaderboardExisting, final int borderSize, final int offsetX, final int offsetY) {
        // Available space comes from the decor view's pixel size converted to dp. If the view has
        // not been laid out yet, its width is 0 and the choice falls through to BANNER.
        final DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
        final View view = FrameworkWrapper.getActivity().getWindow().getDecorView();

        final float density = metrics.density;

        // user width (must account for the offset X)
        final float userWidth = (view.getWidth() - offsetX) / density;
        // user height (must account for the offset Y)
        final float userHeight = (view.getHeight() - offsetY) / density;

        if (leaderboardExisting) {
            // A larger format is chosen only if it fits the width and its height is at most 20% of
            // the available height. LEADERBOARD (728x90) needs at least 728 dp of width and 450 dp
            // of height.
            if ((userWidth >= AdSize.LEADERBOARD.getWidth()) && ((0.20f * userHeight) >= AdSize.LEADERBOARD.getHeight())) {
                return AdSize.LEADERBOARD;
            }
        }

        // FULL_BANNER (468x60) needs at least 468 dp of width and 300 dp of height, and is tried
        // only after the leaderboard is rejected.
        if (tabletExisting) {
            if ((userWidth >= AdSize.FULL_BANNER.getWidth()) && ((0.20f * userHeight) >= AdSize.FULL_BANNER.getHeight())) {
                return AdSize.FULL_BANNER;
            }
        }

        // fall through for BANNER size
        return AdSize.BANNER;
    }


    /**
     * Maps the Admob error code to the {@link AdError} type.
     */
    private AdError mapErrorCode(final int errorCode) {
        AdError code;
        // Codes not listed below, including the SDK's internal-error code, map to
        // AD_ERROR_UNKNOWN.
        switch (errorCode) {
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            code = AdError.AD_ERROR_INVALID_REQUEST;
            break;

        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            code = AdError.AD_ERROR_NETWORK;
            break;

        case AdRequest.ERROR_CODE_NO_FILL:
            code = AdError.AD_ERROR_NO_FILL;
            break;

        default:
            code = AdError.AD_ERROR_UNKNOWN;
        }
        return code;
    }


    /**
     * Starts loading an ad from the network.
     */
    private void startAdLoading() {
        // Without an ad view, the request fails at once with AD_ERROR_INVALID_REQUEST instead of
        // going to the network.
        if (mAdView == null) {
            // mark border as failure
            mAdBorder.adFailed();
            AdManager.fireOnRequestAdFailure(mModuleIdentifier, AdError.AD_ERROR_INVALID_REQUEST);
        }
        else {
            // The result comes back through onAdLoaded or onAdFailedToLoad, because init
            // registered this object as the view's listener.
            mAdView.loadRequest();
        }
    }


    /**
     * Called from dispose and when the ad is hidden; pausing the view in setAdVisibility does the
     * actual stopping.
     */
    private void stopAdLoading() {
        // nothing to do
    }


    // IActivityLifecycleListener interface

    /**
     * Optional, not used for Admob
     */
    @Override
    public void onCreate() {
        // not needed
    }


    /**
     * Activity lifecycle events reach here only after init registers this object. Resume and pause
     * are forwarded to the banner view.
     */
    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }


    /**
     * Optional, not used for Admob
     */
    @Override
    public void onStart() {
        // not needed
    }


    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }


    /**
     * Optional, not used for Admob
     */
    @Override
    public void onStop() {
        // not needed
    }


    /**
     * Optional, not used for Admob
     */
    @Override
    public void onRestart() {
        // not needed
    }


    /**
     * Clears the view's listener before dropping the border, so late SDK callbacks cannot reach
     * the border after it has been removed.
     */
    @Override
    public void dispose() {
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): dispose()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }

        // unregister as listener
        PluginRegistry.unregisterActivityLifecycleListener(this);

        // remove the ad view
        if (mAdView != null) {
            // stop ongoing ad loading requests
            stopAdLoading();
            // unregister events/ads from the ad view
            mAdView.setAdListener(null);
            // release the ad view
            mAdView = null;
        }

        // remove the border
        if (mAdBorder != null) {
            // Removes the frame from its parent view, which also takes the banner off screen.
            mAdBorder.removeFromSuperView();
            mAdBorder = null;
        }
    }


    /**
     * Nothing to release here; cleanup happens in dispose.
     */
    @Override
    public void onDestroy() {
    }


    /**
     * Returns the pixel height fixed in the constructor, including the border when one is enabled.
     */
    @Override
    public int getAdHeight() {
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): getAdHeight()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        return mScaledAdHeight;
    }


    /**
     * Returns the pixel width fixed in the constructor: the full screen width with a border,
     * otherwise the scaled ad width.
     */
    @Override
    public int getAdWidth() {
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): getAdWidth()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        return mScaledAdWidth;
    }


    /**
     * Must run once before any method that uses mAdBorder. The border is created before the ad
     * view, because the view's callbacks need the border.
     */
    @Override
    public void init() {
        // The unscaled dp size of the chosen format; AdBorder receives this, not the scaled pixel
        // values.
        final Point adSize = new Point(mAdSize.getWidth(), mAdSize.getHeight());
        // mBorderSize is already 0 when the border is off, so this guard only repeats that rule.
        int borderSize = 0;
        if (mBorderEnabled) {
            borderSize = mBorderSize;
        }

        // create the frame layout the AdMob ad will be added to
        mAdBorder = new AdBorder(FrameworkWrapper.getActivity(), adSize, mAnchor, mBorderColor, borderSize, mOfflineBannerURL, mModuleIdentifier, (mDisableRemoveAdsButton == false));

        // register lifecycle listener
        PluginRegistry.registerActivityLifecycleListener(this);

        // create the initial ad view
        mAdView = new BannerView(mUseAdmobDFP, mAdIdentifier, mAdSize, mTestDeviceSet);
        // From here on, SDK events reach the AdListener overrides in this class.
        mAdView.setAdListener(this);

        // add the ad view to the border frame layout
        mAdBorder.setAdView(mAdView.getView());

        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): init()\n");
            builder.append("    Ad Identifier: ").append(mAdIdentifier).append("\n");
            builder.append("    DFP enabled: ").append(mUseAdmobDFP ? "true" : "false").append("\n");
            builder.append("    Ad Size: ").append(mAdSize.getWidth()).append("x").append(mAdSize.getHeight()).append("\n");
            builder.append("    Ad Size (scaled): ").append(mScaledAdWidth).append("x").append(mScaledAdHeight).append("\n");
            builder.append("    Ad alignment: ").append(mAnchor).append("\n");
            builder.append("    Border enabled: ").append(mBorderEnabled ? "true" : "false").append("\n");
            builder.append("    Border size: ").append(mBorderSize).append("\n");
            builder.append("    Border color: ").append(mBorderColor).append("\n");
            builder.append("    Offline Banner: ").append(mOfflineBannerURL).append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
    }


    /**
     * Request a new Ad from the Admob Service.
     */
    @Override
    public void requestAd() {
        // Makes the border visible before loading, so the callbacks that check isVisible fire
        // their AdManager events for this request.
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): requestAd()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }

        // mark the ad as visible
        mAdBorder.setVisible(true);

        // start ad loading
        startAdLoading();
    }


    @Override
    public void setAdVisibility(final boolean visible) {
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): setAdVisibility()\n");
            builder.append("    Visibility: ").append(visible ? "true" : "false").append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // Acts only on a real change, so repeated calls with the same value neither resume nor
        // reload.
        if (mAdBorder.isVisible() != visible) {
            // Showing resumes the view and starts a new request. Hiding pauses it, and the
            // callbacks then stop firing events because the border is invisible.
            if (visible == true) {
                // resume ad refreshing
                if (mAdView != null) {
                    mAdView.resume();
                    startAdLoading();
                }
            }
            else {
                // stop ad refreshing
                mAdView.pause();
                stopAdLoading();
            }

            // toggle ad views visibility
            mAdBorder.setVisible(visible);
        }
    }


    @Override
    public void startRemoveAdButtonAnimation() {
        // Delegates to the border, which owns the remove-ad button.
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): startRemoveAdButtonAnimation()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        mAdBorder.startRemoveAdButtonAnimation();
    }


    @Override
    public void stopRemoveAdButtonAnimation(final boolean enableButton) {
        // enableButton is passed straight to the border, which decides whether the button works
        // again afterwards.
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): stopRemoveAdButtonAnimation()\n");
            builder.append("    Reenable Button: ").append(enableButton ? "true" : "false").append("\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        mAdBorder.stopRemoveAdButtonAnimation(enableButton);
    }


    /*
     * AdListener callbacks
     */

    @Override
    public void onAdClosed() {
        // Like the other callbacks, this forwards the event only while the border is visible, so
        // events from a hidden ad are not reported.
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): onAdClosed()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        if (mAdBorder.isVisible()) {
            AdManager.fireOnDismissAd(mModuleIdentifier);
        }
    }


    /**
     * Admob callback which is invoked if an ad failed to load.
     */
    @Override
    public void onAdFailedToLoad(final int errorCode) {
        // Logs the raw SDK error code before it is mapped.
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): onAdFailedToLoad()\n");
            builder.append("    Error: ").append(errorCode);
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // mark ad as failed
        mAdBorder.adFailed();

        // Example: SDK code ERROR_CODE_NO_FILL is reported to AdManager as AD_ERROR_NO_FILL.
        if (mAdBorder.isVisible()) {
            final AdError error = mapErrorCode(errorCode);
            AdManager.fireOnRequestAdFailure(mModuleIdentifier, error);
        }
    }


    @Override
    public void onAdLeftApplication() {
        // Fires when a click on the ad takes the user to another app, and is forwarded only while
        // the border is visible.
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): onAdLeftApplication()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        if (mAdBorder.isVisible() == true) {
            AdManager.fireOnLeaveApplication(mModuleIdentifier);
        }
    }


    @Override
    public void onAdLoaded() {
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): onAdLoaded()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        // mark ad as loaded
        mAdBorder.adReceived();

        if (mAdBorder.isVisible()) {
            AdManager.fireOnRequestAdSuccess(mModuleIdentifier);
        }
    }


    @Override
    public void onAdOpened() {
        // Reports that the ad's full-screen content opened; onAdClosed reports the matching close.
        if (mEnableDebugLogs) {
            final StringBuffer builder = new StringBuffer();
            builder.append("AdBackendAdMob(").append(mModuleIdentifier).append("): onAdOpened()\n");
            builder.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(builder.toString());
        }
        if (mAdBorder.isVisible()) {
            AdManager.fireOnPresentAd(mModuleIdentifier);
        }
    }

}
