// Stand-in for the native game's side of com.hg.android.cocos2dx.hgutil.NativeMessageHandler's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.android.cocos2dx.hgutil.NativeMessageHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMessageHandler.class)
public class ShadowHgutilNativeMessageHandler {
	@Implementation
	protected static void jniFireNativeCallback(String receiver, String method, String identifier, String[] args, byte[] bytes) {
		NativeGame.record("NativeMessageHandler", "jniFireNativeCallback", receiver, method, identifier, args, bytes);
	}
}
