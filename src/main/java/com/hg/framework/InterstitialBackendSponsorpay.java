/*
 * Backs the framework's interstitial interface with Fyber rewarded video. The constructor requires
 * an application id and security token. init starts SponsorpayManager, registers for activity
 * results and builds a virtual-currency requester. doRequestInterstitial asks the SDK for a
 * rewarded video; onAdAvailable stores the returned Intent, which doShowInterstitial launches with
 * the registered request code and then clears. The returned activity result is reported as a
 * dismissal, and the currency callback reports the earned coins as the reward. The stored Intent
 * is the only ready-state, shared between the SDK callbacks and the show path.
 */
package com.hg.framework;

import android.content.Intent;

import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.hg.android.cocos2dx.hgutil.IActivityResultListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import java.util.HashMap;

/**
 * InterstitialBackendSponsorpay - Provides rewarded interstitial ads from Sponsorpay.
 * No regular interstitial ads are available.
 */

public class InterstitialBackendSponsorpay extends AbstractInterstitialBackend implements IActivityResultListener, RequestCallback {

	/** Tag for all log entries created by this class. */
	private static final String LOG_TAG = "IntersititialBackendSponsorpay";

	/** Configuration key: Enable or disable intensive debug logs. */
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "sponsorpay.debug.logs";
	/** Configuration key: Request timeout. */
	private static final String BACKEND_KEY_REQUEST_TIMEOUT = "sponsorpay.request.timeout";
	/** Configuration key: Sponsorpay application identifier. */
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "sponsorpay.application.identifier";
	/** Configuration key: Sponsorpay application secret / security token. */
	private static final String BACKEND_KEY_SECURITY_TOKEN = "sponsorpay.security.token";

	/**
	 * Both are required by the constructor and later handed to SponsorpayManager.create in init.
	 */
	private final String mApplicationIdentifier;
	private final String mApplicationSecret;

	/**
	 * Holds the ad activity Intent from onAdAvailable until it is shown; null means nothing is
	 * ready. Volatile so a write made on one thread is seen by hasInterstitialReady or
	 * doShowInterstitial on another.
	 */
	private volatile Intent mInterstitialIntent = null;
	/**
	 * Request code issued by PluginRegistry in init; it tags the ad activity launch, filters
	 * onActivityResult, and is used by dispose to unregister.
	 */
	private int mInterstitialRequestCode;
	/**
	 * Built in init from mCurrencyCallback and attached to each video request so coin results
	 * arrive in that callback.
	 */
	VirtualCurrencyRequester mCurrencyRequester;

