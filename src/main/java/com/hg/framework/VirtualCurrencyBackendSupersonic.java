/*
 * Connects the app's virtual-currency layer to the Supersonic offerwall SDK. The constructor reads
 * settings from the parameter map and throws if required values are missing. init() gets a
 * publisher from SupersonicManager, registers for activity lifecycle events and starts offerwall
 * initialisation. Offer requests wait for the init result, then show the wall, retry init, or
 * report a close at once. Closing the wall, through the SDK callback or an activity resume, fires
 * a close event and asks for currency. In local-callback mode credits are polled with growing
 * delays; otherwise SupersonicManager delivers them through onReceivedCurrency.
 */
package com.hg.framework;

import android.os.Handler;

import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.util.HashMap;
import java.util.Map;

public class VirtualCurrencyBackendSupersonic implements VirtualCurrencyBackend, OfferwallListener, IActivityLifecycleListener, SupersonicCurrencyUpdateListener
{
	// constants/enums
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "supersonic.debug.logs";
	/**
	 * Keys looked up in backendParameters by the constructor; missing boolean keys default to
	 * false and string keys to null.
	 */
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "supersonic.application.identifier";
	private static final String BACKEND_KEY_APPLICATION_NAME = "supersonic.application.name";
	private static final String BACKEND_KEY_USE_LOCAL_CALLBACKS = "supersonic.use.local.callbacks";
	private static final String BACKEND_KEY_ENABLE_TESTMODE = "supersonic.debug.testmode";

	// polling delays in seconds
	private static final int sTimerData[] = {
		1, 10, 30,
		60, 120, 300
	};
	// members
	private final String mModuleIdentifier;
	private final String mApplicationIdentifier;
	private final String mApplicationName;
	private final boolean mEnableDebugLogs;
	private final boolean mEnableTestMode;
	/**
	 * When true, credits arrive through onOfferwallAdCredited and the polling timer; when false,
	 * they arrive through onReceivedCurrency from SupersonicManager.
	 */
	private final boolean mUseLocalCallbacks;
	
	/**
	 * Null before init(), after dispose(), and after init() hit an exception; most callers check
	 * for null before using it.
	 */
	private Supersonic mAdsAgent;
	/**
	 * Set only just before showOfferwall(); whichever of onOfferwallClosed or onResume runs first
	 * clears it, so the close event fires once per showing.
	 */
	private boolean mOfferWallIsVisible;
	/**
	 * True once an init attempt has a result, or once init() failed with an exception; a retry in
	 * requestOffers sets it false again.
	 */
	private boolean mOfferwallInitComplete;
	private boolean mOfferwallInitSuccess;
	/**
	 * Remembers an offer request made while init was still running, so the init callback can
	 * answer it.
	 */
	private boolean mHasPendingRequest;
	/**
	 * Index into sTimerData, kept between 0 and the last index by scheduleCurrencyUpdate.
	 */
	private int mTimerIndex;
	/**
	 * Created in init(), so scheduling a currency poll requires init() to have run first.
	 */
	private Handler mCurrencyHandler;
	/**
	 * Asks the SDK for offerwall credits; the answer comes back through onOfferwallAdCredited or
	 * onGetOfferwallCreditsFail, and both schedule the next poll in local-callback mode.
	 */
	private Runnable mCurrencyRunner = new Runnable() {

		@Override
		public void run()
		{
			// After dispose() the agent is null, so a poll still pending does nothing and no
			// further poll is scheduled, which ends the chain.
			if (mAdsAgent != null)
				mAdsAgent.getOfferwallCredits();
		}
	};

