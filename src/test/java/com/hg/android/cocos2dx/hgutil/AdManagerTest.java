/*
 * Drives AdManager with the AdMob banner backend and checks what the native side receives and what
 * the activity's layout shows. The tests cover a loaded banner, a failed load with its offline
 * banner, a result held back while hidden, and the border with its remove-ad button. Native
 * callbacks are read from NativeGame's record, and AdStandIn decides load results through its
 * failWith code. dispose resets the module and failWith after every test so neither carries into
 * the next.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdStandIn;
import com.google.android.gms.ads.AdView;
import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdManagerTest extends GameTestCase {
	private static final String BACKEND = "com.hg.android.cocos2dx.hgutil.AdBackendAdMob";

	@After
	public void dispose() {
		AdManager.dispose("banner");
		// Reset to -1 so a failure code set by one test does not affect the load in the next.
		AdStandIn.failWith = -1;
	}

	private static HashMap<String, String> data(String... pairs) {
		HashMap<String, String> data = new HashMap<String, String>();
		// The arguments alternate key and value, so the pairs must come in even numbers.
		for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
		return data;
	}

	private ViewGroup border() {
		// The border is the parent of the ad layout. The tests find the AdView and, when enabled,
		// the remove-ad button among its children.
		return (ViewGroup) app.findViewById(R.id.adlayout).getParent();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aRequestedBannerIsReceivedShownAndSized() {
		AdManager.init(BACKEND, "banner", data("banner.admob.banner.id", "unit"));
		AdManager.requestAd("banner");
		idle();
		assertEquals(Arrays.asList("AdManager.jniFireOnReceiveAd(banner)"), NativeGame.calls());
		assertSame(app.getLayout(), border().getParent());
		assertTrue(border().isShown());
		// While a loaded banner shows, the ad layout stays invisible; after a failed load it is
		// the ad layout that is shown.
		assertEquals(View.INVISIBLE, app.findViewById(R.id.adlayout).getVisibility());
		assertEquals(640, AdManager.getAdWidth("banner"));
		assertEquals(100, AdManager.getAdHeight("banner"));

		NativeGame.clear();
		// Clicking the AdView is expected to report present, leave application and dismiss, in
		// that order.
		for (int i = 0; i < border().getChildCount(); i++) {
			if (border().getChildAt(i) instanceof AdView) border().getChildAt(i).performClick();
		}
		assertEquals(Arrays.asList("AdManager.jniFireOnPresentAd(banner)", "AdManager.jniFireOnLeaveApplication(banner)",
				"AdManager.jniFireOnDismissAd(banner)"), NativeGame.calls());
	}

	@Test
	public void aFailedLoadReportsItsErrorAndShowsTheOfflineBanner() {
		AdStandIn.failWith = AdRequest.ERROR_CODE_NO_FILL;
		AdManager.init(BACKEND, "banner", data("banner.admob.banner.id", "unit", "banner.admob.offlinebanner.url", "http://example.com/"));
		AdManager.requestAd("banner");
		idle();
		// 3 is the ERROR_CODE_NO_FILL set through failWith above, passed on unchanged.
		assertEquals(Arrays.asList("AdManager.jniFireOnFailedToReceiveAd(banner, 3)"), NativeGame.calls());
		assertTrue(app.findViewById(R.id.adlayout).isShown());
		// A player's tap on it, through the window past the failed ad view, opens its URL (in the web view
		// dialog, as no browser is installed here).
		int[] at = new int[2];
		View offline = app.findViewById(R.id.adlayout);
		offline.getLocationInWindow(at);
		// These coordinates are the centre of the offline banner in window coordinates, so a touch
		// sent through the whole activity lands on it.
		at[0] += offline.getWidth() / 2;
		at[1] += offline.getHeight() / 2;
		app.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		app.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
		idle();
		// The tap adds no native callback, so only the earlier failure is in the record.
		assertEquals(Arrays.asList("AdManager.jniFireOnFailedToReceiveAd(banner, 3)"), NativeGame.calls());
		assertEquals("http://example.com/", shadowOf((WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getLastLoadedUrl());

		// Without an ad unit for the screen there is no banner view: the request fails as invalid at once.
		AdManager.dispose("banner");
		NativeGame.clear();
		AdManager.init(BACKEND, "banner", data());
		AdManager.requestAd("banner");
		// This failure is recorded before any idle(), so it is reported synchronously, and the ad
		// layout is still shown.
		assertEquals(Arrays.asList("AdManager.jniFireOnFailedToReceiveAd(banner, 4)"), NativeGame.calls());
		assertTrue(app.findViewById(R.id.adlayout).isShown());
	}

	@Test
	public void aHiddenBannersResultIsNotReported() {
		AdManager.init(BACKEND, "banner", data("banner.admob.banner.id", "unit"));
		AdManager.requestAd("banner");
		// Hiding before the looper runs holds the load result back: nothing is reported and the
		// border is not shown until the banner is made visible again, which then delivers the
		// received callback.
		AdManager.setAdVisibility("banner", false);
		idle();
		assertEquals(Collections.emptyList(), NativeGame.calls());
		assertFalse(border().isShown());

		AdManager.setAdVisibility("banner", true);
		idle();
		assertEquals(Arrays.asList("AdManager.jniFireOnReceiveAd(banner)"), NativeGame.calls());
	}

	@Test
	public void theBorderAndTheRemoveAdButtonReachTheGameUntilTheButtonSpins() {
		AdManager.init(BACKEND, "banner", data("banner.admob.banner.id", "unit", "banner.admob.border.enabled", "true"));
		AdManager.requestAd("banner");
		View button = null;
		for (int i = 0; i < border().getChildCount(); i++) {
			View child = border().getChildAt(i);
			if (child.getId() != R.id.adlayout && !(child instanceof AdView)) button = child;
		}
		// With the border enabled, the border is as wide as the screen.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, border().getLayoutParams().width);
		// Clicking the border and clicking the button each report one remove-ad press.
		border().performClick();
		button.performClick();
		assertEquals(Arrays.asList("AdManager.jniFireOnRemoveAdButtonPressed(banner)", "AdManager.jniFireOnRemoveAdButtonPressed(banner)"), NativeGame.calls());

		AdManager.startRemoveAdButtonAnimation("banner");
		// While the animation runs, the button is not clickable; stopping it with false leaves the
		// button invisible.
		assertFalse(button.isClickable());
		AdManager.stopRemoveAdButtonAnimation("banner", false);
		assertEquals(View.INVISIBLE, button.getVisibility());
	}
}
