/*
 * Adapts the Chartboost SDK to the framework's interstitial backend contract. The constructor
 * reads the app id, signature, debug flag and timeout from the backend config, and rejects a
 * missing id or signature. init starts the SDK with manual caching and installs a delegate. The
 * request, show and ready methods all use one fixed location string. The SDK's cache, display,
 * click, dismiss and load-failure callbacks arrive in the inner delegate, which forwards them to
 * the base class or to InterstitialManager under the module identifier, and activity lifecycle
 * events are relayed to the SDK from init's registration until dispose unregisters.
 */
package com.hg.framework;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import java.util.HashMap;

/**
 * InterstitialBackendChartboost - Provides interstitial ads from Chartboost
 * using their Android SDK.
 */

public class InterstitialBackendChartboost extends AbstractInterstitialBackend implements IActivityLifecycleListener {

	/** Tag for all log entries created by this class. */
	private static final String LOG_TAG = "IntersititialBackendChartboost";

	/** Configuration key: Enable or disable intensive debug logs. */
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "chartboost.debug.logs";
	/** Configuration key: Application identifier. */
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "chartboost.application.identifier";
	/** Configuration key: Application signature. */
	private static final String BACKEND_KEY_APPLICATION_SIGNATURE = "chartboost.application.signature";
	/** Configuration key: Request timeout. */
	private static final String BACKEND_KEY_REQUEST_TIMEOUT = "chartboost.request.timeout";

	/**
	 * Created in init, so it is null until then; it is the object registered with setDelegate and
	 * receives every SDK callback handled here.
	 */
	private ChartboostDelegateImpl mDelegate;
	/**
	 * Read once in the constructor; both must be non-null or construction throws, and init passes
	 * them to startWithAppId.
	 */
	private final String mApplicationIdentifier;
	private final String mApplicationSignature;

