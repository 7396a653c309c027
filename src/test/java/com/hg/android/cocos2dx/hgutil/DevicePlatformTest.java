/*
 * Checks CCDevicePlatform and Utility against the running activity: device facts, vibration,
 * keep-screen-on, URL opening, share and rate intents, the stored unique id, property lookup with
 * a platform prefix and thread info. Started intents and shown dialogs are read back from
 * Robolectric's shadows instead of being launched.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.hg.android.cocos2dx.GameTestCase;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DevicePlatformTest extends GameTestCase {

	@Test
	public void deviceFunctionsAnswerFromTheRunningApp() {
		assertEquals("com.hg.android.cocos2dx", CCDevicePlatform.getPackageName());
		assertEquals("1.0", CCDevicePlatform.getVersionNumber());
		assertEquals(Build.VERSION.SDK_INT, CCDevicePlatform.getSDKVersion());
		assertEquals(Build.MODEL, CCDevicePlatform.getDeviceName());
		assertEquals(Build.MANUFACTURER, CCDevicePlatform.getVendorName());

		CCDevicePlatform.vibrate(0.25f);
		// The duration is given in seconds and turned into milliseconds: 0.25 * 1000 = 250.
		assertEquals(250L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		CCDevicePlatform.setKeepScreenOn(true);
		// Keep-screen-on is applied through the main looper, so idle() must run before the GL view
		// is read.
		idle();
		assertTrue(app.getGLView().getKeepScreenOn());
	}

	@Test
	public void openUrlStartsAViewIntentOrFallsBackToTheWebView() {
		// A null URL must not throw.
		CCDevicePlatform.openURL(null);
		CCDevicePlatform.openURL("https://example.com/page");
		idle();
		// No app here handles the link, so it is shown in the in-app web view dialog.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Once a package resolves the VIEW intent for this URL, openURL starts that intent instead
		// of showing the dialog.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/app")), new android.content.pm.ResolveInfo() {{
			activityInfo = new android.content.pm.ActivityInfo();
			activityInfo.packageName = "com.example.browser";
			activityInfo.name = "Browser";
		}});
		CCDevicePlatform.openURL("https://example.com/app");
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/app", started.getDataString());
	}

	@Test
	public void shareAndRateStartTheirIntents() {
		Utility.share("Title", "Message", null);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Title", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Message", share.getStringExtra(Intent.EXTRA_TEXT));

		Utility.share(null, null, "/sdcard/shot.png");
		share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertEquals(Uri.parse("file:///sdcard/shot.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));

		Utility.openRateMe();
		// The store link is built from the app's package name.
		assertEquals("market://details?id=com.hg.android.cocos2dx", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void uniqueIdIsStable() {
		String id = Utility.getUuid();
		// 36 is the length of a UUID in its usual hyphenated text form.
		assertEquals(36, id.length());
		assertEquals(id, Utility.getUuid());
		// The id is stored in the options preferences under UniqueIdent, which is why a later call
		// returns the same value.
		assertEquals(id, app.getSharedPreferences("options", Context.MODE_PRIVATE).getString("UniqueIdent", null));
	}

	@Test
	public void propertiesPreferThePlatformKey() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("m.count", "3");
		data.put("android.m.count", "5");
		data.put("m.ratio", "1.5");
		data.put("m.flag", "yes");
		// With the platform flag true, the android.-prefixed key wins and gives 5; with false, the
		// plain key gives 3.
		assertEquals(5, Utility.getIntegerProperty("m.count", data, true, 0));
		assertEquals(3, Utility.getIntegerProperty("m.count", data, false, 0));
		// "1.5" cannot be read as an integer, so the default 9 is returned.
		assertEquals(9, Utility.getIntegerProperty("m.ratio", data, true, 9));
		assertEquals(1.5f, Utility.getFloatProperty("m.ratio", data, true, 0f), 0f);
		// "yes" reads as false even though the default is true; only a missing key returns the
		// default.
		assertEquals(false, Utility.getBooleanProperty("m.flag", data, true, true));
		assertEquals(true, Utility.getBooleanProperty("m.none", data, true, true));
		assertEquals("d", Utility.getStringProperty("m.none", data, true, "d"));
	}

	@Test
	public void threadInfoNamesTheUiThread() {
		// Robolectric runs the test on the main looper's thread, so it counts as the UI thread.
		assertEquals("UI Thread", Utility.getThreadInfo());
		assertTrue(Utility.isUiThread());
	}
}
