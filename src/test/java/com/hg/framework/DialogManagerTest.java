/*
 * Exercises the rate-me, info, purchase-item and like dialog backends. Each test requests a
 * dialog, presses a button of the AlertDialog that appears, and checks both the native callback
 * and any activity started. Request types are DEFAULT, CUSTOM and FORCED. The tests show that
 * DEFAULT honours a backend's timeouts and earlier answers, and that FORCED still shows
 * afterwards. Teardown disposes all four dialog identifiers and the billing module, then resets
 * BillingStandIn.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingStandIn;
import com.hg.android.cocos2dx.GameTestCase;
import com.hg.android.cocos2dx.hgutil.BillingManager;
import com.hg.nativegame.NativeGame;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// Instrumented, so that the backends' System.currentTimeMillis() follows the looper's clock.
@Config(instrumentedPackages = "com.hg.framework")
public class DialogManagerTest extends GameTestCase {
	/**
	 * The manager takes request types as ints, so the enum ordinals are passed.
	 */
	private static final int DEFAULT = DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal();
	private static final int CUSTOM = DialogRequestType.DIALOG_REQUEST_TYPE_CUSTOM.ordinal();
	private static final int FORCED = DialogRequestType.DIALOG_REQUEST_TYPE_FORCED.ordinal();

	@Before
	public void configure() {
		// Runs before every create, so every callback starts with 7, as pressed() expects.
		DialogManager.configure(7);
	}

	@After
	public void dispose() {
		// Disposes every identifier, whether or not the test created it.
		for (String id : new String[] {"rateme", "info", "purchase", "like"}) DialogManager.dispose(id);
		BillingManager.dispose("store");
		idle();
		BillingStandIn.reset();
	}

	private static void create(String id, String className, String... keyValues) {
		HashMap<String, String> keys = new HashMap<String, String>();
		// Reads keyValues in pairs of key then value; an odd count would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) keys.put(keyValues[i], keyValues[i + 1]);
		assertTrue(DialogManager.create(id, "com.hg.framework." + className, keys));
		DialogManager.init(id);
	}

	/** Shows the requested dialog and presses one of its buttons. */
	private static void press(String id, int requestType, int whichButton) {
		assertTrue(DialogManager.requestDialog(id, requestType));
		// The first idle lets the dialog appear before getLatestAlertDialog reads it; the second
		// delivers the callback that the click triggers.
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
		idle();
	}

	private static String pressed(String id, int button) {
		// The button number is the index the backend reports, not the DialogInterface constant;
		// the purchase test shows a positive press reported as 1.
		return "NativeMessageHandler.jniFireNativeCallback(7, 0, " + id + ", [" + button + "], null)";
	}

	private String startedUrl() {
		// getNextStartedActivity consumes the intent it returns, so each call checks the next
		// launch in order.
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	/** Makes an app handle the link, so that it opens outside the game. */
	private void browserFor(String url) {
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Registers a resolver for exactly this ACTION_VIEW intent and no other link.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
	}

	@Test
	public void rateMeRateOpensTheRatingAndNoLongerAsks() {
		// A first timeout of 0 lets the very first DEFAULT check pass.
		create("rateme", "DialogBackendRateMe", "rateme.timeout.1", "0");
		assertTrue(DialogManager.checkShowDialog("rateme", DEFAULT));
		press("rateme", DEFAULT, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(pressed("rateme", 0)), NativeGame.calls());
		assertEquals("market://details?id=com.hg.android.cocos2dx", startedUrl());

		// After rating, DEFAULT checks and CUSTOM requests are refused, while FORCED still passes.
		assertFalse(DialogManager.checkShowDialog("rateme", DEFAULT));
		assertFalse(DialogManager.requestDialog("rateme", CUSTOM));
		assertTrue(DialogManager.checkShowDialog("rateme", FORCED));
	}

	@Test
	public void rateMeLaterDefersUntilTheNextTimeout() {
		create("rateme", "DialogBackendRateMe", "rateme.timeout.1", "60", "rateme.timeout.2", "120");
		// With a 60 s first timeout the DEFAULT check fails at once, while the CUSTOM check passes
		// anyway.
		assertFalse(DialogManager.checkShowDialog("rateme", DEFAULT));
		assertTrue(DialogManager.checkShowDialog("rateme", CUSTOM));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		press("rateme", DEFAULT, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(pressed("rateme", 1)), NativeGame.calls());

		// "Later" arms the 120 s second timeout, so 61 s is too early, and 61 + 60 = 121 s is
		// enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(DialogManager.checkShowDialog("rateme", DEFAULT));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(DialogManager.checkShowDialog("rateme", DEFAULT));
	}

	@Test
	public void infoPolicyOpensTheUrlAndBackReturns() {
		browserFor("https://example.com/policy");
		create("info", "DialogBackendInfo", "info.policy.url", "https://example.com/policy");
		assertTrue(DialogManager.checkShowDialog("info", DEFAULT));
		press("info", DEFAULT, DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://example.com/policy", startedUrl());
		// Back is the negative button, so the two presses report 0 and then 1.
		press("info", DEFAULT, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(pressed("info", 0), pressed("info", 1)), NativeGame.calls());
	}

	@Test
	public void purchaseItemStoreButtonBuysThroughBilling() {
		HashMap<String, String> billingKeys = new HashMap<String, String>();
		billingKeys.put("store.googleplay.items", "unlock");
		// Creates billing module "store" with item "unlock"; the dialog's purchase.store.module
		// key points at this module.
		BillingManager.init("com.hg.android.cocos2dx.hgutil.BillingBackendGooglePlay", "store", billingKeys);
		BillingStandIn.addItem("unlock", "Unlock all", "0.99");
		create("purchase", "DialogBackendPurchaseItem", "purchase.store.item", "unlock", "purchase.store.module", "store");

		assertTrue(DialogManager.checkShowDialog("purchase", DEFAULT));
		press("purchase", DEFAULT, DialogInterface.BUTTON_POSITIVE);
		// The positive press reports 1 and starts a purchase of "unlock", which the billing module
		// reports as a failed transaction.
		assertEquals(Arrays.asList(pressed("purchase", 1),
				"BillingManager.jniFireOnFailedTransaction(store, unlock, 1)"), NativeGame.calls());

		NativeGame.clear();
		// Sending index 1 straight to the manager gives a callback with 0 and starts no purchase.
		DialogManager.sendDialogButtonPressed("purchase", 1);
		idle();
		assertEquals(Arrays.asList(pressed("purchase", 0)), NativeGame.calls());
	}

	@Test
	public void purchaseItemWithoutAnItemIsNotCreated() {
		// Without purchase.store.item, create fails, so even a FORCED request has no backend to
		// show.
		assertFalse(DialogManager.create("purchase", "com.hg.framework.DialogBackendPurchaseItem", new HashMap<String, String>()));
		assertFalse(DialogManager.requestDialog("purchase", FORCED));
	}

	@Test
	public void likeOpensThePageAndThenOnlyForcedRequestsShow() {
		browserFor("https://example.com/like");
		create("like", "DialogBackendFacebookLike", "facebook.like.url", "https://example.com/like");
		assertTrue(DialogManager.checkShowDialog("like", DEFAULT));
		press("like", DEFAULT, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(pressed("like", 0)), NativeGame.calls());
		assertEquals("https://example.com/like", startedUrl());

		// After the page is opened, DEFAULT requests are refused, yet the FORCED check still
		// passes.
		assertFalse(DialogManager.requestDialog("like", DEFAULT));
		assertTrue(DialogManager.checkShowDialog("like", FORCED));
	}
}
