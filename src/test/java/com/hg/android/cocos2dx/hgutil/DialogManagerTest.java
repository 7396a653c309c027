/*
 * Checks DialogManager's four dialog backends (rate me, info, purchase item and like). Each is
 * shown as an AlertDialog, its buttons are pressed, and the test checks which index reaches the
 * native side and which URL or screen opens. request prefixes every key with the module name dlg,
 * inits the given backend and shows dialog 0. The module is disposed after each test so the next
 * init starts afresh. appHandles registers a viewer for a URL, because without one no VIEW intent
 * for it can be matched.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogManagerTest extends GameTestCase {

	@After
	public void dispose() {
		DialogManager.dispose("dlg");
	}

	private AlertDialog request(String backend, String... keysAndValues) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Keys are passed without the module prefix and stored with it, so rateme.title
			// becomes dlg.rateme.title.
			data.put("dlg." + keysAndValues[i], keysAndValues[i + 1]);
		}
		DialogManager.init("com.hg.android.cocos2dx.hgutil." + backend, "dlg", data);
		DialogManager.requestDialog("dlg", 0);
		idle();
		// The latest alert dialog is the one just requested; idle() has let it be built and shown.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button) {
		// idle() after the click lets the work the button posts reach the native record and the
		// started-activity list.
		dialog.getButton(button).performClick();
		idle();
	}

	private void appHandles(String url) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.viewer";
		info.activityInfo.name = "Viewer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
	}

	private void assertReported(int index) {
		assertEquals(Arrays.asList("DialogManager.jniFireOnDialogButtonClicked(dlg, " + index + ")"), NativeGame.calls());
	}

	private void assertOpened(String url) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// activity.
		assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void ratemeRateNowReportsZeroAndOpensTheStorePage() {
		// In the rate me dialog, rate is the positive button and later the negative one; rate
		// reports 0 and opens the store page.
		appHandles("market://details?id=com.hg.android.cocos2dx");
		AlertDialog dialog = request("DialogBackendRateme", "rateme.title", "Rate us", "rateme.message", "Like it?",
				"rateme.rate.button", "Rate", "rateme.later.button", "Later");
		assertEquals("Rate us", shadowOf(dialog).getTitle().toString());
		assertEquals("Like it?", shadowOf(dialog).getMessage().toString());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertReported(0);
		assertOpened("market://details?id=com.hg.android.cocos2dx");
	}

	@Test
	public void infoPolicyReportsZeroAndOpensThePolicyUrl() {
		appHandles("https://example.com/policy");
		AlertDialog dialog = request("DialogBackendInfoDialog", "info.title", "Info", "info.back.button", "Back",
				"info.policy.button", "Policy", "info.policy.url", "https://example.com/policy");
		assertEquals("Info", shadowOf(dialog).getTitle().toString());
		assertEquals("Back", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// In the info dialog, back is the positive button and policy the negative one; pressing
		// policy reports 0.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertReported(0);
		assertOpened("https://example.com/policy");
	}

	@Test
	public void infoPolicyOpensInAWebViewWhenConfigured() {
		appHandles("https://example.com/policy");
		AlertDialog dialog = request("DialogBackendInfoDialog", "info.back.button", "Back", "info.policy.button", "Policy",
				"info.use.webview", "true", "info.policy.url", "https://example.com/policy");
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertReported(0);
		// With info.use.webview set, no activity starts. Instead the policy page opens in a second
		// alert dialog titled with the policy button's label and closed by a Back button.
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog web = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Policy", shadowOf(web).getTitle().toString());
		assertEquals("Back", web.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("https://example.com/policy", ((WebView) shadowOf(web).getView()).getUrl());
	}

	@Test
	public void purchaseButtonsReportBackStoreAndVirtualCurrency() {
		String[] keys = { "purchase.title", "Buy", "purchase.back.button", "Back",
				"purchase.store.button", "Store", "purchase.store.item", "coins", "purchase.store.module", "billing",
				"purchase.virtual.currency.button", "Free", "purchase.virtual.currency.item", "coins",
				"purchase.virtual.currency.module", "offers" };
		// The buttons are listed in report order: back is positive and index 0, store is neutral
		// and 1, virtual currency is negative and 2.
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE };
		String[] labels = { "Back", "Store", "Free" };
		for (int i = 0; i < 3; i++) {
			// Cleared every round, so assertReported sees only this round's press.
			NativeGame.clear();
			AlertDialog dialog = request("DialogBackendPurchaseItemDialog", keys);
			assertEquals("Buy", shadowOf(dialog).getTitle().toString());
			assertEquals(labels[i], dialog.getButton(buttons[i]).getText().toString());
			press(dialog, buttons[i]);
			assertReported(i);
		}
	}

	@Test
	public void likeReportsZeroAndOpensTheLikeUrl() {
		appHandles("https://example.com/like");
		AlertDialog dialog = request("DialogBackendFacebookLike", "facebook.title", "Like", "facebook.message", "Like us",
				"facebook.back.button", "Back", "facebook.like.button", "Like!", "facebook.like.url", "https://example.com/like");
		assertEquals("Like us", shadowOf(dialog).getMessage().toString());
		assertEquals("Like!", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertReported(0);
		assertOpened("https://example.com/like");
	}

	@Test
	public void cancellingReportsBackOrLater() {
		String[] backends = { "DialogBackendRateme", "DialogBackendInfoDialog", "DialogBackendFacebookLike", "DialogBackendPurchaseItemDialog" };
		// Cancelling reports the back or later index. That is 1 for rate me, info and like, where
		// the action button is 0, and 0 for purchase, where back itself is 0; none of the four
		// starts an activity.
		int[] indices = { 1, 1, 1, 0 };
		for (int i = 0; i < backends.length; i++) {
			NativeGame.clear();
			request(backends[i]).cancel();
			idle();
			assertReported(indices[i]);
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void purchaseLeavesOutAButtonWhoseItemOrModuleIsMissing() {
		// The store button has an item but no module, and the virtual currency button has a module
		// but no item, so both are hidden and only back remains visible.
		AlertDialog dialog = request("DialogBackendPurchaseItemDialog", "purchase.back.button", "Back",
				"purchase.store.button", "Store", "purchase.store.item", "coins",
				"purchase.virtual.currency.button", "Free", "purchase.virtual.currency.module", "offers");
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void aDisposedModuleShowsNoDialog() {
		// The first dialog is dismissed so the check below can tell that no new dialog is shown
		// after dispose.
		request("DialogBackendRateme").dismiss();
		DialogManager.dispose("dlg");
		DialogManager.requestDialog("dlg", 0);
		idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// No button index is reported either.
		assertEquals(Collections.emptyList(), NativeGame.calls());
	}
}
