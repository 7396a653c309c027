/*
 * Tests how the interstitial manager keeps track of requests, readiness and showing. It uses the
 * AdMob backend together with SilentBackend, whose requests never complete unless the test
 * completes them. The cases cover a full show, a request answered at once when an ad is ready, no
 * fill, a request that times out, an ad that cannot be shown, and an unknown backend class. The
 * @After method disposes "inter" and resets AdStandIn.failWith.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdStandIn;
import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class InterstitialManagerTest extends GameTestCase {

	/** A backend whose requests stay unanswered until the test answers them, and whose ads cannot be shown. */
	public static class SilentBackend extends AbstractInterstitialBackend {
		/**
		 * Holds the most recent instance the manager built, so tests can fire its callbacks by
		 * hand; every create overwrites it.
		 */
		static SilentBackend last;

		public SilentBackend(String identifier, HashMap<String, String> params) {
			super(identifier, params);
			last = this;
		}

		protected InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {
			// Only states that the request went out; it completes when the test calls
			// onInterstitialReceived or onInterstitialFailed.
			return InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
		}

		protected boolean doShowInterstitial() {
			// Showing always fails, so the manager goes straight to the dismissal callback.
			return false;
		}

		protected boolean hasInterstitialReady() {
			return true;
		}
	}

	@After
	public void dispose() {
		InterstitialManager.dispose("inter");
		idle();
		// -1 clears the failure for the tests that follow.
		AdStandIn.failWith = -1;
	}

	private static void createAdmob() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("admob.application.identifier", "ca-app-pub-1/2");
		InterstitialManager.configure(7);
		assertTrue(InterstitialManager.create("inter", "com.hg.framework.InterstitialBackendAdmob", params));
		InterstitialManager.init("inter");
		idle();
	}

	@Test
	public void anAdmobInterstitialIsReceivedShownAndDismissed() {
		createAdmob();
		InterstitialManager.requestInterstitial("inter");
		idle();
		assertTrue(InterstitialManager.isInterstitialReady("inter"));
		InterstitialManager.showInterstitial("inter");
		idle();
		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(7, 0, inter, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 4, inter, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 5, inter, null, null)"), NativeGame.calls());
		// The ad was ready after receipt and is no longer ready once it has been shown.
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
	}

	@Test
	public void aRequestWithAnInterstitialReadyAnswersAtOnce() {
		createAdmob();
		InterstitialManager.requestInterstitial("inter");
		idle();
		NativeGame.clear();
		InterstitialManager.requestInterstitial("inter");
		// The second request, with an ad already ready, produces the receipt callback at once,
		// with no idle before the assertion.
		assertEquals(Arrays.asList("NativeMessageHandler.jniFireNativeCallback(7, 0, inter, null, null)"), NativeGame.calls());
	}

	@Test
	public void aNoFillReachesNativeAsNoFill() {
		// Set before create so that the very first request fails.
		AdStandIn.failWith = AdRequest.ERROR_CODE_NO_FILL;
		createAdmob();
		InterstitialManager.requestInterstitial("inter");
		idle();
		// No fill reaches the game with the argument [1].
		assertEquals(Arrays.asList("NativeMessageHandler.jniFireNativeCallback(7, 3, inter, [1], null)"), NativeGame.calls());
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
	}

	@Test
	public void aTimedOutRequestFailsOnceAndALateAnswerStaysSilent() {
		InterstitialManager.configure(7);
		assertTrue(InterstitialManager.create("inter", SilentBackend.class.getName(), new HashMap<String, String>()));
		InterstitialManager.init("inter");
		InterstitialManager.requestInterstitial("inter");
		idle();
		assertEquals(0, NativeGame.calls().size());
		// After 10 s with no answer, the manager reports one failure with [0]; the late receipt
		// and the late failure that follow add no callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		SilentBackend.last.onInterstitialReceived();
		SilentBackend.last.onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
		idle();
		assertEquals(Arrays.asList("NativeMessageHandler.jniFireNativeCallback(7, 3, inter, [0], null)"), NativeGame.calls());
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
	}

	@Test
	public void anInterstitialThatCannotBeShownIsDismissed() {
		InterstitialManager.configure(7);
		assertTrue(InterstitialManager.create("inter", SilentBackend.class.getName(), new HashMap<String, String>()));
		InterstitialManager.init("inter");
		InterstitialManager.requestInterstitial("inter");
		idle();
		SilentBackend.last.onInterstitialReceived();
		InterstitialManager.showInterstitial("inter");
		idle();
		// Because showing failed, only the receipt and dismissal callbacks appear.
		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(7, 0, inter, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 5, inter, null, null)"), NativeGame.calls());
	}

	@Test
	public void createWithAnUnknownClassFails() {
		// An unknown class makes create return false, and the identifier never reports an ad as
		// ready.
		assertFalse(InterstitialManager.create("inter", "com.hg.framework.NoSuchBackend", new HashMap<String, String>()));
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
	}
}
