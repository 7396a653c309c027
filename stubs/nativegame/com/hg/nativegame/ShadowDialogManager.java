// Stand-in for the native game's side of com.hg.android.cocos2dx.hgutil.DialogManager's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.android.cocos2dx.hgutil.DialogManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DialogManager.class)
public class ShadowDialogManager {
	@Implementation
	protected static void jniFireOnDialogButtonClicked(String moduleIdentifier, int buttonIndex) {
		NativeGame.record("DialogManager", "jniFireOnDialogButtonClicked", moduleIdentifier, buttonIndex);
	}
}
