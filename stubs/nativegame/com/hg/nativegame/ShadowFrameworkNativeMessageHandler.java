// Stand-in for the native game's side of com.hg.framework.NativeMessageHandler's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.framework.NativeMessageHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMessageHandler.class)
public class ShadowFrameworkNativeMessageHandler {
	@Implementation
	protected static void jniFireNativeCallback(int callbackObject, int method, String identifier, String[] args, byte[] bytes) {
		NativeGame.record("NativeMessageHandler", "jniFireNativeCallback", callbackObject, method, identifier, args, bytes);
	}
}
