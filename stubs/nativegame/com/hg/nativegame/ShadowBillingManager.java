// Stand-in for the native game's side of com.hg.android.cocos2dx.hgutil.BillingManager's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.android.cocos2dx.hgutil.BillingManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each BillingManager jniFire callback is replaced by a NativeGame record of its item, name, price
 * or error code, so the real implementation never runs.
 */
@Implements(BillingManager.class)
public class ShadowBillingManager {
	@Implementation
	protected static void jniFireOnCompleteTransaction(String moduleIdentifier, String item) {
		NativeGame.record("BillingManager", "jniFireOnCompleteTransaction", moduleIdentifier, item);
	}

	@Implementation
	protected static void jniFireOnFailedTransaction(String moduleIdentifier, String item, int errorCode) {
		NativeGame.record("BillingManager", "jniFireOnFailedTransaction", moduleIdentifier, item, errorCode);
	}

	@Implementation
	protected static void jniFireOnInAppPurchaseSupported(String moduleIdentifier, boolean success) {
		NativeGame.record("BillingManager", "jniFireOnInAppPurchaseSupported", moduleIdentifier, success);
	}

	@Implementation
	protected static void jniFireOnReceivedItemInformation(String moduleIdentifier, String item, String name, String price) {
		NativeGame.record("BillingManager", "jniFireOnReceivedItemInformation", moduleIdentifier, item, name, price);
	}

	@Implementation
	protected static void jniFireOnReceivedItemInformationFinished(String moduleIdentifier) {
		NativeGame.record("BillingManager", "jniFireOnReceivedItemInformationFinished", moduleIdentifier);
	}

	@Implementation
	protected static void jniFireOnRestoreTransaction(String moduleIdentifier, String item) {
		NativeGame.record("BillingManager", "jniFireOnRestoreTransaction", moduleIdentifier, item);
	}
}
