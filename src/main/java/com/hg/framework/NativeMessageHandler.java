/*
 * Three overloads funnel into one JNI method and fill any absent argument with null, so each
 * manager calls the shortest form that carries its data.
 */
package com.hg.framework;

/**
 * The one channel of callbacks to the native game: the native object, the method's ordinal in the
 * sender's CallbackMethods, the module identifier and optional arguments.
 */
public class NativeMessageHandler {

	public static void fireNativeCallback(int callbackObject, int method, String identifier) {
		// Both args and bytes are null here; VirtualCurrencyManager.fireOnOfferwallClosed, for
		// example, sends only the method id and the identifier.
		jniFireNativeCallback(callbackObject, method, identifier, null, null);
	}

	public static void fireNativeCallback(int callbackObject, int method, String identifier, String[] args) {
		jniFireNativeCallback(callbackObject, method, identifier, args, null);
	}

	/**
	 * The only overload that passes a byte array; the other two pass null for it.
	 */
	public static void fireNativeCallback(int callbackObject, int method, String identifier, String[] args, byte[] bytes) {
		jniFireNativeCallback(callbackObject, method, identifier, args, bytes);
	}

	private static native void jniFireNativeCallback(int callbackObject, int method, String identifier, String[] args, byte[] bytes);
}
