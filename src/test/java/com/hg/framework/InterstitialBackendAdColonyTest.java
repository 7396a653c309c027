/*
 * Runs the AdColony backend through the request and show of a rewarded video, and checks that the
 * native callbacks carry the reward amount set on AdColony. rewardAmount is static, so the test
 * sets 15 and the @After method puts back 10.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;
import com.jirbo.adcolony.AdColony;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class InterstitialBackendAdColonyTest extends GameTestCase {

	@After
	public void dispose() {
		InterstitialManager.dispose("adcolony");
		idle();
		// The field is static and shared between tests, so it is reset to 10 here.
		AdColony.rewardAmount = 10;
	}

	@Test
	public void aRewardedVideoIsReceivedWithItsRewardShownRewardedAndDismissed() {
		AdColony.rewardAmount = 15;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("adcolony.application.identifier", "app123");
		params.put("adcolony.zone.identifier", "vz123");
		// With the rewarded option on, the reward of 15 appears in both the first and the third
		// callback.
		params.put("adcolony.use.rewarded.interstitial", "true");
		InterstitialManager.configure(7);
		assertTrue(InterstitialManager.create("adcolony", "com.hg.framework.InterstitialBackendAdColony", params));
		InterstitialManager.init("adcolony");
		// Each idle runs the callbacks queued on the main looper before the next step starts.
		idle();
		InterstitialManager.requestInterstitial("adcolony");
		idle();
		InterstitialManager.showInterstitial("adcolony");
		idle();
		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(7, 1, adcolony, [15], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 4, adcolony, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 2, adcolony, [15], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 5, adcolony, null, null)"), NativeGame.calls());
	}
}
