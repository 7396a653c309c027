// Stand-in for the native game's side of com.hg.android.cocos2dx.hgutil.MoreGames's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.android.cocos2dx.hgutil.MoreGames;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MoreGames.class)
public class ShadowMoreGames {
	@Implementation
	protected static void jniFireOnPlayButtonClicked(String moduleIdentifier) {
		NativeGame.record("MoreGames", "jniFireOnPlayButtonClicked", moduleIdentifier);
	}
}