	public InterstitialBackendSponsorpay(String moduleIdentifier,
			HashMap<String, String> backendConfig) {
		super(moduleIdentifier, backendConfig);
		mLogTag = LOG_TAG;

		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendConfig, false);
		mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendConfig, null);
		mApplicationSecret = FrameworkWrapper.getStringProperty(BACKEND_KEY_SECURITY_TOKEN, backendConfig, null);
		// The timeout keeps the inherited mRequestTimeout value when its key is absent.
		mRequestTimeout = FrameworkWrapper.getFloatProperty(BACKEND_KEY_REQUEST_TIMEOUT, backendConfig, mRequestTimeout);

		// Both values are checked before throwing so the log names every missing key; with both
		// absent it lists both configuration keys.
		if (mApplicationIdentifier == null || mApplicationSecret == null) {
			StringBuffer message = new StringBuffer();
			message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ctor()\n");
			message.append("    ERROR creating the plugin");
			if (mApplicationIdentifier == null) {
				message.append("\n    Missing application identifier, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER);
				message.append(" to specifiy a correct identifier");
			}
			if (mApplicationSecret == null) {
				message.append("\n    Missing security token, use ").append(BACKEND_KEY_SECURITY_TOKEN);
				message.append(" to specifiy a correct token");
			}

			FrameworkWrapper.logError(message.toString());
			throw new IllegalArgumentException("Failed to create InterstitialBackend-Sponsorpay module: " + mModuleIdentifier);
		}
	}

	@Override
	public void dispose() {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): dispose()\n");
			message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

			FrameworkWrapper.logDebug(message.toString());
		}

		// Releases the SDK setup done by SponsorpayManager.create in init.
		SponsorpayManager.dispose();

		// Cancel activity listener
		PluginRegistry.unregisterActivityResultListener(mInterstitialRequestCode);
	}

	@Override
	public InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {
		// No new request is made while an Intent is already stored, yet the status still says
		// requested. This object is the RequestCallback, so the result comes back through
		// onAdAvailable, onAdNotAvailable or onRequestError.
		if (mInterstitialIntent == null) {
			RewardedVideoRequester.create(this)
			.withVirtualCurrencyRequester(mCurrencyRequester)
			.request(FrameworkWrapper.getActivity());
		}

		return InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
	}

	@Override
	public boolean doShowInterstitial() {
		boolean success;

		if (mInterstitialIntent != null) {
			// The Intent is cleared right after launch so each fetched ad is shown at most once
			// and hasInterstitialReady stays false until the next onAdAvailable.
			FrameworkWrapper.getActivity().startActivityForResult(mInterstitialIntent, mInterstitialRequestCode);
			mInterstitialIntent = null;
			success = true;
		} else {
			// With nothing stored, false tells the caller no ad was shown.
			success = false;
		}

		return success;
	}

	@Override
	protected int getInterstitialReward() {
		// The fixed reward is 0; the real amount is delivered later by the currency callback
		// through fireOnRewardedInterstitialFinished.
		return 0;
	}

	@Override
	public boolean hasInterstitialReady() {
		return mInterstitialIntent != null;
	}

	@Override
	public void init() {
		super.init();

		// Must run before any request; it passes the credentials together with the framework's
		// unique installation ID.
		SponsorpayManager.create(mApplicationIdentifier, mApplicationSecret, FrameworkWrapper.getUniqueInstallationID());

		// The registry returns the request code this listener is matched on, which
		// doShowInterstitial reuses when launching the ad.
		mInterstitialRequestCode = PluginRegistry.registerActivityResultListener(this);

		// mCurrencyCallback is a field initializer, so it already exists by the time init runs.
		mCurrencyRequester = VirtualCurrencyRequester.create(mCurrencyCallback);

		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): init()\n");
			message.append("    Application ID: ").append(mApplicationIdentifier).append("\n");
			// The secret is masked so it does not appear in debug logs.
			message.append("    Application Secret: <hidden>\n");
			message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

			FrameworkWrapper.logDebug(message.toString());
		}
	}

	/*
	 * IActivityResultListener interface
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored. The result code is only logged, so any
		// return from the ad activity counts as a dismissal.
		if (requestCode == mInterstitialRequestCode) {

			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onActivityResult()\n");
				message.append("    RequestCode: ").append(requestCode).append("\n");
				message.append("    ResultCode: ").append(resultCode).append("\n");
				message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

				FrameworkWrapper.logDebug(message.toString());
			}

			// The interstitial activity has returned
			InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		}
	}

	/*
	 * Sponsorpay Callbacks
	 */

	/**
	 * Virtual Currency callback.
	 */
	VirtualCurrencyCallback mCurrencyCallback = new VirtualCurrencyCallback() {
		@Override
		public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
			// Currency errors are only logged; no reward event is fired for that view.
			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onVirtualCurrencyError()\n");
				message.append("    Response: ").append(virtualCurrencyErrorResponse.getErrorMessage()).append("\n");
				message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

				FrameworkWrapper.logDebug(message.toString());
			}
		}

		@Override
		public void onRequestError(RequestError requestError) {
			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onVirtualCurrencyRequestError()\n");
				message.append("    Response: ").append(requestError.getDescription()).append("\n");
				message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

				FrameworkWrapper.logDebug(message.toString());
			}
		}

		@Override
		public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onVirtualCurrencySuccess()\n");
				message.append("    Coins: ").append(virtualCurrencyResponse.getDeltaOfCoins()).append("\n");
				message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

				FrameworkWrapper.logDebug(message.toString());
			}

			// Math.ceil rounds fractional coins up before the int cast; for example, a delta of
			// 2.3 becomes 3 and 2.0 stays 2.
			int reward = (int) Math.ceil(virtualCurrencyResponse.getDeltaOfCoins());

			// Reward user with the virtual currency / coins we got from the currency callback
			InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, reward);
		}
	};

	// Ad is ready to show
	@Override
	public void onAdAvailable(Intent intent) {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onSPBrandEngageOffersAvailable()\n");
			message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

			FrameworkWrapper.logDebug(message.toString());
		}

		// Storing the Intent is what makes hasInterstitialReady true, so it is set before the base
		// class is notified.
		mInterstitialIntent = intent;

		onInterstitialReceived();
	}

	// No ad available
	@Override
	public void onAdNotAvailable(AdFormat ad) {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onSPBrandEngageOffersNotAvailable()\n");
			message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

			FrameworkWrapper.logDebug(message.toString());
		}

		// Clearing the Intent keeps readiness false after a failed fill.
		mInterstitialIntent = null;

		onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
	}

	// The ad request failed
	@Override
	public void onRequestError(RequestError error) {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onSPBrandEngageError()\n");
			message.append("    Error: ").append(error.getDescription()).append("\n");
			message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

			FrameworkWrapper.logDebug(message.toString());
		}

		// A request error is handled like no fill: the stored Intent is dropped and the base class
		// gets the same no-fill error.
		mInterstitialIntent = null;

		onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
	}
}
