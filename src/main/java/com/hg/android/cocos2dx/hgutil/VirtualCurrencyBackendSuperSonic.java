/*
 * Connects a Supersonic offerwall publisher to the app's virtual-currency backend interface. init
 * reads its settings from the backend data map; when every check passes, it creates a publisher
 * through SuperSonicManager and registers this object for activity lifecycle and currency-update
 * callbacks. init, dispose, requestOffers and requestCurrencyUpdate post their work to the UI
 * thread of the Application activity. The last three act on the SDK only when mHasValidData, which
 * only init sets, is true. Offerwall closings and positive currency amounts go to
 * VirtualCurrencyManager under the module identifier, so init must come first to fill the fields
 * the other calls read.
 */
package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.listeners.OnOfferWallListener;

import java.util.HashMap;
import java.util.Map;

public class VirtualCurrencyBackendSuperSonic implements VirtualCurrencyBackend,
																										  OnOfferWallListener,
																										  IActivityLifecycleListener,
																										  SuperSonicCurrencyUpdateListener {


	/** Tag for logging. */
	private static final String LOG_TAG = "VirtualCurrencyBackend-Supersonic";

	/** Backend data key to enable debug logs */
	public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "supersonic.debug.logs";

	/** Backend data key to enable testmode */
	public static final String BACKEND_KEY_ENABLE_TESTMODE = "supersonic.debug.testmode";

	/** Backend data key for the application identifier */
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "supersonic.application.identifier";

	/** Backend data key for the application name */
	private static final String BACKEND_KEY_APPLICATION_NAME = "supersonic.application.name";

	/**
	 * Stays null until init creates the publisher, and init sets it back to null if setup throws;
	 * the lifecycle hooks test it before use.
	 */
	private SSAPublisher	mAdsAgent;
	private String				mApplicationIdentifier;
	private String				mApplicationName;

	private String				mModuleIdentifier;
	private boolean				mEnableDebugLogs;
	private boolean				mEnableTestMode;
	/**
	 * True only when the API level, application identifier, application name and user identifier
	 * all pass and setup did not throw; dispose, requestOffers and requestCurrencyUpdate check it
	 * before touching the SDK.
	 */
	private boolean				mHasValidData;


	@Override
	public void init(final String moduleIdentifier, final HashMap<String, String> backendData) {
		Activity activity = Application.getInstance();
		// Work is posted to the UI thread, so the fields are set asynchronously; later request
		// methods also post there, and from a non-UI caller they queue behind this runnable in
		// call order.
		activity.runOnUiThread(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {

				mModuleIdentifier = moduleIdentifier;
				// Each key is prefixed with the module identifier and a dot, so module "vc" reads
				// "vc.supersonic.debug.logs"; missing booleans default to false and missing
				// strings to null.
				mEnableDebugLogs = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_ENABLE_DEBUG_LOGS,
																											backendData,
																											true,
																											false);

				// Cleared first so that a repeated init that fails leaves the backend disabled.
				mHasValidData = false;
				mApplicationIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_IDENTIFIER,
																													backendData,
																													true,
																													null);
				mApplicationName = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_NAME,
																										 backendData,
																										 true,
																										 null);
				// Read before the validity check below, because getUserIdentifier returns its
				// fixed test value only once test mode is known.
				mEnableTestMode = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_ENABLE_TESTMODE,
																										 backendData,
																										 true,
																										 false);

				// The error message below names HONEYCOMB as API level 11; on older devices no
				// publisher is created and mHasValidData stays false.
				boolean requiredApiGotReached = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB; // min version for Supersonic 5.9
				if (requiredApiGotReached) {

					if ( (mApplicationIdentifier != null) &&
							 (mApplicationName != null) &&
							 (getUserIdentifier().length() > 0) ) {

						try {
							// Any exception in these steps skips the assignment to true, so the
							// backend stays disabled.
							mAdsAgent = SuperSonicManager.sharedInstance().createPublisher();
							PluginRegistry.registerActivityLifecycleListener(VirtualCurrencyBackendSuperSonic.this);
							SuperSonicManager.sharedInstance().registerCurrencyUpdateListener(VirtualCurrencyBackendSuperSonic.this);

							if (mEnableDebugLogs) {

								SuperSonicManager.sharedInstance().enableDebugLogs();
							}

							mHasValidData = true;
						}
						catch (Exception e) {

							mAdsAgent = null;
						}
					}
				}

				if (mEnableDebugLogs) {

					Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): init()");
					Log.i(LOG_TAG, "    Application ID: " + mApplicationIdentifier);
					Log.i(LOG_TAG, "    Application Name: " + mApplicationName);
					Log.i(LOG_TAG, "    User ID: " + getUserIdentifier());
					Log.i(LOG_TAG, "    TestMode: " + mEnableTestMode);
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
				}
				// Several error lines can print together, one for each failed requirement.
				if (!mHasValidData) {

					Log.e(LOG_TAG, "VirtualCurrencyBackendSuperSonic(" + mModuleIdentifier + "): init()");
					Log.e(LOG_TAG, "    ERROR initializing the plugin");

					if (mApplicationIdentifier == null) {
						Log.e(LOG_TAG, "    Missing application identifier, use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to specifiy a correct identifier");
					}
					if (mApplicationName == null) {
						Log.e(LOG_TAG, "    Missing application name, use " + BACKEND_KEY_APPLICATION_NAME + " to specifiy a correct identifier");
					}
					if (getUserIdentifier().length() == 0) {
						Log.e(LOG_TAG, "    Missing user identifier, there was an error creating or retrieving the user identifier");
					}
					if (mAdsAgent == null) {
						Log.e(LOG_TAG, "    There was an error initializing the SuperSonic ad publisher");
					}
					if(!requiredApiGotReached){
						Log.e(LOG_TAG, "Current Device has API Level " + Build.VERSION.SDK_INT + ". Min for SuperSonic 5.9 is Level 11 (HONEYCOMB)!");
					}
				}
			}
		});
	}

	@Override
	public void dispose() {
		Activity activity = Application.getInstance();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mEnableDebugLogs) {

					Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): dispose()");
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
				}
				if (mHasValidData) {

					// Runs only after a successful init, releasing the shared publisher and
					// removing both listener registrations.
					SuperSonicManager.sharedInstance().releasePublisher();
					PluginRegistry.unregisterActivityLifecycleListener(VirtualCurrencyBackendSuperSonic.this);
					SuperSonicManager.sharedInstance().unregisterCurrencyUpdateListener(VirtualCurrencyBackendSuperSonic.this);
				}
			}
		});
	}

	@Override
	public void requestOffers() {
		Activity activity = Application.getInstance();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mEnableDebugLogs) {

					Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): requestOffers()");
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
				}

				// Without valid data no offerwall is shown, and the closed event fires at once,
				// the same event callers get after a real offerwall is dismissed.
				if (!mHasValidData) {
					VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
				}
				else {

					// Stays null outside test mode; in test mode the map is {"demoCampaigns":
					// "1"}.
					Map<String, String> parameters = null;
					if (mEnableTestMode) {

						parameters = new HashMap<String, String>();
						parameters.put("demoCampaigns", "1");
					}

					// Passing this as the listener routes the onOW callbacks below back to this
					// object.
					mAdsAgent.showOfferWall(mApplicationIdentifier, getUserIdentifier(), parameters, VirtualCurrencyBackendSuperSonic.this);
				}
			}
		});
	}

	@Override
	public void requestCurrencyUpdate() {
		Activity activity = Application.getInstance();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mEnableDebugLogs) {

					Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): requestCurrencyUpdate()");
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
				}
				if (mHasValidData) {
					// The result comes back through onReceivedCurrency.
					SuperSonicManager.sharedInstance().requestCurrencyUpdate();
				}
			}
		});
	}

	@Override
	public String getUserIdentifier() {

		// The thread warning is written only when debug logs are on; the call still returns
		// normally from any thread.
		if (mEnableDebugLogs && !Utility.isRunningOnMainThread()) {

			Log.w(LOG_TAG, "VirtualCurrencyBackendSuperSonic(" + mModuleIdentifier + "): getUserIdentifier()");
			Log.w(LOG_TAG, "    WARNING: Method should be called on the main UI thread");
		}

		// In test mode every caller gets the fixed "ExampleStudio"; otherwise the value comes from
		// Utility.getUuid, and init treats an empty result as a failure.
		return (mEnableTestMode) ? "ExampleStudio" : Utility.getUuid();
	}

	@Override
	public String getApplicationName() {

		if (mEnableDebugLogs && !Utility.isRunningOnMainThread()) {

			Log.w(LOG_TAG, "VirtualCurrencyBackendSuperSonic(" + mModuleIdentifier + "): getApplicationName()");
			Log.w(LOG_TAG, "    WARNING: Method should be called on the main UI thread");
		}

		return mApplicationName;
	}


	// SuperSonicCurrencyUpdateListener


	@Override
	public void onReceivedCurrency(int amount) {

		if (mEnableDebugLogs) {

			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onReceivedCurrency()");
			Log.i(LOG_TAG, "    Amount: " + amount);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}

		// Zero or negative amounts are dropped, so an update of 0 fires no event and an update of
		// 5 fires fireOnCoinsEarned with 5.
		if (amount > 0) {

			VirtualCurrencyManager.fireOnCoinsEarned(mModuleIdentifier, amount);
		}
	}


	// IActivityLifecycleListener


	@Override
	public void onCreate() {
		// nothing to do
	}

	@Override
	public void onStart() {
		// nothing to do
	}

	@Override
	public void onRestart() {
		// nothing to do
	}

	@Override
	public void onResume() {

		// Registered as a lifecycle listener only on success, but still guarded against a null
		// publisher.
		if (mAdsAgent != null) {
			mAdsAgent.onResume(Application.getInstance());
		}
	}

	@Override
	public void onPause() {

		// Pause and resume are passed on to the publisher with the Application activity.
		if (mAdsAgent != null) {
			mAdsAgent.onPause(Application.getInstance());
		}
	}

	@Override
	public void onStop() {
		// nothing to do
	}

	@Override
	public void onDestroy() {
		// nothing to do
	}


	// OnOfferWallListener


	@Override
	public void onOWShowSuccess() {

		if (mEnableDebugLogs) {

			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onOWShowSuccess()");
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}
	}

	@Override
	public void onOWShowFail(String description) {

		if (mEnableDebugLogs) {

			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onOWShowFail()");
			Log.i(LOG_TAG, "    Description: " + description);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}
	}

	@Override
	public boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {

		if (mEnableDebugLogs) {

			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onOWAdCredited()");
			Log.i(LOG_TAG, "    Credits: " + credits);
			Log.i(LOG_TAG, "    TotalCredits: " + totalCredits);
			Log.i(LOG_TAG, "    TotalCreditsFlag: " + totalCreditsFlag);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}

		// Returns false for every credit notice; credits reported here are only logged, and coins
		// reach the game through onReceivedCurrency.
		return false;
	}

	@Override
	public void onGetOWCreditsFailed(String message) {

		if (mEnableDebugLogs) {

			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onGetOWCreditsFailed()");
			Log.i(LOG_TAG, "    Message: " + message);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}
	}

	// Called after the offerwall is closed; query for new credits.
	@Override
	public void onOWAdClosed() {

		// Not gated by mHasValidData: the close event fires first, then a currency update is
		// requested whose amount arrives later in onReceivedCurrency.
		VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
		SuperSonicManager.sharedInstance().requestCurrencyUpdate();
	}

	@Override
	public void onOWGeneric(String eventType, String eventData) {

		if (mEnableDebugLogs) {

			Log.i(LOG_TAG, "VirtualCurrencyBackendSupersonic(" + mModuleIdentifier + "): onOWGeneric()");
			// The generic event type and data are logged unchanged, and nothing else is done with
			// them.
			Log.i(LOG_TAG, "    Arg0: " + eventType);
			Log.i(LOG_TAG, "    Arg1: " + eventData);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}
	}
}
