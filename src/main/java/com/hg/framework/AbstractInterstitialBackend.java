package com.hg.framework;

import android.os.Handler;

import java.util.HashMap;

/**
 * This class offers an easy to use partial parent implementation for real InterstitialBackendEngines.
 * It handles:
 * 
 * <ul>
 * <li>Tracking of pending requests and of a ready interstitial.</li>
 * <li>Timeout for interstitial requests is done automatically.</li>
 * </ul>
 * 
 * An InterstitialBackendEngine can create a subclass of this. If so: <br>
 * Create an {@link InterstitialBackend} by overriding this. <br>
 * doRequestInterstitial() override:
 * e.g. doRequestInterstitial sends a request for an interstitial to an Ad network and returns. 
 * When it is received, the backend calls onInterstitialReceived(), on failure onInterstitialFailed().<br>
 * If no interstitial can be shown, InterstitialManager.fireOnInterstitialDismissed() is generated. <br>
 */
public abstract class AbstractInterstitialBackend implements InterstitialBackend {
	protected String mLogTag;
	protected boolean mEnableDebugLogs;
	protected float mRequestTimeout;
	protected boolean mHasInterstitialReady;
	protected boolean mHasPendingRequest; 
	protected String mModuleIdentifier;

	private Handler mHandler;
	private boolean mCancelTaskScheduled;

