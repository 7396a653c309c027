/*
 * Polls currency updates for every registered listener in turn through one shared singleton.
 * requestCurrencyUpdate starts with the first listener and schedules currencyRunner one second
 * later on a UI-thread Handler. currencyRunner requests new coins with the current listener's
 * credentials. Each success or error response is handed to that listener, and then the next
 * listener is queried at once. After the last listener, polling wraps back to the first with a
 * growing delay of 30, 60, 120 and then 300 seconds.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.os.Handler;

import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SponsorpayCurrencyUpdate implements SPCurrencyServerListener {

	/**
	 * Created lazily by sharedInstance, without any locking.
	 */
	private static SponsorpayCurrencyUpdate instance;
	private ArrayList<SponsorpayCurrencyUpdateListener> currencyListeners = new ArrayList<SponsorpayCurrencyUpdateListener>();
	private Handler currencyHandler = null;
	private SponsorpayCurrencyUpdateListener currentCurrencyListener = null;
	private int currencyTimer = 0;

	public static SponsorpayCurrencyUpdate sharedInstance()
	{
		if (instance == null) {
			instance = new SponsorpayCurrencyUpdate();
		}
		return instance;
	}
	
	public void registerCurrencyUpdateListener(SponsorpayCurrencyUpdateListener listener)
	{
		// contains stops a listener from being added twice, which would make it be polled twice
		// per round.
		if (!currencyListeners.contains(listener)) {
			currencyListeners.add(listener);
		}
	}
	
	public void unregisterCurrencyUpdateListener(SponsorpayCurrencyUpdateListener listener)
	{
		currencyListeners.remove(listener);
		// Once the last listener is gone, any pending poll is cancelled. A response already in
		// flight still arrives at the callbacks.
		if (currencyListeners.size() == 0 && currencyHandler != null) {
			currencyHandler.removeCallbacks(currencyRunner);
		}
	}

	public void requestCurrencyUpdate()
	{
		// At least one listener must already be registered, because get(0) on an empty list throws
		// IndexOutOfBoundsException.
		currentCurrencyListener = currencyListeners.get(0);
		Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
            public void run() {
        		// The Handler is created inside runOnUiThread, so it is bound to the UI thread's
        		// looper. Removing pending callbacks and zeroing the timer restarts the backoff
        		// from the beginning.
        		if (currencyHandler == null) {
        			currencyHandler = new Handler();
        		}
                currencyHandler.removeCallbacks(currencyRunner);
                currencyTimer = 0;
        		currencyHandler.postDelayed(currencyRunner, 1000);
            }
		});
	}
	
	private Runnable currencyRunner = new Runnable() {
		public void run() {
			final Activity activity = Cocos2dxActivity.getInstance();
			if (currentCurrencyListener != null) {
				String credentials = currentCurrencyListener.getCredentials();
				SponsorPayPublisher.requestNewCoins(credentials, activity.getApplicationContext(),
						SponsorpayCurrencyUpdate.this, null, null, null);
			}
			
		}
	};
	
	/**
	 * Maps the current delay to the next one: 0 gives 30, 30 gives 60 and 60 gives 120. Anything
	 * else gives 300, so the delay stays at 300 seconds.
	 */
	private int updateTimer(int timer)
	{
		switch (timer) {
		case 0:
			return 30;
		case 30:
			return 60;
		case 60:
			return 120;
		default:
			return 300;
		}
	}

	@Override
	public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response) {
		// The index is -1 if the current listener was unregistered meanwhile. In that case -1 + 1
		// = 0, so polling continues immediately with the first listener.
		int index = currencyListeners.indexOf(currentCurrencyListener);
		if (index >= 0) {
			currentCurrencyListener.onSPCurrencyDeltaReceived(response);
		}
		if (index + 1 < currencyListeners.size()) {
			currentCurrencyListener = currencyListeners.get(index + 1);
			currencyRunner.run();
		} else if (!currencyListeners.isEmpty()) {
			currentCurrencyListener = currencyListeners.get(0);
			currencyTimer = updateTimer(currencyTimer);
			// The delay is in milliseconds: a timer of 60 posts after 60000 ms.
			currencyHandler.postDelayed(currencyRunner, currencyTimer * 1000);
		}
	}

	@Override
	public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
		int index = currencyListeners.indexOf(currentCurrencyListener);
		if (index >= 0) {
			currentCurrencyListener.onSPCurrencyServerError(response);
		}
		// The error path advances and backs off exactly like the success path, so an error does
		// not stop polling.
		if (index + 1 < currencyListeners.size()) {
			currentCurrencyListener = currencyListeners.get(index + 1);
			currencyRunner.run();
		} else if (!currencyListeners.isEmpty()) {
			currentCurrencyListener = currencyListeners.get(0);
			currencyTimer = updateTimer(currencyTimer);
			currencyHandler.postDelayed(currencyRunner, currencyTimer * 1000);
		}
	}
}