	public InterstitialBackendChartboost(String moduleIdentifier, HashMap<String, String> backendConfig) {
		super(moduleIdentifier, backendConfig);

		mLogTag = LOG_TAG;

		// Debug logging falls back to off, and the timeout keeps the value already held in the
		// inherited mRequestTimeout when its key is absent.
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendConfig, false);
		mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendConfig, null);
		mApplicationSignature = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_SIGNATURE, backendConfig, null);
		mRequestTimeout = FrameworkWrapper.getFloatProperty(BACKEND_KEY_REQUEST_TIMEOUT, backendConfig, mRequestTimeout);

		// Both credentials are checked before throwing so the error log names every missing key at
		// once; with neither set, the message lists both configuration keys.
		if (mApplicationIdentifier == null || mApplicationSignature == null) {
			StringBuffer message = new StringBuffer();
			message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ctor()\n");
			message.append("    ERROR creating the plugin");
			if (mApplicationIdentifier == null) {
				message.append("\n    Missing application identifier, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER);
				message.append(" to set a valid identifier");
			}
			if (mApplicationSignature == null) {
				message.append("\n    Missing application signature, use ").append(BACKEND_KEY_APPLICATION_SIGNATURE);
				message.append(" to set a valid signature");
			}

			FrameworkWrapper.logError(message.toString());
			// Throwing aborts creation of the module; no SDK call has been made yet because all
			// SDK setup happens in init.
			throw new IllegalArgumentException("Failed to create InterstitialBackend-Chartboost module: " + mModuleIdentifier);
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

		// Release activity listener
		PluginRegistry.unregisterActivityLifecycleListener(this);

		// Ends the SDK session for the framework's current activity, pairing with the onCreate
		// call made in init.
		Activity activity = FrameworkWrapper.getActivity();
		Chartboost.onDestroy(activity);
	}

	@Override
	public InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {

		// Only asks the SDK to cache an ad; the outcome arrives later through didCacheInterstitial
		// or didFailToLoadInterstitial, so the returned status only means the request was issued.
		// The location string must match the one used in doShowInterstitial and
		// hasInterstitialReady.
		Chartboost.cacheInterstitial("Game Screen");

		return InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
	}

	@Override
	public boolean doShowInterstitial() {

		// Returns true without checking readiness first; whether an ad actually appears is
		// reported through didDisplayInterstitial.
		Chartboost.showInterstitial("Game Screen");

		return true;
	}

	@Override
	public boolean hasInterstitialReady() {
		// Readiness is asked of the SDK directly, with no local flag, using the same location key
		// as the cache request.
		return Chartboost.hasInterstitial("Game Screen");
	}

	@Override
	public void init() {
		super.init();

		// The delegate must exist before setDelegate below; creating it here keeps the constructor
		// free of SDK objects.
		mDelegate = new ChartboostDelegateImpl();

		Activity activity = FrameworkWrapper.getActivity();

		Chartboost.startWithAppId(activity, mApplicationIdentifier, mApplicationSignature);
		// With auto caching off, an ad is fetched only when doRequestInterstitial calls
		// cacheInterstitial.
		Chartboost.setImpressionsUseActivities(true);
		Chartboost.setAutoCacheAds(false);
		Chartboost.setDelegate(mDelegate);
		// The SDK's onCreate and onStart are called by hand here; the listener's own onCreate is
		// empty, so the lifecycle relays below only forward events from onStart onward.
		Chartboost.onCreate(activity);

		if (mEnableDebugLogs) {
			// Verbose integration logging is switched on only with the debug flag.
			Chartboost.setLoggingLevel(CBLogging.Level.INTEGRATION);
		}

		Chartboost.onStart(activity);

		// Setup lifecycle handling
		PluginRegistry.registerActivityLifecycleListener(this);

		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): init()\n");
			message.append("    Identifier: ").append(mApplicationIdentifier).append("\n");
			// The signature is masked so the secret does not appear in debug logs.
			message.append("    Signature: <hidden>\n");
			message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

			FrameworkWrapper.logDebug(message.toString());
		}
	}

	/*
	 * IActivityLifecycleListener interface
	 */

	@Override
	public void onCreate() {
	}
	@Override
	public void onDestroy() {
		// Each relay fetches the activity afresh from FrameworkWrapper instead of keeping a
		// reference.
		Activity activity = FrameworkWrapper.getActivity();

		Chartboost.onDestroy(activity);
	}
	@Override
	public void onPause() {
		Activity activity = FrameworkWrapper.getActivity();

		Chartboost.onPause(activity);
	}
	@Override
	public void onRestart() {
	}
	@Override
	public void onResume() {
		Activity activity = FrameworkWrapper.getActivity();

		Chartboost.onResume(activity);
	}
	@Override
	public void onStart() {
		Activity activity = FrameworkWrapper.getActivity();

		Chartboost.onStart(activity);
	}
	@Override
	public void onStop() {
		Activity activity = FrameworkWrapper.getActivity();

		Chartboost.onStop(activity);
	}

	/*
	 * Chartboost Callbacks
	 */

	private class ChartboostDelegateImpl extends ChartboostDelegate {

		/**
		 * Called after an interstitial has been cached.
		 * @param location The location for the Chartboost impression type.
		 */
		@Override
		public void didCacheInterstitial(String location) {
			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): didCacheInterstitial()\n");
				message.append("    Location: ").append(location).append("\n");
				message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

				FrameworkWrapper.logDebug(message.toString());
			}

			// No ad object is stored here; hasInterstitialReady asks the SDK, so this only
			// triggers the base class's received handling.
			onInterstitialReceived();
		}

		/**
		 * Called after a user has clicked an interstitial.
		 * @param location The location for the Chartboost impression type.
		 */
		@Override
		public void didClickInterstitial(String location) {
			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): didClickInterstitial()\n");
				message.append("    Location: ").append(location).append("\n");
				message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

				FrameworkWrapper.logDebug(message.toString());
			}

			// A click on the ad leaves the application
			InterstitialManager.fireOnLeaveApplication(mModuleIdentifier);
		}

		/**
		 * Called after an interstitial has been dismissed.
		 * @param location The location for the Chartboost impression type.
		 */
		@Override
		public void didDismissInterstitial(String location) {
			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): didDismissInterstitial()\n");
				message.append("    Location: ").append(location).append("\n");
				message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

				FrameworkWrapper.logDebug(message.toString());
			}

			// Dismissal goes straight to InterstitialManager rather than through a base-class
			// helper.
			InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		}

		/**
		 * Called after an interstitial has been displayed on the screen.
		 * @param location The location for the Chartboost impression type.
		 */
		@Override
		public void didDisplayInterstitial(String location) {
			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): didDisplayInterstitial()\n");
				message.append("    Location: ").append(location).append("\n");
				message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

				FrameworkWrapper.logDebug(message.toString());
			}

			InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
		}

		/**
		 * Called after an interstitial has attempted to load from the Chartboost API servers but failed.
		 * @param location The location for the Chartboost impression type.
		 * @param error Error codes have been listed within the CBError class.
		 */
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			if (mEnableDebugLogs) {
				StringBuffer message = new StringBuffer();
				message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): didFailToLoadInterstitial()\n");
				message.append("    Location: ").append(location).append("\n");
				// error.name() logs the SDK error's enum constant name.
				message.append("    Error: ").append(error.name()).append("\n");
				message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

				FrameworkWrapper.logDebug(message.toString());
			}

			// Every load failure is reported as no-fill, whatever the SDK error code was.
			onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
		}
	}
}