	/**
	 * This is called when interstitial request caused fail of preparing interstitial. 
	 *  
	 * @param error the error reported by the backend
	 */
	protected void onInterstitialFailed(InterstitialManager.InterstitialErrors error) {
		// The timeout is removed by posting to the UI thread rather than running in place, because
		// backend callbacks can arrive on any thread.
		if (mCancelTaskScheduled) {
			FrameworkWrapper.getActivity().runOnUiThread(mCancelRequestTimer);
		}
		
		mHasInterstitialReady = false;
		if (mHasPendingRequest) {
			// Clearing the pending flag before firing means each request gets exactly one result
			// callback. A timer that fires later, or a late callback from the ad network, then
			// finds no pending request and stays silent.
			mHasPendingRequest = false;
			InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, error);
		}
	}
	
	/**
	 * This is called when interstitial request caused successful of preparing interstitial. 
	 */
	protected void onInterstitialReceived() {
		if (mCancelTaskScheduled) {
			FrameworkWrapper.getActivity().runOnUiThread(mCancelRequestTimer);
		}
		
		if (mHasPendingRequest) {
			mHasPendingRequest = false;
			// The ready flag is only set for a request that is still pending. A receipt after a
			// timeout or failure leaves the backend not ready.
			mHasInterstitialReady = true;
			generateSuccessCallback();
		}
	}
	
	/**
	 * This class implements some commonly needed functionality for Interstitialbackends.
	 * 
	 * @param interstitialIdentifier The Ad identifier from the app.
	 */
	public AbstractInterstitialBackend(String interstitialIdentifier,HashMap<String,String>module_params) {
		//////////////////////
		// Set some default values. Subclasses can override them.
		//////////////////////

		mModuleIdentifier = interstitialIdentifier;
		mLogTag = "";
		mEnableDebugLogs = false;
		mHasInterstitialReady = false;
		mRequestTimeout = 10.0f;
		mHasPendingRequest = false;
		mCancelTaskScheduled = false;
	}

	@Override
	public void init() {
		// The Handler binds to the calling thread's Looper. init() must therefore run on such a
		// thread before any request that schedules a timeout.
		mHandler = new Handler();
	}

	@Override
	public void dispose() {
	}

	private void generateSuccessCallback() {
		int rewardAmount = getInterstitialReward();
		// A reward of 0 means a plain interstitial. Any other value is reported as rewarded, and
		// negative values are clamped, so -5 is reported as rewarded with amount 0.
		if (rewardAmount == 0) {
			InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
		} else {
			if (rewardAmount < 0) rewardAmount = 0;
			InterstitialManager.fireOnRewardedInterstitialReceived(mModuleIdentifier,rewardAmount);
		}
	}
	
	protected int getInterstitialReward() {
		return 0;
	}

	/**
	 * This method MUST be overridden by any inheriting class.
	 * In this method, the real code to request the interstitial from the Ad network should be implemented.
	 * <b>To indicate that the interstitial is requested and awaits it being delivered, return INTERSTITIAL_REQUESTED</b>. 
	 * <br><br>
	 * This method is NOT supposed to generate a callback to InterstitialManager.
	 * 
	 * @return the status of the request
	 */
	protected abstract InterstitialManager.InterstitialRequestStatus doRequestInterstitial();
	
	/**
	 * This method MUST be overridden by any inheriting class.
	 * In this method, the real code to show the interstitial that is ready to be shown should be implemented.
	 * This will only be called if <code>hasInterstitialReady()</code> returned <code>true</code> before.
	 * <br><br>
	 * This method is NOT supposed to generate a callback to InterstitialManager.
	 * 
	 * @return true if interstitial can be showed successfully or false otherwise
	 */
	protected abstract boolean doShowInterstitial();
	
	
	/**
	 * This method MUST be overridden by any inheriting class.
	 * In this method, the derived class is supposed to check if there is an interstitial ready to be shown.
	 * <br><br>
	 * This method is NOT supposed to generate a callback to InterstitialManager.
	 */	
	protected abstract boolean hasInterstitialReady();
	
	
	@Override
	public boolean isInterstitialReady() {
		if (mEnableDebugLogs) {
			StringBuffer logData = new StringBuffer();
			logData.append(mLogTag).append("(").append(mModuleIdentifier).append("): isInterstitialReady()\n");
			logData.append("    Has Interstitial: ").append((mHasInterstitialReady?"Yes":"No")).append("\n");
			logData.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logData.toString());
		}
		// Both the base bookkeeping and the subclass's own check must agree that an ad is ready.
		return (mHasInterstitialReady && hasInterstitialReady());
	}

	@Override
	public void requestInterstitial() {
		if (mEnableDebugLogs) {
			StringBuffer logData = new StringBuffer();
			logData.append(mLogTag).append("(").append(mModuleIdentifier).append("): requestInterstitial()\n");
			logData.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logData.toString());
		}
		// A second request while one is pending is ignored and gets no callback of its own.
		if (mHasPendingRequest) return;
		
		if (mCancelTaskScheduled) {
			// A leftover timeout is removed before a new one can be scheduled, so only one is ever
			// queued.
			mCancelRequestTimer.run();
		}
		
		// An ad that is still ready is reported at once, without a new network request.
		if (mHasInterstitialReady && hasInterstitialReady()) {
			generateSuccessCallback();
			return;
		}
		
		mHasInterstitialReady = false;
		mHasPendingRequest = true;
		InterstitialManager.InterstitialRequestStatus requestStatus = doRequestInterstitial();

		switch (requestStatus) {
		case INTERSTITIAL_AVAILABLE:
			onInterstitialReceived();
			break;
		case INTERSTITIAL_REQUESTED:
			// doRequestInterstitial may already have called onInterstitialReceived or
			// onInterstitialFailed synchronously. That clears the pending flag, and then no
			// timeout is scheduled.
			if (mHasPendingRequest) {
				// mRequestTimeout is in seconds, so the default 10.0f gives a delay of 10000 ms.
				mHandler.postDelayed(mRequestTimer, (long) (mRequestTimeout * 1000.0f));
				mCancelTaskScheduled = true;
			}
			break;
		case INTERSTITIAL_FAILED:
			mHasPendingRequest = false;
			InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
			break;
		default:
			break;
		}
	}
	
	private Runnable mRequestTimer = new Runnable() {
		@Override
		public void run() {
			if (mEnableDebugLogs) {
				StringBuffer logData = new StringBuffer();
				logData.append(mLogTag).append("(").append(mModuleIdentifier).append("): cancelRequest()\n");
				logData.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(logData.toString());
			}
			// The timeout has already run, so later receipts must not try to remove it.
			mCancelTaskScheduled = false;
			mHasInterstitialReady = false;
			if(mHasPendingRequest) {
				mHasPendingRequest = false;
				InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier,InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK);
			}
		}
	};
	
	private Runnable mCancelRequestTimer = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(mRequestTimer);
			mCancelTaskScheduled = false;
		}
	};

	@Override
	public void showInterstitial() {
		if (mEnableDebugLogs) {
			StringBuffer logData = new StringBuffer();
			logData.append(mLogTag).append("(").append(mModuleIdentifier).append("): showInterstitial()\n");
			logData.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logData.toString());
		}
		if(mHasInterstitialReady && hasInterstitialReady()){
			// The flag is cleared before showing, so one received ad is shown at most once. An ad
			// that cannot be shown is dismissed at once, so the caller is not left waiting.
			mHasInterstitialReady = false;
			if (!doShowInterstitial()) {
				InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
			}
		}
		else {
			// When there is nothing to show, the caller still gets a dismissed event, so its flow
			// continues as if an ad had closed.
			InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		}
	}

}
