/*
 * Runs the Chartboost backend through request, show and dismissal of an interstitial. The looper
 * is moved on by Chartboost.DISPLAY_MILLIS so that the displayed ad closes and its dismissal is
 * reported.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class InterstitialBackendChartboostTest extends GameTestCase {

	@After
	public void dispose() {
		InterstitialManager.dispose("chartboost");
		idle();
	}

	@Test
	public void anInterstitialIsReceivedShownAndDismissed() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("chartboost.application.identifier", "app123");
		params.put("chartboost.application.signature", "sig456");
		InterstitialManager.configure(7);
		assertTrue(InterstitialManager.create("chartboost", "com.hg.framework.InterstitialBackendChartboost", params));
		InterstitialManager.init("chartboost");
		// The request follows init directly, with no idle in between.
		InterstitialManager.requestInterstitial("chartboost");
		idle();
		InterstitialManager.showInterstitial("chartboost");
		idle();
		// The dismissal callback only arrives once the display time has passed on the looper
		// clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Chartboost.DISPLAY_MILLIS));
		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(7, 0, chartboost, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 4, chartboost, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 5, chartboost, null, null)"), NativeGame.calls());
	}
}
