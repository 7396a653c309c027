package com.hg.framework;

import android.os.AsyncTask;
import android.os.Handler;

import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Process-wide holder of one shared Supersonic agent, reference-counted through
 * createPublisher/releasePublisher. It also polls the coin backend for each registered currency
 * listener in turn.
 */
public class SupersonicManager implements IActivityLifecycleListener {

	private static final String LOG_TAG = "SuperSonicManager";

	private static SupersonicManager sSharedInstance;
	
	public static SupersonicManager sharedInstance() {
		if (sSharedInstance == null)
			sSharedInstance = new SupersonicManager();
		return sSharedInstance;
	}

	private int mRetainCount;
	
	private Supersonic mAdAgent;
	
	/**
	 * Every call adds one reference, even when the agent already exists, so each call must be
	 * matched by one releasePublisher.
	 */
	public Supersonic createPublisher() {
		if (mAdAgent == null) {
			mAdAgent = SupersonicFactory.getInstance();
			PluginRegistry.registerActivityLifecycleListener(this);
		}
		mRetainCount++;
		return mAdAgent;
	}
	
	private boolean mEnableDebugLogs = false;
	public void enableDebugLogs() {
		mEnableDebugLogs = true;
	}
	
	public void releasePublisher() {
		mRetainCount--;
		// The count is clamped at zero, so extra releases cannot leave a debt that a later
		// createPublisher would have to pay off.
		if (mRetainCount <= 0) {
			mRetainCount = 0;
			if (mAdAgent != null) {
				mAdAgent.release(FrameworkWrapper.getActivity());
				mAdAgent = null;
				PluginRegistry.unregisterActivityLifecycleListener(this);
			}
		}
	}
	
	@Override
	public void onCreate() { }

	@Override
	public void onPause() {
		if (mAdAgent != null)
			mAdAgent.onPause(FrameworkWrapper.getActivity());
	}

	@Override
	public void onResume() {
		if (mAdAgent != null)
			mAdAgent.onResume(FrameworkWrapper.getActivity());
	}

	@Override
	public void onRestart() { }

	@Override
	public void onStart() { }

	@Override
	public void onStop() { }

	@Override
	public void onDestroy() { }
	
	private ArrayList<SupersonicCurrencyUpdateListener> mCurrencyListeners = new ArrayList<SupersonicCurrencyUpdateListener>();
	private Handler mCurrencyHandler = null;
	private SupersonicCurrencyUpdateListener mCurrentCurrencyListener = null;
	/** The check that carries the polling on when it ends; null once a new request takes over. */
	private UpdateTask mCurrencyTask = null;
	private int mCurrencyTimeout = 0;
	
	public void registerCurrencyUpdateListener(SupersonicCurrencyUpdateListener inListener) {
		if (!mCurrencyListeners.contains(inListener))
			mCurrencyListeners.add(inListener);
	}
	
	public void unregisterCurrencyUpdateListener(SupersonicCurrencyUpdateListener inListener) {
		mCurrencyListeners.remove(inListener);
		// The pending poll is only cancelled once the last listener is gone; a poll that was
		// to ask for the removed listener asks for the first one left instead.
		if (mCurrencyListeners.size() == 0 && mCurrencyHandler != null)
			mCurrencyHandler.removeCallbacks(mCurrencyRunner);
		else if (inListener == mCurrentCurrencyListener && mCurrencyListeners.size() > 0)
			mCurrentCurrencyListener = mCurrencyListeners.get(0);
	}
	
