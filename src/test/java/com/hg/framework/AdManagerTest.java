/*
 * Checks the AdMob banner backend through AdManager. create succeeds only with an admob.banner.id,
 * and init and requestAd then report through the native message handler using the id given to
 * configure. The expected calls carry that id, 7, then 0 for a received ad, or 1 followed by the
 * error code for a failure.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdStandIn;
import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class AdManagerTest extends GameTestCase {
	private static final String BACKEND = "com.hg.framework.AdBackendAdmob";

	@After
	public void dispose() {
		AdManager.dispose("banner");
		AdStandIn.failWith = -1;
	}

	private static HashMap<String, String> unit() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("admob.banner.id", "unit");
		return params;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aRequestedBannerIsReceivedAndSized() {
		AdManager.configure(7);
		assertTrue(AdManager.create("banner", BACKEND, unit()));
		AdManager.init("banner");
		AdManager.requestAd("banner");
		idle();
		assertEquals(Arrays.asList("NativeMessageHandler.jniFireNativeCallback(7, 0, banner, null, null)"), NativeGame.calls());
		assertEquals(640, AdManager.getAdWidth("banner"));
		assertEquals(100, AdManager.getAdHeight("banner"));
	}

	@Test
	public void aFailedLoadReportsItsErrorCode() {
		AdManager.configure(7);
		// Without admob.banner.id, create returns false.
		assertFalse(AdManager.create("banner", BACKEND, new HashMap<String, String>()));

		// The load fails with this code, and ERROR_CODE_NO_FILL comes back in the callback as [3].
		AdStandIn.failWith = AdRequest.ERROR_CODE_NO_FILL;
		AdManager.create("banner", BACKEND, unit());
		AdManager.init("banner");
		AdManager.requestAd("banner");
		idle();
		assertEquals(Arrays.asList("NativeMessageHandler.jniFireNativeCallback(7, 1, banner, [3], null)"), NativeGame.calls());
	}
}
