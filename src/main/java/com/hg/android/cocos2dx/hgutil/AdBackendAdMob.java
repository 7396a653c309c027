/*
 * Shows one banner ad through the Google Mobile Ads SDK inside a cocos2d-x activity. init first
 * works out the ad's pixel size on the calling thread, so getAdWidth and getAdHeight are ready at
 * once. It then posts a runnable to the UI thread that reads the module-prefixed settings, picks
 * an identifier for the chosen AdSize and builds the AdBorder container and, when an identifier
 * exists, the BannerView. Every other public call posts its work to the same UI thread queue, so
 * the calls run in the order they were made. The class is the banner's AdListener and forwards SDK
 * events to AdManager only while the border is visible; once registered, it also pauses and
 * resumes the banner with the activity.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.shared.AdBorder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AdBackendAdMob extends AdListener implements AdBackend, IActivityLifecycleListener {
  public static final String LOG_TAG = "AdBackend-Admob";

  public static final String BACKEND_KEY_PHONE_IDENTIFIER = "admob.banner.id";
  public static final String BACKEND_KEY_TABLET_IDENTIFIER = "admob.tablet.id";
  public static final String BACKEND_KEY_LEADERBOARD_IDENTIFIER = "admob.leaderboard.id";
  public static final String BACKEND_KEY_USE_DFP = "admob.use.dfp";
  public static final String BACKEND_KEY_AD_ANCHOR = "admob.anchor";
  public static final String BACKEND_KEY_AD_BORDER_X = "admob.border.x";
  public static final String BACKEND_KEY_AD_BORDER_Y = "admob.border.y";
  public static final String BACKEND_KEY_BORDER_ENABLED = "admob.border.enabled";
  public static final String BACKEND_KEY_BORDER_COLOR = "admob.border.colorARGB";
  public static final String BACKEND_KEY_BORDER_SIZE = "admob.border.size";
  public static final String BACKEND_KEY_OFFLINE_BANNER_URL = "admob.offlinebanner.url";
  public static final String BACKEND_KEY_TEST_DEVICES = "admob.debug.test.devices";
  public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "admob.debug.logs";
  public static final String BACKEND_KEY_DISABLE_REMOVE_AD_BUTTON = "admob.disable.removead.button";

  /**
   * Created only in init when an identifier matches the chosen size, and set back to null in
   * dispose, so every use checks it for null first.
   */
  private BannerView mAdView;

  /**
   * Prefix of every property key read in init and the id sent with every AdManager event; set in
   * init's UI-thread runnable and cleared in dispose.
   */
  String mModuleIdentifier;

  boolean mEnableDebugLogs;

  /**
   * Device pixels reported to the game, computed before init posts to the UI thread; volatile
   * because getAdWidth and getAdHeight read these fields on whatever thread calls them, without
   * posting. Both stay 0 until init runs.
   */
  private volatile int mAdWidth;
  private volatile int mAdHeight;

  /**
   * True only when init found an identifier for the chosen AdSize; when it is false,
   * startAdLoading reports a failure instead of loading.
   */
  boolean mHasValidData;

  /**
   * Built in init's runnable even without valid data; requestAd, setAdVisibility and the listener
   * callbacks use it without a null check and rely on that runnable having already run.
   */
  private AdBorder mAdBorder;

  public AdBackendAdMob() {
    super();
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.AdBackend#init(java.lang.String, java.util.HashMap<java.lang.String, java.lang.String>)
   */
  @Override
  public void init(final String moduleIdentifier, final HashMap<String, String> backendData) {

    // Resolution calculations before switching to the UI thread
    boolean hasTabletIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_TABLET_IDENTIFIER, backendData, true, null) != null;
    // Only whether these identifiers exist matters here, because that decides which formats
    // getAdSize may pick.
    boolean hasLeaderboardIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_LEADERBOARD_IDENTIFIER, backendData, true, null) != null;

    int borderSize = 0;
    // The border size counts only when the border is enabled; otherwise it stays 0 and the X/Y
    // offsets below apply instead.
    boolean borderEnabled = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_BORDER_ENABLED, backendData, true, false);
    if (borderEnabled) {
      borderSize = Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_BORDER_SIZE, backendData, true, AdBorder.DEFAULT_BORDER_SIZE);
    }

    int borderX = 0;
    int borderY = 0;
    if (!borderEnabled) {
      // Offsets are given in cocos2d units and scaled to pixels; getAdSize subtracts them from the
      // window size before it checks the fit.
      borderX = (int) (Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_BORDER_X, backendData, true, 0) * AdManager.getCocos2DScreenScale());
      borderY = (int) (Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_BORDER_Y, backendData, true, 0) * AdManager.getCocos2DScreenScale());
    }

    DisplayMetrics dm = Application.getInstance().getDisplayMetrics();
    // Same inputs as the runnable's later call, so both normally pick the same format.
    AdSize adSize = getAdSize(hasTabletIdentifier, hasLeaderboardIdentifier, borderSize, borderX, borderY);
    mAdWidth = adSize.getWidth();
    mAdHeight = adSize.getHeight();
    // With a border, the width spans the screen and the border is added to the banner height in
    // dp, e.g. BANNER 50 dp + border 4 at density 2.0 gives (50+4)*2 = 108 px. Without a border,
    // 320x50 dp at density 2.0 gives 640x100 px.
    if (borderEnabled && borderSize > 0) {
      mAdWidth = dm.widthPixels;
      mAdHeight = (int)((mAdHeight + borderSize) * dm.density);
    } else {
      mAdWidth = (int)(mAdWidth * dm.density);
      mAdHeight = (int)(mAdHeight * dm.density);
    }

    Activity activity = Application.getInstance();
    // The rest touches views, so it runs on the UI thread; init returns before mHasValidData and
    // mAdBorder are set.
    activity.runOnUiThread(new Runnable() {

      /* (non-Javadoc)
       * @see java.lang.Runnable#run()
       */
      @Override
      public void run() {

        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, true, false);

        // Reset before the identifier check, so a new init that finds no matching identifier
        // leaves this false.
        mHasValidData = false;

        String bannerIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_PHONE_IDENTIFIER, backendData, true, null);
        String tabletIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_TABLET_IDENTIFIER, backendData, true, null);
        String leaderboardIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_LEADERBOARD_IDENTIFIER, backendData, true, null);

        boolean useAdmobDFP = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_USE_DFP, backendData, true, false);

        String anchor = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_AD_ANCHOR, backendData, true, AdBorder.DEFAULT_ANCHOR);
        boolean borderEnabled = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_BORDER_ENABLED, backendData, true, false);

        String borderColor = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_BORDER_COLOR, backendData, true, AdBorder.DEFAULT_BORDER_COLOR);

        int borderSize = 0;
        if (borderEnabled) {
          borderSize = Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_BORDER_SIZE, backendData, true, AdBorder.DEFAULT_BORDER_SIZE);
        }

        int borderX = 0;
        int borderY = 0;
        if (!borderEnabled) {
          borderX = (int) (Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_BORDER_X, backendData, true, 0) * AdManager.getCocos2DScreenScale());
          borderY = (int) (Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_BORDER_Y, backendData, true, 0) * AdManager.getCocos2DScreenScale());
        }

        String offlineBannerUrl = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_OFFLINE_BANNER_URL, backendData, true, null);

        // The emulator is always a test device
        Set<String> testDeviceSet = new HashSet<String>();
        // The emulator's id is always added, so emulator requests are marked as test requests
        // whatever the setting says.
        testDeviceSet.add(AdRequest.DEVICE_ID_EMULATOR);
        // Test devices are defined like this: <own device hash id>;<another device hash id>
        // You can add multiple devices by separating them via ";"
        String devices = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_TEST_DEVICES, backendData, true, null);
        if (devices != null) {
          // E.g. "abc;def" gives two ids, which join the emulator id in the set.
          String[] deviceList = devices.split(";");
          if (deviceList != null) {
            for (int i = 0; i < deviceList.length; ++i) {
              testDeviceSet.add(deviceList[i]);
            }
          }
        }

        String adIdentifier = null;
        AdSize adSize = getAdSize(tabletIdentifier != null, leaderboardIdentifier != null, borderSize, borderX, borderY);
        // The identifier must belong to the chosen size: if only a tablet id is set but the screen
        // is too small for FULL_BANNER, BANNER is chosen, bannerIdentifier is null and init ends
        // without valid data.
        if (adSize == AdSize.LEADERBOARD) {
          adIdentifier = leaderboardIdentifier;
        } else if (adSize == AdSize.FULL_BANNER) {
          adIdentifier = tabletIdentifier;
        } else if (adSize == AdSize.BANNER) {
          adIdentifier = bannerIdentifier;
        }
        boolean disableRemoveAdButton = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_DISABLE_REMOVE_AD_BUTTON, backendData, true, false);

        Point bannerSize = new Point(adSize.getWidth(), adSize.getHeight());
        // The border is created even when there is no valid data, so requestAd can still show it
        // and report the failure; a disabled border is passed as size 0.
        mAdBorder = new AdBorder(
            Application.getInstance(),
            bannerSize,
            anchor,
            borderColor,
            (borderEnabled ? borderSize : 0),
            offlineBannerUrl,
            mModuleIdentifier, !disableRemoveAdButton);

        if (adIdentifier != null) {
          mHasValidData = true;
        }

        if (mHasValidData) {
          // Lifecycle registration and the banner happen only with valid data, which is why
          // onPause and onResume check mAdView.
          PluginRegistry.registerActivityLifecycleListener(AdBackendAdMob.this);
          mAdView = new BannerView(useAdmobDFP, adIdentifier, adSize, testDeviceSet);
          // This object receives the banner's load, fail, open, close and leave callbacks below.
          mAdView.setAdListener(AdBackendAdMob.this);

          mAdBorder.setAdView(mAdView.getView());
        }

        if (mEnableDebugLogs) {

          // Log
          Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): init()");
          Log.i(LOG_TAG, "    Ad Identifier: " + adIdentifier);
          Log.i(LOG_TAG, "    DFP enabled: " + (useAdmobDFP ? "true" : "false"));
          Log.i(LOG_TAG, "    Ad Size: " + bannerSize.x + "x" + bannerSize.y);
          Log.i(LOG_TAG, "    Ad Size (device): " + mAdWidth + "x" + mAdHeight);
          Log.i(LOG_TAG, "    Ad alignment: " + anchor);
          Log.i(LOG_TAG, "    Border enabled: " + (borderEnabled ? "true" : "false"));
          Log.i(LOG_TAG, "    Border size: " + borderSize);
          Log.i(LOG_TAG, "    Border color: " + borderColor);
          Log.i(LOG_TAG, "    Offline Banner: " + offlineBannerUrl);
          Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        // Unlike the info logs above, this error is logged even when debug logs are off.
        if (!mHasValidData) {
          Log.e(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): init()");
          Log.e(LOG_TAG, "    ERROR initializing the plugin");
          if (adIdentifier == null) {
            Log.e(LOG_TAG, "    Missing ad identifier that fits the current screen resolution, use either " + BACKEND_KEY_PHONE_IDENTIFIER +", " + BACKEND_KEY_TABLET_IDENTIFIER + " or " + BACKEND_KEY_LEADERBOARD_IDENTIFIER + " to set a valid identifier");
          }
        }
      }
    });
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.AdBackend#dispose()
   */
  @Override
  public void dispose() {
    Activity activity = Application.getInstance();
    // Posted like the other calls, so it runs after any request or visibility change that was
    // queued earlier.
    activity.runOnUiThread(new Runnable() {

      /* (non-Javadoc)
       * @see java.lang.Runnable#run()
       */
      @Override
      public void run() {
        if (mEnableDebugLogs) {

          // Log
          Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): dispose()");
          Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        // Lifecycle callbacks stop before mAdView is released below.
        PluginRegistry.unregisterActivityLifecycleListener(AdBackendAdMob.this);

        // Cleanup for the ad
        if (mAdView != null) {

          stopAdLoading();

          // The listener is detached so that SDK callbacks arriving after dispose do not reach
          // this object, whose mAdBorder is about to become null.
          mAdView.setAdListener(null);
          mAdView = null;
        }

        if (mAdBorder != null) {
          mAdBorder.removeFromSuperView();
          mAdBorder = null;
        }

        mModuleIdentifier = null;
        mHasValidData = false;
      }
    });
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.AdBackend#requestAd()
   */
  @Override
  public void requestAd() {

    Activity activity = Application.getInstance();
    activity.runOnUiThread(new Runnable() {

      /* (non-Javadoc)
       * @see java.lang.Runnable#run()
       */
      @Override
      public void run() {

        if (mEnableDebugLogs) {

          // Log
          Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): requestAd()");
          Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        // Show the content before loading the ad
        mAdBorder.setVisible(true);
        startAdLoading();
      }
    });
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.AdBackend#setAdVisibility(boolean)
   */
  @Override
  public void setAdVisibility(final boolean visibility) {
    Activity activity = Application.getInstance();
    activity.runOnUiThread(new Runnable() {

      /* (non-Javadoc)
       * @see java.lang.Runnable#run()
       */
      @Override
      public void run() {
        if (mEnableDebugLogs) {

          // Log
          Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): setAdVisibility()");
          Log.i(LOG_TAG, "    Visibility: " + (visibility ? "true" : "false"));
          Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        // Early exit
        if (mAdBorder.isVisible() == visibility) {
          return;
        }

        if (visibility == true) {

          // Resume the AdView
          if (mAdView != null) {
            // Each show resumes the banner and starts a fresh request; without a banner, showing
            // only makes the border visible.
            mAdView.resume();
            startAdLoading();
          }
        } else {

          // Suspend the AdView
          if (mAdView != null) {
            mAdView.pause();
          }
          stopAdLoading();
        }

        // Visibility changes last, so the isVisible checks in the callbacks follow the new state
        // only from here on.
        mAdBorder.setVisible(visibility);
      }
    });
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.AdBackend#requestOfflineBanner(boolean)
   */
  @Override
  public void requestOfflineBanner(boolean singleRetry) {
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.AdBackend#setOfflineBannerVisibility(boolean)
   */
  @Override
  public void setOfflineBannerVisibility(boolean visibility) {
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.AdBackend#getAdWidth()
   */
  @Override
  public int getAdWidth() {
    if (mEnableDebugLogs) {

      // Log
      Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): getAdWidth()");
      Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
    }
    // Returns the value from init without posting to the UI thread; 0 before init.
    return mAdWidth;
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.AdBackend#getAdHeight()
   */
  @Override
  public int getAdHeight() {
    if (mEnableDebugLogs) {

      // Log
      Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): getAdHeight()");
      Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
    }

    return mAdHeight;
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.AdBackend#startRemoveAdButtonAnimation()
   */
  @Override
  public void startRemoveAdButtonAnimation() {
    // Posted to the UI thread because it animates a view; it expects init's runnable to have
    // created mAdBorder.
    Application.getInstance().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        if (mEnableDebugLogs) {
          // Log
          Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): startRemoveAdButtonAnimation()");
          Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        mAdBorder.startRemoveAdButtonAnimation();
      }
    });
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.AdBackend#stopRemoveAdButtonAnimation(boolean)
   */
  @Override
  public void stopRemoveAdButtonAnimation(final boolean reenableButton)
  {
    // Whether the button comes back or stays hidden after the animation is left to mAdBorder
    // through reenableButton.
    Application.getInstance().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        if (mEnableDebugLogs) {
          // Log
          Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): stopRemoveAdButtonAnimation()");
          Log.i(LOG_TAG, "    Reenable Button: " + (reenableButton ? "true" : "false"));
          Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        mAdBorder.stopRemoveAdButtonAnimation(reenableButton);
      }
    });
  }

  /**
   * Start or resume ad request
   */
  private void startAdLoading() {

    // Without valid data, each request fails at once: the border shows the failure and the game
    // gets AD_ERROR_INVALID_REQUEST.
    if (mHasValidData && mAdView != null) {
      mAdView.loadRequest();
    } else {
      mAdBorder.adFailed();
      AdManager.fireOnAdFailed(mModuleIdentifier, AdManager.AdError.AD_ERROR_INVALID_REQUEST);
    }
  }

  /**
   * Stop ad request; ad loading is currently not stopped.
   */
  private void stopAdLoading() {
  }
  
  /*
   * (non-Javadoc)
   * @see com.google.android.gms.ads.AdListener#onAdLoaded()
   */
  @Override
  public void onAdLoaded() {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): onAdLoaded()");
      Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
    }

    // The border is updated on every load; the game is told only while the ad is shown.
    mAdBorder.adReceived();

    if (mAdBorder.isVisible()) {
      // Only report the ad while it is shown
      AdManager.fireOnReceiveAd(mModuleIdentifier);
    }
  }
  
  /*
   * (non-Javadoc)
   * @see com.google.android.gms.ads.AdListener#onAdFailedToLoad(int)
   */
  @Override
  public void onAdFailedToLoad(int error) {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): onAdFailedToLoad()");
      Log.i(LOG_TAG, "    Error: " + error);
      Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
    }

    // Indicate failure
    mAdBorder.adFailed();

    if (mAdBorder.isVisible()) {
      // Fire the event for "ad failed to load"
      AdManager.fireOnAdFailed(mModuleIdentifier, mapErrorCode(error));
    }

  }
  
  /*
   * (non-Javadoc)
   * @see com.google.android.gms.ads.AdListener#onAdClosed()
   */
  @Override
  public void onAdClosed() {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): onAdClosed()");
      Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
    }

    // While hidden, close, leave and open events reach no listener in the game.
    if (mAdBorder.isVisible()) {
      // Fire the event for "ad dismissed"
      AdManager.fireOnAdDismissed(mModuleIdentifier);
    }
  }
  
  /*
   * (non-Javadoc)
   * @see com.google.android.gms.ads.AdListener#onAdLeftApplication()
   */
  @Override
  public void onAdLeftApplication() {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): onAdLeftApplication()");
      Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
    }

    if (mAdBorder.isVisible()) {
      // Fire the event for "leave application"
      AdManager.fireOnLeaveApplication(mModuleIdentifier);
    }
  }
  
  /*
   * (non-Javadoc)
   * @see com.google.android.gms.ads.AdListener#onAdOpened()
   */
  @Override
  public void onAdOpened() {
    if (mEnableDebugLogs) {
      Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): onAdOpened()");
      Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
    }

    if (mAdBorder.isVisible()) {
      AdManager.fireOnPresentAd(mModuleIdentifier);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener#onCreate()
   */
  @Override
  public void onCreate() {
    // NOOP
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener#onStart()
   */
  @Override
  public void onStart() {
    // NOOP
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener#onRestart()
   */
  @Override
  public void onRestart() {
    // NOOP
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener#onResume()
   */
  @Override
  public void onResume() {
    // mAdView is null without valid data or after dispose, so this is then a no-op.
    if (mAdView != null) {
      mAdView.resume();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener#onPause()
   */
  @Override
  public void onPause() {
    if (mAdView != null) {
      mAdView.pause();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener#onStop()
   */
  @Override
  public void onStop() {
    // NOOP
  }

  /*
   * (non-Javadoc)
   * @see com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener#onDestroy()
   */
  @Override
  public void onDestroy() {
   // NOOP
  }

  /**
   * Only the three listed SDK codes get their own type; any other, e.g. ERROR_CODE_INTERNAL_ERROR,
   * becomes AD_ERROR_UNKNOWN.
   */
  private AdManager.AdError mapErrorCode(int errorCode) {
    switch (errorCode) {
      case AdRequest.ERROR_CODE_INVALID_REQUEST:
        // The ad request was invalid; for instance, the ad unit ID was incorrect.
        return AdManager.AdError.AD_ERROR_INVALID_REQUEST;

      case AdRequest.ERROR_CODE_NETWORK_ERROR:
        // The ad request was unsuccessful due to network connectivity.
        return AdManager.AdError.AD_ERROR_NETWORK;

      case AdRequest.ERROR_CODE_NO_FILL:
        // The ad request was successful, but no ad was returned due to lack of ad inventory.
        return AdManager.AdError.AD_ERROR_NO_FILL;
    }
    return AdManager.AdError.AD_ERROR_UNKNOWN;
  }

  /**
   * Picks the largest format whose identifier exists and that fits the free area in dp. E.g. a
   * 1920x1080 px window at density 2.0 gives 960x540 dp: 960 >= 728 and 540*0.2 = 108 >= 90, so
   * LEADERBOARD. A 1080x1920 window at density 3.0 gives 360 dp width, which is below 728 and 468,
   * so BANNER.
   */
  private AdSize getAdSize(boolean hasTabletIdentifier, boolean hasLeaderboardIdentifier, int borderSize, int clientBorderX, int clientBorderY) {
    
    DisplayMetrics dm = Application.getInstance().getDisplayMetrics();
    float densityFactor = dm.density;
    // If the decor view has not been laid out yet, its width is 0, so the available size is 0 or
    // negative and BANNER is chosen.
    float availableScreenWidth = (Application.getInstance().getWindow().getDecorView().getWidth() - clientBorderX) / densityFactor;
    float availableScreenHeight = (Application.getInstance().getWindow().getDecorView().getHeight() - clientBorderY) / densityFactor;

    if ((hasLeaderboardIdentifier)
     && (availableScreenWidth >= AdSize.LEADERBOARD.getWidth())
     && (availableScreenHeight * 0.2f >= AdSize.LEADERBOARD.getHeight())
        ) {

      // Leaderboard fits the width AND takes at most 20% of the available height
      return AdSize.LEADERBOARD;

    } else if ((hasTabletIdentifier)
            && (availableScreenWidth >= AdSize.FULL_BANNER.getWidth())
            && (availableScreenHeight * 0.2f >= AdSize.FULL_BANNER.getHeight())
        ) {

      // Full banner fits the width AND takes at most 20% of the available height
        return AdSize.FULL_BANNER;

    } else {

      // Default banner
      return AdSize.BANNER;
    }
  }
}
