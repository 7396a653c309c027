// Stand-in for the native game's side of com.hg.android.cocos2dx.hgutil.InterstitialManager's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.android.cocos2dx.hgutil.InterstitialManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, each InterstitialManager jniFire callback, including its reward amount or
 * error type, becomes one recorded NativeGame line instead of running its real body.
 */
@Implements(InterstitialManager.class)
public class ShadowInterstitialManager {
	@Implementation
	protected static void jniFireOnInterstitialReceived(String moduleIdentifier) {
		NativeGame.record("InterstitialManager", "jniFireOnInterstitialReceived", moduleIdentifier);
	}

	@Implementation
	protected static void jniFireOnRewardedInterstitialReceived(String moduleIdentifier, int rewardAmount) {
		NativeGame.record("InterstitialManager", "jniFireOnRewardedInterstitialReceived", moduleIdentifier, rewardAmount);
	}

	@Implementation
	protected static void jniFireOnRewardedInterstitialFinished(String moduleIdentifier, int rewardAmount) {
		NativeGame.record("InterstitialManager", "jniFireOnRewardedInterstitialFinished", moduleIdentifier, rewardAmount);
	}

	@Implementation
	protected static void jniFireOnFailedToReceiveInterstitial(String moduleIdentifier, int errorType) {
		NativeGame.record("InterstitialManager", "jniFireOnFailedToReceiveInterstitial", moduleIdentifier, errorType);
	}

	@Implementation
	protected static void jniFireOnPresentInterstitial(String moduleIdentifier) {
		NativeGame.record("InterstitialManager", "jniFireOnPresentInterstitial", moduleIdentifier);
	}

	@Implementation
	protected static void jniFireOnInterstitialDismissed(String moduleIdentifier) {
		NativeGame.record("InterstitialManager", "jniFireOnInterstitialDismissed", moduleIdentifier);
	}

	@Implementation
	protected static void jniFireOnLeaveApplication(String moduleIdentifier) {
		NativeGame.record("InterstitialManager", "jniFireOnLeaveApplication", moduleIdentifier);
	}
}
