/*
 * Checks that the game's activity places its GL view in its layout and passes lifecycle, key,
 * motion, activity-result and back-key events to listeners registered with PluginRegistry. One
 * Listener implements all four listener interfaces and appends a short text for each call to the
 * shared events list, so each test compares the whole list as one string. The takeBack field
 * decides what the back-key callback returns. unregister removes the listener and the result code
 * after every test, so no registration carries into the next test.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.IActivityResultListener;
import com.hg.android.cocos2dx.hgutil.IBackkeyListener;
import com.hg.android.cocos2dx.hgutil.IInputListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ApplicationTest extends GameTestCase {
	/**
	 * Filled in call order by Listener. It starts empty for every test because JUnit 4 builds a
	 * new test instance for each test method.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Returned by Listener.onBackPressed: true means the listener takes the key and the activity
	 * stays open, and false lets the activity finish.
	 */
	private boolean takeBack;

	private final Listener listener = new Listener();
	/**
	 * The request code PluginRegistry hands out when the result listener is registered, kept so
	 * unregister can release it; it stays 0 in tests that register no result listener.
	 */
	private int resultCode;

	private class Listener implements IActivityLifecycleListener, IActivityResultListener, IBackkeyListener, IInputListener {
		public void onCreate() { events.add("create"); }
		public void onStart() { events.add("start"); }
		public void onRestart() { events.add("restart"); }
		public void onResume() { events.add("resume"); }
		public void onPause() { events.add("pause"); }
		public void onStop() { events.add("stop"); }
		public void onDestroy() { events.add("destroy"); }
		public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode + " " + resultCode + " " + data.getAction()); }
		public boolean onBackPressed() { events.add("back"); return takeBack; }
		public void onKeyDown(int keyCode, KeyEvent event) { events.add("down " + keyCode); }
		public void onKeyUp(int keyCode, KeyEvent event) { events.add("up " + keyCode); }
		public void onGenerericMotionEvent(MotionEvent event) { events.add("motion " + event.getAction()); }
	}

	@After
	public void unregister() {
		PluginRegistry.unregisterActivityLifecycleListener(listener);
		PluginRegistry.unregisterBackkeyListener(listener);
		PluginRegistry.unregisterInputListener(listener);
		PluginRegistry.unregisterActivityResultListener(resultCode);
	}

	@Test
	public void startsWithTheGlViewInItsLayout() {
		assertSame(app.findViewById(R.id.layout), app.findViewById(R.id.gl_surfaceview).getParent());
	}

	@Test
	public void activityEventsReachRegisteredListeners() {
		PluginRegistry.registerActivityLifecycleListener(listener);
		// The same listener is registered twice, yet the expected list below holds each lifecycle
		// event only once, so a duplicate registration must not double the calls.
		PluginRegistry.registerActivityLifecycleListener(listener);
		PluginRegistry.registerInputListener(listener);
		PluginRegistry.registerBackkeyListener(listener);
		resultCode = PluginRegistry.registerActivityResultListener(listener);

		// The restart step is expected to report restart, then start, then resume, because the
		// activity passes through onStart on its way back.
		controller.pause().stop().restart().resume();
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		app.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		app.onActivityResult(resultCode, 7, new Intent("done"));
		// A request code one above the registered one must not reach the listener, so only the
		// result for resultCode appears in the list.
		app.onActivityResult(resultCode + 1, 7, new Intent("other"));
		controller.pause().stop().destroy();

		// 96 and 2 are the numeric values of KEYCODE_BUTTON_A and ACTION_MOVE, as the listener's
		// string concatenation prints them.
		assertEquals("[pause, stop, restart, start, resume, down 96, up 96, motion 2, result " + resultCode + " 7 done, pause, stop, destroy]", events.toString());
	}

	@Test
	public void backKeyFinishesOnlyWhenNoListenerTakesIt() {
		PluginRegistry.registerBackkeyListener(listener);
		// With takeBack true the listener consumes the key and the activity keeps running; with
		// false the activity falls back to finishing, and the listener is still called both times.
		takeBack = true;
		app.onBackPressed();
		assertFalse(app.isFinishing());
		takeBack = false;
		app.onBackPressed();
		assertTrue(app.isFinishing());
		assertEquals("[back, back]", events.toString());
	}
}
