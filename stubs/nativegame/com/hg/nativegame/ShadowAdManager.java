// Stand-in for the native game's side of com.hg.android.cocos2dx.hgutil.AdManager's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.android.cocos2dx.hgutil.AdManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, each AdManager jniFire callback skips its real body and only appends one
 * line, naming the class, method and arguments, to NativeGame's shared list.
 */
@Implements(AdManager.class)
public class ShadowAdManager {
	@Implementation
	protected static void jniFireOnReceiveAd(String moduleIdentifier) {
		NativeGame.record("AdManager", "jniFireOnReceiveAd", moduleIdentifier);
	}

	@Implementation
	protected static void jniFireOnFailedToReceiveAd(String moduleIdentifier, int reason) {
		NativeGame.record("AdManager", "jniFireOnFailedToReceiveAd", moduleIdentifier, reason);
	}

	@Implementation
	protected static void jniFireOnDismissAd(String moduleIdentifier) {
		NativeGame.record("AdManager", "jniFireOnDismissAd", moduleIdentifier);
	}

	@Implementation
	protected static void jniFireOnPresentAd(String moduleIdentifier) {
		NativeGame.record("AdManager", "jniFireOnPresentAd", moduleIdentifier);
	}

	@Implementation
	protected static void jniFireOnLeaveApplication(String moduleIdentifier) {
		NativeGame.record("AdManager", "jniFireOnLeaveApplication", moduleIdentifier);
	}

	@Implementation
	protected static void jniFireOnRemoveAdButtonPressed(String moduleIdentifier) {
		NativeGame.record("AdManager", "jniFireOnRemoveAdButtonPressed", moduleIdentifier);
	}
}
