/*
 * Static hub that forwards Activity callbacks to plugin listeners registered at run time.
 * Lifecycle, input and back-key listeners each have their own list. Activity-result listeners live
 * in a map keyed by request codes drawn from a counter. Each on* method calls the same-named
 * method on every listener in its collection, in registration order. Because all state is static,
 * registrations last for the whole process, not for one activity instance.
 */
package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginRegistry {
	/**
	 * Request codes start at 1000 and grow by one per registration.
	 */
	private static AtomicInteger activityResultCode = new AtomicInteger(1000);
	private static HashMap<Integer, IActivityResultListener> activityResultListeners = new HashMap<Integer, IActivityResultListener>();
	private static ArrayList<IActivityLifecycleListener> activityLifecycleListeners = new ArrayList<IActivityLifecycleListener>();
	private static ArrayList<IInputListener> inputlisteners = new ArrayList<IInputListener>();
	private static ArrayList<IBackkeyListener> backKeyListeners = new ArrayList<IBackkeyListener>();

	/**
	 * Codes with no registered listener are ignored. A listener stays registered after it is
	 * called until unregisterActivityResultListener removes it.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		IActivityResultListener listener = activityResultListeners.get(requestCode);
		if(listener!=null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onCreate() {
		// The size is read once before the loop, and listeners are called by index in the order
		// they were added.
		final int size = activityLifecycleListeners.size();
		for(int i=0; i<size; i++) {
			activityLifecycleListeners.get(i).onCreate();
		}
	}
	public static void onStart() {
		final int size = activityLifecycleListeners.size();
		for(int i=0; i<size; i++) {
			activityLifecycleListeners.get(i).onStart();
		}
	}
	public static void onRestart() {
		final int size = activityLifecycleListeners.size();
		for(int i=0; i<size; i++) {
			activityLifecycleListeners.get(i).onRestart();
		}
	}
	public static void onResume() {
		final int size = activityLifecycleListeners.size();
		for(int i=0; i<size; i++) {
			activityLifecycleListeners.get(i).onResume();
		}
	}
	public static void onPause() {
		final int size = activityLifecycleListeners.size();
		for(int i=0; i<size; i++) {
			activityLifecycleListeners.get(i).onPause();
		}
	}
	public static void onStop() {
		final int size = activityLifecycleListeners.size();
		for(int i=0; i<size; i++) {
			activityLifecycleListeners.get(i).onStop();
		}
	}
	public static void onDestroy() {
		final int size = activityLifecycleListeners.size();
		for(int i=0; i<size; i++) {
			activityLifecycleListeners.get(i).onDestroy();
		}
	}
	/**
	 * Every listener is called, even after one returns true; the result is true if any of them
	 * handled the key.
	 */
	public static boolean onBackClicked() {
		boolean handled = false;
		final int size = backKeyListeners.size();
		for(int i=0; i<size; i++) {
			if(backKeyListeners.get(i).onBackPressed()) handled = true;
		}
		return handled;
	}
	public static void onKeyDown(int keyCode, KeyEvent ke) {
		final int size = inputlisteners.size();
		for(int i=0; i<size; i++) {
			inputlisteners.get(i).onKeyDown(keyCode, ke);
		}
	}
	public static void onKeyUp(int keyCode, KeyEvent ke) {
		final int size = inputlisteners.size();
		for(int i=0; i<size; i++) {
			inputlisteners.get(i).onKeyUp(keyCode, ke);
		}
	}
	public static void onGenericMotionEvent(MotionEvent me) {
		final int size = inputlisteners.size();
		for(int i=0; i<size; i++) {
			inputlisteners.get(i).onGenerericMotionEvent(me);
		}
	}

	/**
	 * Example: the first call returns 1000 and the next 1001. A null listener registers nothing
	 * and returns 0.
	 */
	public static int registerActivityResultListener(IActivityResultListener listener) {
		int code = 0;
		if(listener!=null) {
			code = activityResultCode.getAndAdd(1);
			activityResultListeners.put(code, listener);
		}
		return code;
	}
	public static void unregisterActivityResultListener(int requestCode) {
		activityResultListeners.remove(requestCode);
	}

	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener) {
		// Duplicates are detected with equals, so registering the same listener twice keeps a
		// single entry and it is notified once.
		if(!activityLifecycleListeners.contains(listener)) activityLifecycleListeners.add(listener);
	}
	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener) {
		// Removing a listener that was never registered does nothing.
		activityLifecycleListeners.remove(listener);
	}

	public static void registerBackkeyListener(IBackkeyListener listener) {
		if(!backKeyListeners.contains(listener)) backKeyListeners.add(listener);
	}
	public static void unregisterBackkeyListener(IBackkeyListener listener) {
		backKeyListeners.remove(listener);
	}

	public static void registerInputListener(IInputListener listener) {
		if(!inputlisteners.contains(listener)) inputlisteners.add(listener);
	}
	public static void unregisterInputListener(IInputListener listener) {
		inputlisteners.remove(listener);
	}
}
