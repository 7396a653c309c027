/*
 * Base class for the Robolectric tests. Before each test it clears the record of native calls and
 * builds the game's activity up to a running state. Its helpers drain the main looper, wait for
 * background download threads, build expected callback text and compare the recorded native calls
 * in order. The servers are started in @BeforeClass, before any activity is built.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.hg.nativegame.NativeGame;
import com.hg.servers.GameServers;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game's activity as the launcher would, with an empty record of native calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
	protected ActivityController<Application> controller;
	protected Application app;
	/** The callback object and the module identifier that cb() writes. */
	protected Object callbackObject;
	protected String module;

	/** The stand-in of the game's own servers (stubs/servers), once per JVM. */
	@BeforeClass
	public static void startServers() throws Exception {
		GameServers.start();
	}

	@Before
	public void startGame() {
		// Cleared before the activity is built, so any native calls made during setup stay in the
		// record and count in the first expect.
		NativeGame.clear();
		// setup() takes the activity through create, start and resume and makes it visible, as a
		// launch would.
		controller = Robolectric.buildActivity(Application.class).setup();
		app = controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the more-games cache downloads that closing its screen started (on their own threads). */
	protected static void awaitDownloads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// join(10000) waits up to ten seconds per matching thread and returns quietly on
			// timeout, which leaves a late download to the assertions that follow.
			if (thread.getClass().getSimpleName().equals("MoreGamesCacheUpdater")) thread.join(10000);
		}
	}

	/** The start of a NativeMessageHandler callback line: the method, then the start of its arguments. */
	protected String cb(Object method, String args) {
		// If a subclass never sets callbackObject or module, string concatenation writes them as
		// "null".
		return "NativeMessageHandler.jniFireNativeCallback(" + callbackObject + ", " + method + ", " + module + ", " + args;
	}

	/** Each call recorded since the last expect starts with the expected text, in order. */
	protected static void expect(String... calls) {
		idle();
		List<String> actual = NativeGame.calls();
		// The count is checked first, with the whole list as the message, so a missing or extra
		// call fails before any prefix is compared.
		assertEquals(actual.toString(), calls.length, actual.size());
		for (int i = 0; i < calls.length; i++) {
			assertTrue(actual.get(i) + " does not start with " + calls[i], actual.get(i).startsWith(calls[i]));
		}
		// Clearing after a match means each expect sees only the calls made since the previous
		// one.
		NativeGame.clear();
	}

	/** The screen the game's activity started for a result, which must be the given action. */
	protected Intent shownScreen(String action) {
		Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(action, intent.getAction());
		return intent;
	}
}
