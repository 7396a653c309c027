package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class VirtualCurrencyManagerTest extends GameTestCase {

	@After
	public void dispose() {
		VirtualCurrencyManager.dispose("wall");
		idle();
		VirtualCurrencyRequester.earnedCoins = 0;
		Supersonic.offerwallCredits = 0;
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void createFyber() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sponsorpay.application.identifier", "12345");
		params.put("sponsorpay.security.token", "token");
		VirtualCurrencyManager.configure(9);
		assertTrue(VirtualCurrencyManager.create("wall", "com.hg.framework.VirtualCurrencyBackendSponsorpay", params));
		VirtualCurrencyManager.init("wall");
	}

	@Test
	public void theFyberOfferWallOpensClosesAndItsCoinsArrive() {
		createFyber();
		VirtualCurrencyManager.requestOffers("wall");
		idle();
		Intent wall = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(OfferWallActivity.class.getName(), wall.getComponent().getClassName());
		VirtualCurrencyRequester.earnedCoins = 30;
		shadowOf(app).receiveResult(wall, Activity.RESULT_CANCELED, null);
		idleFor(1);
		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(9, 1, wall, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(9, 0, wall, [30], null)"), NativeGame.calls());
	}

	@Test
	public void aCurrencyAnswerOfZeroCoinsReportsNothing() {
		createFyber();
		VirtualCurrencyManager.requestCurrencyUpdate("wall");
		idleFor(1);
		assertEquals(0, NativeGame.calls().size());
	}

	@Test
	public void theSupersonicOfferWallOpensClosesAndItsCreditsArrive() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supersonic.application.identifier", "appkey");
		params.put("supersonic.use.local.callbacks", "true");
		VirtualCurrencyManager.configure(9);
		assertTrue(VirtualCurrencyManager.create("wall", "com.hg.framework.VirtualCurrencyBackendSupersonic", params));
		VirtualCurrencyManager.init("wall");
		Supersonic.offerwallCredits = 15;
		VirtualCurrencyManager.requestOffers("wall");
		idleFor(1);
		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(9, 1, wall, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(9, 0, wall, [15], null)"), NativeGame.calls());
	}

	@Test
	public void supersonicCoinsCreditedOnTheCoinServerArrive() throws Exception {
		PausedExecutorService network = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(network);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supersonic.application.identifier", "appkey");
		params.put("supersonic.application.name", "coins");
		VirtualCurrencyManager.configure(9);
		assertTrue(VirtualCurrencyManager.create("wall", "com.hg.framework.VirtualCurrencyBackendSupersonic", params));
		VirtualCurrencyManager.init("wall");
		idle();
		new URL("https://coins.example/credit.php?user=" + FrameworkWrapper.getUniqueInstallationID() + "&app=coins&coins=25").openStream().close();
		VirtualCurrencyManager.requestCurrencyUpdate("wall");
		idleFor(1);
		while (network.runAll() > 0) idle();
		assertEquals(Arrays.asList("NativeMessageHandler.jniFireNativeCallback(9, 0, wall, [25], null)"), NativeGame.calls());
		network.shutdown();
	}
}
