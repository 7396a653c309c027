/*
 * Tests VirtualCurrencyManager with its Fyber (sponsorpay) and Supersonic backends under
 * Robolectric, judged by the native callbacks that NativeGame records. Each test configures a
 * callback number, creates a backend named "wall" from a class name and a parameter map, inits it,
 * and then drives the main looper with idle or idleFor. Network work runs on a
 * PausedExecutorService installed as the AsyncTask executor, so each test decides when that work
 * runs. Coins come either from static counters of the SDK classes or from crediting the coin
 * server through a URL. The @After method disposes the backends and clears those counters after
 * every test.
 */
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

	/**
	 * Runs after every test. It disposes both backend names and idles before zeroing the static
	 * coin counters, so that coins set by one test are never reported in the next.
	 */
	@After
	public void dispose() {
		VirtualCurrencyManager.dispose("wall");
		InterstitialManager.dispose("video");
		idle();
		VirtualCurrencyRequester.earnedCoins = 0;
		Supersonic.offerwallCredits = 0;
	}

	/**
	 * Moves the main looper's clock forward by this many seconds and runs every task due in that
	 * time. The polling tests rely on this to reach delayed polls.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Shared Fyber setup. Callback number 9 comes back as the first argument of every expected
	 * native callback, and create must return true before init is called.
	 */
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
		// requestOffers ends with the wall started for a result. The test takes that intent from
		// the shadow application so it can answer it.
		Intent wall = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(OfferWallActivity.class.getName(), wall.getComponent().getClassName());
		// The coins are set before the wall's result is delivered, so the check that follows the
		// close finds 30.
		VirtualCurrencyRequester.earnedCoins = 30;
		shadowOf(app).receiveResult(wall, Activity.RESULT_CANCELED, null);
		idleFor(1);
		// There must be exactly two callbacks, in this order: first one without data, then one
		// carrying the 30 coins.
		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(9, 1, wall, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(9, 0, wall, [30], null)"), NativeGame.calls());
	}

	@Test
	public void fyberPollsInOneChainThatStopsOnDispose() {
		createFyber();
		// The second request follows at once and must not start a second polling chain.
		VirtualCurrencyManager.requestCurrencyUpdate("wall");
		VirtualCurrencyManager.requestCurrencyUpdate("wall");
		idleFor(12);
		// One chain polls at 1, 11 and 41 s; a second one would poll at 31 s.
		VirtualCurrencyRequester.earnedCoins = 7;
		idleFor(25);
		// Disposing at 37 s comes before the single chain's poll at 41 s. The following 10 s reach
		// that time, so a poll that survived dispose would report the 7 coins.
		VirtualCurrencyManager.dispose("wall");
		idleFor(10);
		// Any call here means either a second chain or a poll after dispose.
		assertEquals(0, NativeGame.calls().size());
	}

	@Test
	public void aCurrencyAnswerOfZeroCoinsReportsNothing() {
		createFyber();
		VirtualCurrencyManager.requestCurrencyUpdate("wall");
		idleFor(1);
		// earnedCoins was zeroed by dispose, so the answer holds zero coins and must produce no
		// callback.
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
		// The credits are set before the wall opens, so they are ready when it closes.
		Supersonic.offerwallCredits = 15;
		VirtualCurrencyManager.requestOffers("wall");
		idleFor(1);
		// This is the same two-callback order as the Fyber wall, here carrying 15.
		assertEquals(Arrays.asList(
				"NativeMessageHandler.jniFireNativeCallback(9, 1, wall, null, null)",
				"NativeMessageHandler.jniFireNativeCallback(9, 0, wall, [15], null)"), NativeGame.calls());
	}

	@Test
	public void supersonicCoinsCreditedOnTheCoinServerArrive() throws Exception {
		PausedExecutorService network = new PausedExecutorService();
		// Network tasks stay queued until runAll, so the test controls when the coin server is
		// asked.
		ShadowPausedAsyncTask.overrideExecutor(network);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supersonic.application.identifier", "appkey");
		params.put("supersonic.application.name", "coins");
		VirtualCurrencyManager.configure(9);
		assertTrue(VirtualCurrencyManager.create("wall", "com.hg.framework.VirtualCurrencyBackendSupersonic", params));
		VirtualCurrencyManager.init("wall");
		idle();
		// Credits 25 coins to this installation for app "coins", the name the wall backend was
		// given.
		new URL("https://coins.example/credit.php?user=" + FrameworkWrapper.getUniqueInstallationID() + "&app=coins&coins=25").openStream().close();
		VirtualCurrencyManager.requestCurrencyUpdate("wall");
		idleFor(1);
		while (network.runAll() > 0) idle();
		// There is only one callback because no wall was opened; it carries the 25 coins under
		// callback number 9.
		assertEquals(Arrays.asList("NativeMessageHandler.jniFireNativeCallback(9, 0, wall, [25], null)"), NativeGame.calls());
		network.shutdown();
	}

	/** A Supersonic offer wall "wall" (app "coins") and rewarded video "video" (app "video"), both credited by the coin server. */
	private static PausedExecutorService createSupersonicWallAndVideo() {
		PausedExecutorService network = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(network);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supersonic.application.identifier", "appkey");
		params.put("supersonic.application.name", "coins");
		VirtualCurrencyManager.configure(9);
		assertTrue(VirtualCurrencyManager.create("wall", "com.hg.framework.VirtualCurrencyBackendSupersonic", params));
		VirtualCurrencyManager.init("wall");
		// Only the app name changes for the video backend, so credits for "coins" and "video" can
		// be told apart.
		params.put("supersonic.application.name", "video");
		// Callback number 7 is what marks the video backend's callbacks in the expected lists.
		InterstitialManager.configure(7);
		assertTrue(InterstitialManager.create("video", "com.hg.framework.InterstitialBackendSupersonic", params));
		InterstitialManager.init("video");
		idle();
		return network;
	}

	private static void credit(String app, int coins) throws Exception {
		// Credits coins on the coin server to this installation for the given app name.
		new URL("https://coins.example/credit.php?user=" + FrameworkWrapper.getUniqueInstallationID() + "&app=" + app + "&coins=" + coins).openStream().close();
	}

	@Test
	public void supersonicCoinsGoToTheBackendTheyWereCheckedFor() throws Exception {
		PausedExecutorService network = createSupersonicWallAndVideo();
		credit("video", 25);
		VirtualCurrencyManager.requestCurrencyUpdate("wall");
		idleFor(1);
		network.runAll();
		idle();
		// "video" is being checked when the next request comes.
		VirtualCurrencyManager.requestCurrencyUpdate("wall");
		while (network.runAll() > 0) idle();
		// The video's 25 coins arrive once, through the interstitial's callback number 7 and not
		// the wall's 9, even though the wall made both requests.
		assertEquals(Arrays.asList("NativeMessageHandler.jniFireNativeCallback(7, 2, video, [25], null)"), NativeGame.calls());
		network.shutdown();
	}

	@Test
	public void supersonicCoinsCheckedBeforeADisposeArriveAndPollingGoesOn() throws Exception {
		PausedExecutorService network = createSupersonicWallAndVideo();
		credit("coins", 25);
		credit("video", 5);
		VirtualCurrencyManager.requestCurrencyUpdate("wall");
		idleFor(1);
		// "wall" is being checked when it is disposed.
		VirtualCurrencyManager.dispose("wall");
		idle();
		while (network.runAll() > 0) idle();
		// Polling goes on after the dispose, and this later check finds the video's 5 coins.
		idleFor(30);
		while (network.runAll() > 0) idle();
		// The wall's 25 coins, already being checked when it was disposed, still arrive under
		// callback number 9.
		assertEquals(Arrays.asList("NativeMessageHandler.jniFireNativeCallback(9, 0, wall, [25], null)",
				"NativeMessageHandler.jniFireNativeCallback(7, 2, video, [5], null)"), NativeGame.calls());
		network.shutdown();
	}
}
