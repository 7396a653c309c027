// Stand-in for the native game's side of com.hg.android.cocos2dx.hgutil.VirtualCurrencyManager's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.android.cocos2dx.hgutil.VirtualCurrencyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VirtualCurrencyManager.class)
public class ShadowVirtualCurrencyManager {
	@Implementation
	protected static void jniFireOnCoinsEarned(String moduleIdentifier, int amount) {
		NativeGame.record("VirtualCurrencyManager", "jniFireOnCoinsEarned", moduleIdentifier, amount);
	}

	@Implementation
	protected static void jniFireOnOfferwallClosed(String moduleIdentifier) {
		NativeGame.record("VirtualCurrencyManager", "jniFireOnOfferwallClosed", moduleIdentifier);
	}
}
