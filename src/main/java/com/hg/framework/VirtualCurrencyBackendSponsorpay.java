/*
 * Connects the framework's virtual currency interface to the Fyber SDK. init() calls
 * SponsorpayManager.create, makes a Handler and gets an activity-result request code.
 * requestOffers() asks for an offer wall and opens it under that code, and closing the wall starts
 * a currency poll. Each poll asks the SDK for the coin delta, passes positive amounts to
 * VirtualCurrencyManager, and schedules the next poll: a longer delay after a success, the same
 * delay after an error. dispose() ends the session and stops polling, and the constructor throws
 * if the application identifier or the security token is missing from the settings.
 */
package com.hg.framework;

import android.content.Intent;
import android.os.Handler;

import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.hg.android.cocos2dx.hgutil.IActivityResultListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import java.util.HashMap;

public class VirtualCurrencyBackendSponsorpay implements VirtualCurrencyBackend, IActivityResultListener, RequestCallback {

	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER	= "sponsorpay.application.identifier";
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS		= "sponsorpay.debug.logs";
	private static final String BACKEND_KEY_SECURITY_TOKEN			= "sponsorpay.security.token";

	/**
	 * Poll delays in seconds, walked by mTimerIndex, with the last entry repeating once reached.
	 * After a request the first poll runs 1 s later; with every poll succeeding the next ones
	 * follow after 10, 30, 60, 120, 300, 300… seconds.
	 */
	private static final int[] sTimerData	= { 1, 10, 30, 60, 2*60, 5*60 };

	final private String mModuleIdentifier;
	final private boolean mEnableDebugLogs;
	final private String mApplicationIdentifier;
	final private String mApplicationSecret;

	/**
	 * Set by init() from PluginRegistry and used both to open the offer wall and to pick its
	 * result out in onActivityResult; it stays 0 before init().
	 */
	private int mCurrencyRequestCode;
	/**
	 * Made in init() and set back to null by dispose(); while it is null, scheduleCurrencyUpdate
	 * posts nothing, so polling can only run between init() and dispose().
	 */
	private Handler mCurrencyHandler;
	/**
	 * Reset to 0 by requestCurrencyUpdate and raised only by scheduleCurrencyUpdate(true), which
	 * only a successful poll calls.
	 */
	private int mTimerIndex;
	
	public VirtualCurrencyBackendSponsorpay(String inModuleIdentifier, HashMap<String, String> inSettings) {
		mTimerIndex = 0;
		mModuleIdentifier = inModuleIdentifier;
		
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, inSettings, false);
		
		mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, inSettings, null);
		mApplicationSecret = FrameworkWrapper.getStringProperty(BACKEND_KEY_SECURITY_TOKEN, inSettings, null);
		
		// Both the identifier and the token are required; the debug flag falls back to false.
		boolean successful = true;
		if (mApplicationIdentifier == null || mApplicationSecret == null)
			successful = false;
		
		if (!successful) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): ctor()\n");
			buffer.append("    ERROR creating the plugin");
			if (mApplicationIdentifier == null)
				buffer.append("\n    Missing application identifier, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER).append(" to specifiy a correct identifier");
			if (mApplicationSecret == null)
				buffer.append("\n    Missing security token, use ").append(BACKEND_KEY_SECURITY_TOKEN).append(" to specifiy a correct token");
			FrameworkWrapper.logError(buffer.toString());
			// Throwing here means a module with missing settings is never built; the logged
			// message names each setting that was absent.
			throw new IllegalArgumentException("Failed to create VirtualCurrencyBackend-Sponsorpay module: " + mModuleIdentifier);
		}
	}
	
	/**
	 * Needs the mCurrencyHandler that init() creates; after dispose() it schedules nothing. A poll
	 * still pending is replaced, so only one chain of polls runs.
	 */
	private void scheduleCurrencyUpdate(boolean inIncreaseTime) {
		if (mCurrencyHandler == null)
			return;
		mCurrencyHandler.removeCallbacks(currencyRunner);
		// Only a success moves to a longer delay, and the index stops at the last entry; errors
		// retry after the current delay.
		if (inIncreaseTime && mTimerIndex < sTimerData.length-1)
			mTimerIndex++;
		
		// sTimerData holds seconds and postDelayed takes milliseconds, hence the factor 1000.
		mCurrencyHandler.postDelayed(currencyRunner, 1000 * sTimerData[mTimerIndex]);
	}
	
	private Runnable currencyRunner = new Runnable() {
		public void run() {
			// Every poll builds a new requester around the one shared callback; each of the
			// callback's three answers schedules the next poll, so the chain runs on until
			// dispose() clears the Handler.
			VirtualCurrencyRequester virtualCurrencyRequester = VirtualCurrencyRequester.create(mCurrencyCallback);
			virtualCurrencyRequester.request(FrameworkWrapper.getActivity());
		}
	};
	
	VirtualCurrencyCallback mCurrencyCallback = new VirtualCurrencyCallback() {

		@Override
		public void onError(VirtualCurrencyErrorResponse inResponse) {
			if (mEnableDebugLogs) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onVirtualCurrencyError()\n");
				buffer.append("    Response: ").append(inResponse.getErrorMessage()).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			
			scheduleCurrencyUpdate(false);
		}

		@Override
		public void onRequestError(RequestError inError) {
			if (mEnableDebugLogs) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onVirtualCurrencyRequestError()\n");
				buffer.append("    Response: ").append(inError.getDescription()).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			
			scheduleCurrencyUpdate(false);
		}

		@Override
		public void onSuccess(VirtualCurrencyResponse inResponse) {
			if (mEnableDebugLogs) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onVirtualCurrencySuccess()\n");
				buffer.append("    Coins: ").append(inResponse.getDeltaOfCoins()).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			
			// Rounds the delta up: 0.2 gives 1 coin, which is reported, while -0.5 gives 0, which
			// is not.
			int coins = (int)Math.ceil(inResponse.getDeltaOfCoins());
			if (coins > 0) {
				VirtualCurrencyManager.fireOnCurrencyUpdate(mModuleIdentifier, coins);
			}
			// A success moves to the next delay even when no coins came in.
			scheduleCurrencyUpdate(true);
		}
		
	};
	
	@Override
	public void dispose() {
		if (mEnableDebugLogs) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): dispose()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		
		SponsorpayManager.dispose();
		
		// Polling stops: the pending poll is removed, and an answer still on its way schedules none.
		if (mCurrencyHandler != null)
			mCurrencyHandler.removeCallbacks(currencyRunner);
		// With the Handler gone, an answer still on its way reaches scheduleCurrencyUpdate and
		// posts nothing.
		mCurrencyHandler = null;
		
		// Frees the code registered in init(), so a later offer-wall result no longer reaches this
		// module.
		PluginRegistry.unregisterActivityResultListener(mCurrencyRequestCode);
	}

	@Override
	public void init() {
		SponsorpayManager.create(mApplicationIdentifier, mApplicationSecret, FrameworkWrapper.getUniqueInstallationID());

		// new Handler() binds to the Looper of the calling thread, so init() must run on a thread
		// that has one, and must run before any currency request, or scheduling does nothing.
		mCurrencyHandler = new Handler();
		mCurrencyRequestCode = PluginRegistry.registerActivityResultListener(this);

		if (mEnableDebugLogs) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): init()\n");
			buffer.append("    Application ID: ").append(mApplicationIdentifier).append("\n");
			buffer.append("    Application Secret: ").append("***").append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code belong to other listeners and are ignored.
		if (requestCode == mCurrencyRequestCode) {
			if (mEnableDebugLogs) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onActivityResult()\n");
				buffer.append("    Request Code: ").append(requestCode).append("\n");
				buffer.append("    Result Code: ").append(resultCode).append("\n");
				buffer.append("    Data: ").append(data).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			
			// Closing the wall restarts polling at the 1 s delay before the closed event is sent.
			requestCurrencyUpdate();
			
			VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
		}
	}

	@Override
	public void onAdAvailable(Intent inIntent) {
		if (mEnableDebugLogs) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onAdAvailable()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		
		// Starts the wall under mCurrencyRequestCode so that its result comes back to
		// onActivityResult above.
		FrameworkWrapper.getActivity().startActivityForResult(inIntent, mCurrencyRequestCode);
	}

	@Override
	public void onAdNotAvailable(AdFormat inFormat) {
		if (mEnableDebugLogs) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onAdNotAvailable()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		
		// No offer wall is reported as a closed wall, but unlike a real close it starts no
		// currency poll.
		VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
	}

	@Override
	public void onRequestError(RequestError inError) {
		if (mEnableDebugLogs) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): onRequestError()\n");
			buffer.append("    Reason: ").append(inError.getDescription()).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		
		// This is the offer-wall request's error, which only reports the wall as closed; errors
		// from a currency poll go to mCurrencyCallback and reschedule instead.
		VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
	}

	@Override
	public void requestCurrencyUpdate() {
		if (mEnableDebugLogs) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): requestCurrencyUpdate()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		
		// Starts again from the shortest delay and replaces any poll still pending.
		mTimerIndex = 0;
		scheduleCurrencyUpdate(false);
	}

	@Override
	public void requestOffers() {
		if (mEnableDebugLogs) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("VirtualCurrencyBackendSponsorpay(").append(mModuleIdentifier).append("): requestOffers()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		
		// Passes this object as the RequestCallback, so the answer arrives in onAdAvailable,
		// onAdNotAvailable or onRequestError.
		OfferWallRequester.create(this).request(FrameworkWrapper.getActivity());
	}
}
