// Stand-in for the Supersonic mediation SDK (com.supersonic), which no registry here serves: the agent that
// SupersonicFactory hands out. Answers go through the listeners, posted to the main looper. An empty app
// key or user id fails the init; a shown video opens, plays, rewards its placement and closes; a shown offer
// wall opens, then closes; getOfferwallCredits answers the credits earned since the last answer.
// A test or the example may set videoAvailable, rewardAmount and offerwallCredits.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {
	/** Whether a rewarded video is available after the init. */
	public static boolean videoAvailable = true;
	/** The reward of the rewarded video placement. */
	public static int rewardAmount = 10;
	/** Credits the user earned on the offer wall and not yet answered. */
	public static int offerwallCredits = 0;

	private static final int ERROR_CODE_INIT = 501;
	private static final int ERROR_CODE_NOT_INITIALIZED = 508;

	private RewardedVideoListener rewardedVideoListener;
	private OfferwallListener offerwallListener;
	private boolean rewardedVideoReady;
	private boolean offerwallReady;
	private int totalCredits;

	Supersonic() {}

	public void setRewardedVideoListener(RewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public void setOfferwallListener(OfferwallListener listener) {
		offerwallListener = listener;
	}

	public void initRewardedVideo(Activity activity, final String appKey, final String userId) {
		post(new Runnable() {
			public void run() {
				rewardedVideoReady = isValid(appKey, userId);
				if (!rewardedVideoReady) {
					rewardedVideoListener.onRewardedVideoInitFail(new SupersonicError(ERROR_CODE_INIT, "Invalid app key or user id"));
					return;
				}
				rewardedVideoListener.onRewardedVideoInitSuccess();
				rewardedVideoListener.onVideoAvailabilityChanged(videoAvailable);
			}
		});
	}

	public void showRewardedVideo() {
		post(new Runnable() {
			public void run() {
				if (!rewardedVideoReady || !videoAvailable) {
					rewardedVideoListener.onRewardedVideoShowFail(new SupersonicError(ERROR_CODE_NOT_INITIALIZED, "No video to show"));
					return;
				}
				rewardedVideoListener.onRewardedVideoAdOpened();
				rewardedVideoListener.onVideoStart();
				rewardedVideoListener.onVideoEnd();
				rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("Coins", rewardAmount));
				rewardedVideoListener.onRewardedVideoAdClosed();
			}
		});
	}

	public void initOfferwall(Activity activity, final String appKey, final String userId) {
		post(new Runnable() {
			public void run() {
				offerwallReady = isValid(appKey, userId);
				if (offerwallReady) offerwallListener.onOfferwallInitSuccess();
				else offerwallListener.onOfferwallInitFail(new SupersonicError(ERROR_CODE_INIT, "Invalid app key or user id"));
			}
		});
	}

	public void showOfferwall() {
		post(new Runnable() {
			public void run() {
				if (!offerwallReady) {
					offerwallListener.onOfferwallShowFail(new SupersonicError(ERROR_CODE_NOT_INITIALIZED, "Offer wall not initialized"));
					return;
				}
				offerwallListener.onOfferwallOpened();
				offerwallListener.onOfferwallClosed();
			}
		});
	}

	public void getOfferwallCredits() {
		post(new Runnable() {
			public void run() {
				if (!offerwallReady) {
					offerwallListener.onGetOfferwallCreditsFail(new SupersonicError(ERROR_CODE_NOT_INITIALIZED, "Offer wall not initialized"));
					return;
				}
				int credits = offerwallCredits;
				offerwallCredits = 0;
				totalCredits += credits;
				offerwallListener.onOfferwallAdCredited(credits, totalCredits, false);
			}
		});
	}

	public void onPause(Activity activity) {}

	public void onResume(Activity activity) {}

	public void release(Activity activity) {
		SupersonicFactory.release(this);
	}

	private static boolean isValid(String appKey, String userId) {
		return appKey != null && appKey.length() > 0 && userId != null && userId.length() > 0;
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
