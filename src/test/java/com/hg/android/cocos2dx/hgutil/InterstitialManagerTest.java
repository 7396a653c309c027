/*
 * Runs the interstitial manager against several ad backends, chosen by class name under module
 * "inter", and compares the native callbacks that a request and a show produce. Settings are
 * passed with keys prefixed "inter.". requestAndShow asserts readiness between the request and the
 * show. After each test, dispose removes the module and restores the Chartboost and AdColony
 * switches that some tests flip.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.hg.android.cocos2dx.GameTestCase;
import com.jirbo.adcolony.AdColony;
import com.hg.nativegame.NativeGame;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class InterstitialManagerTest extends GameTestCase {

	private static final String RECEIVED = "InterstitialManager.jniFireOnInterstitialReceived(inter)";
	private static final String PRESENT = "InterstitialManager.jniFireOnPresentInterstitial(inter)";
	private static final String DISMISSED = "InterstitialManager.jniFireOnInterstitialDismissed(inter)";

	@After
	public void dispose() {
		InterstitialManager.dispose("inter");
		idle();
		// These switches are static and outlive a test, so without this reset later tests would
		// see no fill or failing rewards.
		Chartboost.noFill = false;
		AdColony.rewardFails = false;
	}

	private static void init(String backend, String... keyValues) {
		HashMap<String, String> data = new HashMap<String, String>();
		// keyValues alternates key and value; an odd count throws on keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) {
			data.put("inter." + keyValues[i], keyValues[i + 1]);
		}
		InterstitialManager.init("com.hg.android.cocos2dx.hgutil." + backend, "inter", data);
		idle();
	}

	private static void requestAndShow() {
		InterstitialManager.requestInterstitial("inter");
		idle();
		// A backend that never becomes ready fails here, before any callback comparison.
		assertTrue(InterstitialManager.isInterstitialReady("inter"));
		InterstitialManager.showInterstitial("inter");
		idle();
	}

	@Test
	public void admobInterstitialShowsAndGivesFocusBackToTheGame() {
		// Another focusable view takes focus first. The later check then shows that dismissing the
		// ad moves focus back to the GL view, rather than focus never having left it.
		View other = new View(app);
		other.setFocusable(true);
		app.getLayout().addView(other);
		other.requestFocus();

		init("InterstitialBackendAdmob", "admob.application.identifier", "unit");
		requestAndShow();
		assertEquals(Arrays.asList(RECEIVED, PRESENT, DISMISSED), NativeGame.calls());
		assertTrue(app.getGLView().isFocused());
		// Showing uses up readiness, so a second show needs a new request.
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
	}

	@Test
	public void adColonyRewardedVideoPaysItsReward() {
		init("InterstitialBackendAdColony", "adcolony.application.identifier", "app", "adcolony.zone.identifier", "zone",
				"adcolony.use.rewarded.interstitial", "true");
		requestAndShow();
		assertEquals(Arrays.asList(RECEIVED, PRESENT,
				"InterstitialManager.jniFireOnRewardedInterstitialFinished(inter, 10)", DISMISSED), NativeGame.calls());

		NativeGame.clear();
		// With the reward set to fail, the same flow gives received, present and dismissed only,
		// with no RewardedInterstitialFinished.
		AdColony.rewardFails = true;
		requestAndShow();
		assertEquals(Arrays.asList(RECEIVED, PRESENT, DISMISSED), NativeGame.calls());
	}

	@Test
	public void chartboostInterstitialClosesWithTheBackKey() {
		init("InterstitialBackendChartboost", "chartboost.application.identifier", "app", "chartboost.application.signature", "sig");
		requestAndShow();
		assertEquals(Arrays.asList(RECEIVED, PRESENT), NativeGame.calls());

		// Chartboost stays open after the show until the back key dismisses it. That key must not
		// finish the activity.
		app.onBackPressed();
		idle();
		assertEquals(Arrays.asList(RECEIVED, PRESENT, DISMISSED), NativeGame.calls());
		assertFalse(app.isFinishing());
	}

	@Test
	public void unknownModulesAreIgnoredAndNoFillReachesTheGame() {
		init("InterstitialBackendChartboost", "chartboost.application.identifier", "app", "chartboost.application.signature", "sig");
		// Calls for a module that was never initialised do nothing and report nothing, even after
		// idle.
		InterstitialManager.requestInterstitial("other");
		InterstitialManager.showInterstitial("other");
		idle();
		assertFalse(InterstitialManager.isInterstitialReady("other"));
		assertEquals(0, NativeGame.calls().size());

		// No fill on a request reaches the game as a failed receive with code 1.
		Chartboost.noFill = true;
		InterstitialManager.requestInterstitial("inter");
		idle();
		assertEquals(Arrays.asList("InterstitialManager.jniFireOnFailedToReceiveInterstitial(inter, 1)"), NativeGame.calls());
	}
}
