/*
 * Checks the Sponsorpay backend, which shows a rewarded video by starting an activity for a
 * result. The test opens RewardedVideoActivity from that intent and returns RESULT_OK, then
 * expects callbacks for receipt, a reward of 10 and dismissal. A second test shows that the
 * backend is not created without its security token.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fyber.ads.videos.RewardedVideoActivity;
import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class InterstitialBackendSponsorpayTest extends GameTestCase {

	@After
	public void dispose() {
		InterstitialManager.dispose("fyber");
		idle();
	}

	@Test
	public void aRewardedVideoIsReceivedShownRewardedAndDismissed() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sponsorpay.application.identifier", "12345");
		params.put("sponsorpay.security.token", "token");
		InterstitialManager.configure(7);
		assertTrue(InterstitialManager.create("fyber", "com.hg.framework.InterstitialBackendSponsorpay", params));
		InterstitialManager.init("fyber");
		InterstitialManager.requestInterstitial("fyber");
		idle();
		InterstitialManager.showInterstitial("fyber");
		idle();

		// The show call started an activity for a result; this takes the intent it used.
		IntentForResult video = shadowOf(app).getNextStartedActivityForResult();
		// Creates and starts the video activity from that same intent.
		Robolectric.buildActivity(RewardedVideoActivity.class, video.intent).setup();
		// Delivering RESULT_OK for the same intent leads to the reward and dismissal callbacks
		// once idle runs.
		shadowOf(app).receiveResult(video.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(7, 0, fyber, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 2, fyber, [10], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 5, fyber, null, null)"), NativeGame.calls());
	}

	@Test
	public void aBackendWithoutItsTokenIsNotCreated() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sponsorpay.application.identifier", "12345");
		// Only the application identifier is given, with no security token, so create returns
		// false.
		assertFalse(InterstitialManager.create("fyber", "com.hg.framework.InterstitialBackendSponsorpay", params));
	}
}
