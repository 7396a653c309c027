/*
 * Tests the rewarded-video and offer-wall backends of SponsorPay and SuperSonic. The native side
 * must hear each reward and each close exactly once, with the amounts rounded. SponsorPay's work
 * goes through an activity started for result, which runStartedActivity runs and answers as
 * Android would. SuperSonic balances come from a coin server, and the coin tests route async work
 * into a PausedExecutorService, so requests run only when the test drains it. Static reward
 * amounts changed by a test are restored in dispose.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class OfferWallAndRewardedVideoTest extends GameTestCase {

	private static final String HGUTIL = "com.hg.android.cocos2dx.hgutil.";
	private static final String DISMISSED = "InterstitialManager.jniFireOnInterstitialDismissed(inter)";
	private static final String CLOSED = "VirtualCurrencyManager.jniFireOnOfferwallClosed(vc)";

	@After
	public void dispose() {
		InterstitialManager.dispose("inter");
		VirtualCurrencyManager.dispose("vc");
		idle();
		// The values restored here, 10 and 25, are the amounts that any test not setting its own
		// expects.
		SPBrandEngageClient.videoReward = 10;
		SponsorPayPublisher.offerWallReward = 25;
	}

	private static HashMap<String, String> data(String module, String... keyValues) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			// The module name and a dot go in front of each key, so one helper serves both "inter"
			// and "vc".
			data.put(module + "." + keyValues[i], keyValues[i + 1]);
		}
		return data;
	}

	/** Does what Android does with the activity the game started: runs it and hands its result back. */
	private void runStartedActivity() throws Exception {
		// Takes the next activity the game started for result and builds it from that intent. The
		// activity must finish during setup, and its result code and intent are then delivered
		// back to the game.
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(clazz, started.intent).setup().get();
		assertTrue(activity.isFinishing());
		shadowOf(app).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();
	}

	@Test
	public void sponsorpayVideoPaysItsDeltaRoundedUp() throws Exception {
		// The video pays 2.2, which reaches the game as 3, so the delta is rounded up.
		SPBrandEngageClient.videoReward = 2.2;
		InterstitialManager.init(HGUTIL + "InterstitialBackendSponsorpay", "inter",
				data("inter", "sponsorpay.application.identifier", "app", "sponsorpay.security.token", "token"));
		idle();
		InterstitialManager.requestInterstitial("inter");
		idle();
		assertTrue(InterstitialManager.isInterstitialReady("inter"));
		InterstitialManager.showInterstitial("inter");
		idle();
		runStartedActivity();
		assertEquals(Arrays.asList("InterstitialManager.jniFireOnInterstitialReceived(inter)",
				"InterstitialManager.jniFireOnRewardedInterstitialFinished(inter, 3)", DISMISSED), NativeGame.calls());
	}

	@Test
	public void superSonicVideoIsReceivedWithItsCreditsAndCloses() {
		InterstitialManager.init(HGUTIL + "InterstitialBackendSuperSonic", "inter",
				data("inter", "supersonic.application.identifier", "app", "supersonic.application.name", "game"));
		idle();
		InterstitialManager.requestInterstitial("inter");
		idle();
		assertTrue(InterstitialManager.isInterstitialReady("inter"));
		InterstitialManager.showInterstitial("inter");
		idle();
		// On show, SuperSonic reports the rewarded receipt with 5 credits and then the dismissal,
		// with no plain received call.
		assertEquals(Arrays.asList("InterstitialManager.jniFireOnRewardedInterstitialReceived(inter, 5)", DISMISSED), NativeGame.calls());
	}

	@Test
	public void superSonicWithoutApplicationNameFailsEachRequestOnce() {
		// Without supersonic.application.name the request fails with code 3, and only one failure
		// is reported for the request.
		InterstitialManager.init(HGUTIL + "InterstitialBackendSuperSonic", "inter", data("inter", "supersonic.application.identifier", "app"));
		idle();
		InterstitialManager.requestInterstitial("inter");
		idle();
		assertEquals(Arrays.asList("InterstitialManager.jniFireOnFailedToReceiveInterstitial(inter, 3)"), NativeGame.calls());
	}

	@Test
	public void sponsorpayOfferWallClosesOnceAndReportsTheRoundedCoins() throws Exception {
		// The offer wall pays 2.4, which reaches the game as 2, while the video's 2.2 became 3.
		SponsorPayPublisher.offerWallReward = 2.4;
		VirtualCurrencyManager.init(HGUTIL + "VirtualCurrencyBackendSponsorpay", "vc",
				data("vc", "sponsorpay.application.identifier", "app", "sponsorpay.security.token", "token"));
		idle();
		VirtualCurrencyManager.requestOffers("vc");
		idle();
		runStartedActivity();
		VirtualCurrencyManager.requestCurrencyUpdate("vc");
		// idleFor moves the main looper's clock forward one second, so work posted with a delay of
		// up to that long also runs, which a plain idle would not reach.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The offer wall's close is reported once, before the coins.
		assertEquals(Arrays.asList(CLOSED, "VirtualCurrencyManager.jniFireOnCoinsEarned(vc, 2)"), NativeGame.calls());
	}

	@Test
	public void superSonicOfferWallClosesOnce() {
		VirtualCurrencyManager.init(HGUTIL + "VirtualCurrencyBackendSuperSonic", "vc",
				data("vc", "supersonic.application.identifier", "app", "supersonic.application.name", "game"));
		idle();
		VirtualCurrencyManager.requestOffers("vc");
		idle();
		assertEquals(Arrays.asList(CLOSED), NativeGame.calls());
	}

	@Test
	public void superSonicCoinsCreditedOnTheCoinServerArriveOnce() throws Exception {
		PausedExecutorService network = new PausedExecutorService();
		// AsyncTasks now go to this executor, so network work waits until runAll drains it.
		ShadowPausedAsyncTask.overrideExecutor(network);
		VirtualCurrencyManager.init(HGUTIL + "VirtualCurrencyBackendSuperSonic", "vc",
				data("vc", "supersonic.application.identifier", "app", "supersonic.application.name", "coins"));
		idle();
		// Credits 25 coins for this device's uuid and app "coins" on the coin server before any
		// update is requested.
		new URL("http://bonus.app.example/credit.php?user=" + Utility.getUuid() + "&app=coins&coins=25").openStream().close();
		// Two update rounds must report the 25 coins only once in total, so the second round must
		// not report them again.
		for (int update = 0; update < 2; update++) {
			VirtualCurrencyManager.requestCurrencyUpdate("vc");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			while (network.runAll() > 0) idle();
		}
		assertEquals(Arrays.asList("VirtualCurrencyManager.jniFireOnCoinsEarned(vc, 25)"), NativeGame.calls());
		network.shutdown();
	}

	@Test
	public void superSonicCoinPollingGoesOnWithoutADisposedBackend() throws Exception {
		PausedExecutorService network = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(network);
		VirtualCurrencyManager.init(HGUTIL + "VirtualCurrencyBackendSuperSonic", "old",
				data("old", "supersonic.application.identifier", "app", "supersonic.application.name", "old"));
		// Two backends of the same class, with "old" registered first.
		VirtualCurrencyManager.init(HGUTIL + "VirtualCurrencyBackendSuperSonic", "vc",
				data("vc", "supersonic.application.identifier", "app", "supersonic.application.name", "polled"));
		idle();
		new URL("http://bonus.app.example/credit.php?user=" + Utility.getUuid() + "&app=polled&coins=25").openStream().close();
		new URL("http://bonus.app.example/credit.php?user=" + Utility.getUuid() + "&app=old&coins=5").openStream().close();
		VirtualCurrencyManager.requestCurrencyUpdate("vc");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // polls "old", registered first
		// "old" is disposed while its balance check is still waiting in the paused executor.
		VirtualCurrencyManager.dispose("old");
		idle();
		while (network.runAll() > 0) idle();
		// the coins checked for "old" still reach it
		expect("VirtualCurrencyManager.jniFireOnCoinsEarned(old, 5)", "VirtualCurrencyManager.jniFireOnCoinsEarned(vc, 25)");

		// A new credit for "old" after disposal is no longer polled, and "vc" has nothing new, so
		// this round reports nothing.
		new URL("http://bonus.app.example/credit.php?user=" + Utility.getUuid() + "&app=old&coins=5").openStream().close();
		VirtualCurrencyManager.requestCurrencyUpdate("vc");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		while (network.runAll() > 0) idle();
		expect();
		network.shutdown();
	}
}