	public VirtualCurrencyBackendSupersonic(String moduleIdentifier, HashMap<String, String> backendParameters)
	{
		mTimerIndex = 0;
		mModuleIdentifier = moduleIdentifier;
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendParameters, false);
		mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, backendParameters, null);
		mApplicationName = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_NAME, backendParameters, null);
		mUseLocalCallbacks = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_USE_LOCAL_CALLBACKS, backendParameters, false);
		mEnableTestMode = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_TESTMODE, backendParameters, false);

		// Creation fails when any value is missing; the name is needed only without local
		// callbacks. mEnableTestMode must be set first, since getUserIdentifier() reads it.
		boolean missingFields = mApplicationIdentifier == null || (!mUseLocalCallbacks && mApplicationName == null)
				|| getUserIdentifier().length() == 0;

		if (missingFields)
		{
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): ctor()\n");
			errorMessage.append("    ERROR creating the plugin");

			if (mApplicationIdentifier == null || mApplicationIdentifier.length() == 0)
				errorMessage.append("\n    Missing application identifier, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER).append(" to specifiy a correct identifier");

			if (!mUseLocalCallbacks && mApplicationName == null)
				errorMessage.append("\n    Missing application name, use ").append(BACKEND_KEY_APPLICATION_NAME).append(" to specifiy a correct identifier");

			// The identifier is read again so the message names each missing value; in test mode
			// it is fixed and never empty.
			if (getUserIdentifier().length() == 0)
				errorMessage.append("\n    Missing user identifier, there was an error creating or retrieving the user identifier");

			FrameworkWrapper.logError(errorMessage.toString());
			// Thrown after logging, so no instance exists when required settings are absent.
			throw new IllegalArgumentException("Failed to create VirtualCurrencyBackend-Supersonic module: " + mModuleIdentifier);
		}
	}

	/**
	 * With makeDelay the step advances once before posting, stopping at the last entry: from index
	 * 0, repeated calls wait 10, 30, 60, 120 s, then 300 s each time after that. Without makeDelay
	 * the current step is reused.
	 */
	private void scheduleCurrencyUpdate(boolean makeDelay)
	{
		if (makeDelay && mTimerIndex < sTimerData.length - 1)
		{
			++mTimerIndex;
		}
		long delay = sTimerData[mTimerIndex];
		// postDelayed takes milliseconds, so the delay in seconds is multiplied by 1000.
		mCurrencyHandler.postDelayed(mCurrencyRunner, delay * 1000);
	}

	// override methods of VirtualCurrencyBackend
	@Override
	public void dispose()
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): dispose()\n");
			logMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}
		
		// Releases the publisher and listeners only if init() got an agent; a second call does
		// nothing.
		if(mAdsAgent != null)
		{
			// Undoes what init() registered, in the same places, then clears the agent, which also
			// stops the polling chain.
			SupersonicManager.sharedInstance().releasePublisher();
			PluginRegistry.unregisterActivityLifecycleListener(this);
			SupersonicManager.sharedInstance().unregisterCurrencyUpdateListener(this);
			mAdsAgent = null;
		}
	}

	@Override
	public String getApplicationName()
	{
		if (mEnableDebugLogs && !FrameworkWrapper.isRunningOnMainThread())
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): getApplicationName()\n");
			logMessage.append("    WARNING: Method should be called on the main UI thread");
			FrameworkWrapper.logWarning(logMessage.toString());
		}

		return mApplicationName;
	}

	@Override
	public String getUserIdentifier()
	{
		if (mEnableDebugLogs && !FrameworkWrapper.isRunningOnMainThread())
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): getUserIdentifier()\n");
			logMessage.append("    WARNING: Method should be called on the main UI thread");
			FrameworkWrapper.logWarning(logMessage.toString());
		}

		// Test mode returns a fixed user, which the SDK pairs with the demo campaigns set in
		// init(); otherwise the installation ID is used, and the constructor requires it to be
		// non-empty.
		return mEnableTestMode ? "ExampleStudio" : FrameworkWrapper.getUniqueInstallationID();
	}

	@Override
	public void init()
	{
		// Resets all offerwall state, so each init() starts with no pending request and no visible
		// wall.
		mOfferWallIsVisible = false;
		mOfferwallInitComplete = false;
		mOfferwallInitSuccess = false;
		mHasPendingRequest = false;
		mCurrencyHandler = new Handler();
		
		try
		{
			mAdsAgent = SupersonicManager.sharedInstance().createPublisher();
			PluginRegistry.registerActivityLifecycleListener(this);
			
			if (mUseLocalCallbacks)
			{
				// Turns on client-side callbacks, so credits come to onOfferwallAdCredited instead
				// of through SupersonicManager.
				SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
			}
			else
			{
				// Server-side mode: SupersonicManager passes currency to this object through
				// onReceivedCurrency.
				SupersonicManager.sharedInstance().registerCurrencyUpdateListener(this);
			}

			if (mEnableTestMode)
			{
				Map<String, String> customParams = new HashMap<String, String>();
				// In test mode the offerwall custom parameter demoCampaigns is set to 1.
				customParams.put("demoCampaigns", "1");
				SupersonicConfig.getConfigObj().setOfferwallCustomParams(customParams);
			}

			if (mEnableDebugLogs)
			{
				SupersonicManager.sharedInstance().enableDebugLogs();
			}

			// The listener is set before initOfferwall so the init success or failure callback
			// reaches this object.
			mAdsAgent.setOfferwallListener(this);
			mAdsAgent.initOfferwall(FrameworkWrapper.getActivity(), mApplicationIdentifier, getUserIdentifier());
		}
		catch (Exception e)
		{
			// Undone here, since dispose() skips a backend without agent; init counts as complete,
			// so offer requests are answered with a close.
			SupersonicManager.sharedInstance().releasePublisher();
			PluginRegistry.unregisterActivityLifecycleListener(this);
			SupersonicManager.sharedInstance().unregisterCurrencyUpdateListener(this);
			mAdsAgent = null;
			mOfferwallInitComplete = true;
		}
		


		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): init()\n");
			logMessage.append("    Application ID: ").append(mApplicationIdentifier).append("\n");
			logMessage.append("    Application Name: ").append(mApplicationName).append("\n");
			logMessage.append("    Use local callbacks: ").append(mUseLocalCallbacks ? "Yes" : "No").append("\n");
			logMessage.append("    User ID: ").append(getUserIdentifier()).append("\n");
			logMessage.append("    TestMode: ").append(mEnableTestMode).append("\n");
			logMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}
		
	}

	@Override
	public void requestCurrencyUpdate()
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): requestCurrencyUpdate()\n");
			logMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}

		// Before a successful offerwall init this does nothing, so no poll is started.
		if (mAdsAgent != null && mOfferwallInitComplete && mOfferwallInitSuccess)
		{
			if (mUseLocalCallbacks)
			{
				// Resets to the shortest step, so the first poll runs after 1 s and later ones
				// back off from there.
				mTimerIndex = 0;
				scheduleCurrencyUpdate(false);
			}
			else
			{
				SupersonicManager.sharedInstance().requestCurrencyUpdate();
			}
		}
	}

	@Override
	public void requestOffers()
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): requestOffers()\n");
			logMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}

		// Four cases: init still running queues the request; no agent answers with a close at
		// once; a failed init is retried; otherwise the wall is shown.
		if (!mOfferwallInitComplete)
		{
			mHasPendingRequest = true;
		}
		else if (mAdsAgent == null)
		{
			VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
		}
		else if (!mOfferwallInitSuccess)
		{
			// Marking init incomplete makes more calls queue instead of starting extra inits, and
			// the pending flag lets the next init callback answer this request.
			mOfferwallInitComplete = false;
			mHasPendingRequest = true;
			mAdsAgent.initOfferwall(FrameworkWrapper.getActivity(), mApplicationIdentifier, getUserIdentifier());
		}
		else
		{
			// Set before showing so the later close, or a resume, knows the wall was opened here.
			mOfferWallIsVisible = true;
			mAdsAgent.showOfferwall();
		}
	}

	// implement methods for OfferwallListener
	@Override
	public void onOfferwallInitSuccess()
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): onOfferwallInitSuccess()\n");
			logMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}

		// On success a queued request is replayed, and it now takes the branch that shows the
		// wall.
		mOfferwallInitComplete = true;
		mOfferwallInitSuccess = true;

		if (mHasPendingRequest)
		{
			mHasPendingRequest = false;
			requestOffers();
		}
	}

	@Override
	public void onOfferwallInitFail(SupersonicError supersonicError)
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): onOfferwallInitFail()");

			if (supersonicError != null)
			{
				logMessage.append("\n    Error Code: ").append(supersonicError.getErrorCode());
				logMessage.append("\n    Error Message: ").append(supersonicError.getErrorMessage());

			}
			logMessage.append("\n    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}

		// On failure a queued request is answered with a close so the caller is not left waiting;
		// the next requestOffers will retry init.
		mOfferwallInitComplete = true;
		mOfferwallInitSuccess = false;

		if (mHasPendingRequest)
		{
			mHasPendingRequest = false;
			VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
		}
	}

	@Override
	public void onGetOfferwallCreditsFail(SupersonicError supersonicError)
	{
		// In local mode a failed credit query still schedules the next poll, one step further
		// along the delay table.
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): onGetOfferwallCreditsFail()");

			if (supersonicError != null)
			{
				logMessage.append("\n    Error Code: ").append(supersonicError.getErrorCode());
				logMessage.append("\n    Error Message: ").append(supersonicError.getErrorMessage());

			}

			logMessage.append("\n    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}
		
		// Set new timer for the next update
		if(mUseLocalCallbacks)
			scheduleCurrencyUpdate(true);
	}

	@Override
	public void onOfferwallOpened()
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): onOfferwallOpened()\n");
			logMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}
	}

	@Override
	public void onOfferwallShowFail(SupersonicError supersonicError)
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): onOfferwallShowFail()");

			if (supersonicError != null)
			{
				logMessage.append("\n    Error Code: ").append(supersonicError.getErrorCode());
				logMessage.append("\n    Error Message: ").append(supersonicError.getErrorMessage());

			}
			logMessage.append("\n    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}
	}

	@Override
	public void onOfferwallClosed()
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): onOfferwallClosed()\n");
			logMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}
		
		// Fires only for a showing this object started and that onResume has not already reported.
		if (mOfferWallIsVisible)
		{
			mOfferWallIsVisible = false;
			VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
			// Refreshes currency after the wall closes, since offers may have been completed while
			// it was open.
			requestCurrencyUpdate();
		}
	}

	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag)
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): onOfferwallAdCredited()\n");
			logMessage.append("    Credits: ").append(credits).append("\n");
			logMessage.append("    TotalCredits: ").append(totalCredits).append("\n");
			logMessage.append("    TotalCreditsFlag: ").append(totalCreditsFlag).append("\n");
			logMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}
		
		// In local mode every credit answer schedules the next poll with a longer delay, so
		// polling goes on, at most every 300 s, until dispose(); the method returns true in this
		// mode and false otherwise.
		if(mUseLocalCallbacks)
		{
			scheduleCurrencyUpdate(true);
			// A zero result still keeps polling, but only a positive amount fires a currency
			// event.
			if(credits > 0)
				VirtualCurrencyManager.fireOnCurrencyUpdate(mModuleIdentifier, credits);
		}
		else return false;

		return true;
	}

	@Override
	public void onReceivedCurrency(int credit)
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logMessage = new StringBuffer();
			logMessage.append("VirtualCurrencyBackendSupersonic(").append(mModuleIdentifier).append("): onReceivedCurrency()\n");
			logMessage.append("    Amount: ").append(credit).append("\n");
			logMessage.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logMessage.toString());
		}
		
		// Zero or negative amounts are dropped without an event.
		if (credit > 0)
		{
			VirtualCurrencyManager.fireOnCurrencyUpdate(mModuleIdentifier, credit);
		}
	}

	// implement methods for IActivityLifecycleListener
	@Override
	public void onCreate()
	{
	}

	@Override
	public void onResume()
	{
		// Passes the resume on to the SDK with the current activity, if an agent exists.
		if(mAdsAgent != null)
			mAdsAgent.onResume(FrameworkWrapper.getActivity());
		
		// Resuming while the wall is marked visible counts as the wall having closed; clearing the
		// flag keeps a later onOfferwallClosed from firing a second event.
		if (mOfferWallIsVisible)
		{
			mOfferWallIsVisible = false;
			VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
			requestCurrencyUpdate();
		}
	}

	@Override
	public void onPause()
	{
		// Passes the pause on to the SDK, matching onResume.
		if(mAdsAgent != null)
			mAdsAgent.onPause(FrameworkWrapper.getActivity());
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onDestroy()
	{
	}

	@Override
	public void onRestart()
	{
	}
}
