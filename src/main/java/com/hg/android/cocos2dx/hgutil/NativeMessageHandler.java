/*
 * Forwards a callback to native code, naming receiver, method and identifier with string arguments
 * and an optional byte payload; the four-argument overload passes null bytes.
 */
package com.hg.android.cocos2dx.hgutil;

public class NativeMessageHandler {
	
	public static void fireNativeCallback(String receiver, String method, String identifier, String[] args) {
		jniFireNativeCallback(receiver, method, identifier, args, null);
	}
	
	public static void fireNativeCallback(String receiver, String method, String identifier, String[] args, byte[] bytes) {
		jniFireNativeCallback(receiver, method, identifier, args, bytes);
	}
	
	private native static void jniFireNativeCallback(String receiver, String method, String identifier, String[] args, byte[] bytes);

}
