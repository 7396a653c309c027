// Stand-in for the Supersonic ads SDK 5.x publisher (see SSAFactory). It answers through the SDK's listeners,
// posted to the main looper. initRewardedVideo with an empty app key or user id fails; otherwise it reports
// adUnits videos of creditsPerVideo credits each (a test or the example may set them; 0 ad units is no fill). A
// shown video credits the user, then closes. The offer wall opens, then closes; offers done there are credited
// on the game's own server, not through the SDK.
package com.supersonicads.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnOfferWallListener;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.Map;

public class SSAPublisher {
	/** The videos the SDK offers; 0 means no fill. */
	public static int adUnits = 1;
	/** The credits each video pays. */
	public static int creditsPerVideo = 5;

	private OnRewardedVideoListener rewardedVideoListener;
	private boolean rewardedVideoReady;

	SSAPublisher() {}

	public void initRewardedVideo(String applicationKey, String userId, Map<String, String> extraParameters,
			final OnRewardedVideoListener listener) {
		rewardedVideoListener = listener;
		final boolean valid = applicationKey != null && applicationKey.length() > 0 && userId != null && userId.length() > 0;
		final int units = adUnits;
		final int credits = creditsPerVideo;
		post(new Runnable() {
			public void run() {
				rewardedVideoReady = valid && units > 0;
				if (!valid) {
					listener.onRVInitFail("Invalid application key or user id");
				} else {
					listener.onRVInitSuccess(new AdUnitsReady(String.valueOf(units), String.valueOf(credits),
							String.valueOf(units * credits)));
				}
			}
		});
	}

	public void showRewardedVideo() {
		final OnRewardedVideoListener listener = rewardedVideoListener;
		final boolean ready = rewardedVideoReady;
		final int credits = creditsPerVideo;
		post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (!ready) {
					listener.onRVNoMoreOffers();
					return;
				}
				listener.onRVAdCredited(credits);
				listener.onRVAdClosed();
			}
		});
	}

	public void showOfferWall(String applicationKey, String userId, Map<String, String> extraParameters,
			final OnOfferWallListener listener) {
		final boolean valid = applicationKey != null && applicationKey.length() > 0 && userId != null && userId.length() > 0;
		post(new Runnable() {
			public void run() {
				if (!valid) {
					listener.onOWShowFail("Invalid application key or user id");
					return;
				}
				listener.onOWShowSuccess();
				listener.onOWAdClosed();
			}
		});
	}

	/** The stand-in plays nothing in the background, so there is nothing to pause or resume. */
	public void onResume(Activity activity) {}

	public void onPause(Activity activity) {}

	public void release(Activity activity) {
		rewardedVideoListener = null;
		rewardedVideoReady = false;
		if (SSAFactory.publisher == this) SSAFactory.publisher = null;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