	public void requestCurrencyUpdate() {
		// Needs at least one registered listener, otherwise get(0) throws. Each request restarts
		// the cycle at the first listener.
		mCurrentCurrencyListener = mCurrencyListeners.get(0);
		FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Created inside runOnUiThread, so the handler and every posted mCurrencyRunner
				// run on the main thread, where AsyncTask.execute is called.
				if (mCurrencyHandler == null)
					mCurrencyHandler = new Handler();
				// Cancels any queued poll and resets the back-off, so the first check runs 1 s
				// after the request. A check still in flight credits its listener but no longer
				// carries the polling on.
				mCurrencyHandler.removeCallbacks(mCurrencyRunner);
				mCurrencyTask = null;
				mCurrencyTimeout = 0;
				mCurrencyHandler.postDelayed(mCurrencyRunner, 1000);
			}
		});
	}

	private Runnable mCurrencyRunner = new Runnable() {
		public void run() {
			if (mCurrentCurrencyListener != null) {
				mCurrencyTask = new UpdateTask(mCurrentCurrencyListener.getUserIdentifier(), mCurrentCurrencyListener.getApplicationName());
				mCurrencyTask.execute(mCurrentCurrencyListener);
			}
		}
	};
	
	/**
	 * Back-off in seconds: 0→30, 30→60, 60→120, anything else→300. So the delays after each full
	 * round run 30, 60, 120, 300, 300, …
	 */
	private int updateTimer(int inTime) {
		switch (inTime) {
			case 0: inTime = 30; break;
			case 30: inTime = 60; break;
			case 60: inTime = 120; break;
			default: inTime = 300; break;
		}
		return inTime;
	}
	
	/**
	 * Does the check-then-claim round trip for one listener. The result is the number of coins
	 * granted, or 0 on any failure.
	 */
	private class UpdateTask extends AsyncTask<SupersonicCurrencyUpdateListener, Integer, Integer> {
		
		private volatile String mUserIdentifier;
		private volatile String mApplicationName;
		/** The listener current when the check is made: the coins it claims go to that one. */
		private SupersonicCurrencyUpdateListener mListener;
		
		public UpdateTask(String inUserIdentifier, String inApplicationName) {
			mUserIdentifier = inUserIdentifier;
			mApplicationName = inApplicationName;
			mListener = mCurrentCurrencyListener;
		}
		
		@Override
		protected Integer doInBackground(SupersonicCurrencyUpdateListener... params) {
			// If there is no listener to process the update, there no reason to ask the backend for the currency update
			if (params.length <= 0)
				return 0;

			if (mEnableDebugLogs) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(LOG_TAG).append(": AsyncTask()\n");
				buffer.append("    Listener: ").append(params[0]).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			
			/*
			 * The check endpoint returns <COINS>@<TIMESTAMP> for the coins waiting on the server.
			 * The claim endpoint claims those coins, passing the timestamp as "issued".
			 */
			// Bail out if the callback is invalid
			if (params[0] == null)
				return 0;
			
			int coins = 0; String timestamp = null;
			HttpURLConnection checkUrlInfo = null;
			InputStreamReader checkIs = null;
			HttpURLConnection claimUrlInfo = null;
			InputStreamReader claimIs = null;
			try {
				String checkUrl = "https://coins.example/check.php?user=" + URLEncoder.encode(mUserIdentifier, "UTF-8") + "&app=" + URLEncoder.encode(mApplicationName, "UTF-8");
				URL url = new URL(checkUrl);
				checkUrlInfo = (HttpURLConnection) url.openConnection();
				
				try {
					// Open the stream and read the full response
					checkIs = new InputStreamReader(checkUrlInfo.getInputStream());
					BufferedReader br = new BufferedReader(checkIs);
					StringBuilder sb = new StringBuilder();
					String line;
					// Lines are joined without separators, so a trailing newline does not change
					// the parsed value.
					do {
						line = br.readLine();
						if (line != null)
							sb.append(line);
					} while (line != null);
					String response = sb.toString();

					if (response != null) {
						// Needs exactly one "@". For example, "25@T" gives 25 coins and timestamp
						// "T". "25@" yields one part, because split drops trailing empties, and is
						// ignored.
						String[] parts = response.split("@");
						if (parts.length == 2) {
							String coinString = parts[0];
							timestamp = parts[1];
							try {
								// A non-numeric count becomes 0, which skips the claim.
								coins = Integer.parseInt(coinString);
							} catch (NumberFormatException nfe) {
								coins = 0;
							}
							
							if (mEnableDebugLogs) {
								StringBuffer buffer = new StringBuffer();
								buffer.append(LOG_TAG).append(": AsyncTask()\n");
								buffer.append("    Timestamp: ").append(timestamp).append("\n");
								buffer.append("    User ID: ").append(mUserIdentifier).append("\n");
								buffer.append("    Coins: ").append(coins).append("\n");
								buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
								FrameworkWrapper.logDebug(buffer.toString());
							}
							
							// Now claim the coins
							if (coins > 0 && timestamp != null) {
								String claimUrl = "https://coins.example/claim.php?user=" + URLEncoder.encode(mUserIdentifier, "UTF-8") + 
										"&app=" + URLEncoder.encode(mApplicationName, "UTF-8") + 
										"&issued=" + URLEncoder.encode(timestamp, "UTF-8");
								url = new URL(claimUrl);
								claimUrlInfo = (HttpURLConnection) url.openConnection();
								
								try {
									// Open the stream and read the full response
									claimIs = new InputStreamReader(claimUrlInfo.getInputStream());
									br = new BufferedReader(claimIs);
									sb = new StringBuilder();
									do {
										line = br.readLine();
										if (line != null)
											sb.append(line);
									} while (line != null);
									response = sb.toString();
									// Only the exact body "ok" confirms the claim. Anything else
									// reports 0 so the listener is not credited.
									if (!"ok".equals(response)) {
										FrameworkWrapper.logError("Invalid server response:" + response);
										coins = 0;
									}
								} catch (Exception e) {
									FrameworkWrapper.logError("SupersonicCurrencyUpdate Error:" + e.getMessage());
									coins = 0;
								}
							} else {
								coins = 0;
							}
						}
					}
				} catch (Exception e) {
					FrameworkWrapper.logError("SupersonicCurrencyUpdate Error:" + e.getMessage());
					coins = 0;
				}
			} catch (MalformedURLException e) {
				FrameworkWrapper.logError("SupersonicCurrencyUpdate Error:" + e.getMessage());
				coins = 0;
			} catch (IOException e) {
				FrameworkWrapper.logError("SupersonicCurrencyUpdate Error:" + e.getMessage());
				coins = 0;
			} finally {
				if (checkIs != null)
					try {checkIs.close();} catch (Exception e) {}
				if (claimIs != null)
					try {claimIs.close();} catch (Exception e) {}
				
				if (checkUrlInfo != null)
					checkUrlInfo.disconnect();
				if (claimUrlInfo != null)
					claimUrlInfo.disconnect();
			}
			return coins;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the main thread. The coins go to the listener asked for, even if it was
			// unregistered meanwhile; only the check of the latest request polls on.
			mListener.onReceivedCurrency(result);
			if (mCurrencyTask != this)
				return;
			int index = mCurrencyListeners.indexOf(mListener);
			if (!mCurrencyListeners.isEmpty()) {
				// Listeners are polled back-to-back with no delay. After the last one, or one
				// unregistered meanwhile, the cycle waits for the next back-off step and starts
				// again at the first.
				if (index >= 0 && index + 1 < mCurrencyListeners.size()) {
					mCurrentCurrencyListener = mCurrencyListeners.get(index + 1);
					mCurrencyRunner.run();
				} else {
					mCurrentCurrencyListener = mCurrencyListeners.get(0);
					mCurrencyTimeout = updateTimer(mCurrencyTimeout);
					mCurrencyHandler.postDelayed(mCurrencyRunner, 1000 * mCurrencyTimeout);
				}
			}
		}
	}
}
