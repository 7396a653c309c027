/*
 * Runs the Supersonic backend through the request, show and reward of a rewarded video, and checks
 * the reward amount reported. Supersonic.rewardAmount is static, so the test sets 25 and the
 * @After method puts back 10.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class InterstitialBackendSupersonicTest extends GameTestCase {

	@After
	public void dispose() {
		InterstitialManager.dispose("supersonic");
		idle();
		// The field is static, so it is reset to 10 for the tests that follow.
		Supersonic.rewardAmount = 10;
	}

	@Test
	public void aRewardedVideoIsReceivedShownRewardedFromItsPlacementAndDismissed() {
		Supersonic.rewardAmount = 25;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supersonic.application.identifier", "appkey");
		// With local callbacks on, the reward callback carries 25, while the first callback
		// carries [0].
		params.put("supersonic.use.local.callbacks", "true");
		InterstitialManager.configure(7);
		assertTrue(InterstitialManager.create("supersonic", "com.hg.framework.InterstitialBackendSupersonic", params));
		InterstitialManager.init("supersonic");
		idle();
		InterstitialManager.requestInterstitial("supersonic");
		idle();
		InterstitialManager.showInterstitial("supersonic");
		idle();
		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(7, 1, supersonic, [0], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 4, supersonic, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 2, supersonic, [25], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 5, supersonic, null, null)"), NativeGame.calls());
	}
}
