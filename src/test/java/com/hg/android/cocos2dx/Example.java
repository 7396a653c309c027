/*
 * Makes one run through the Java entry points the native game calls (device info, the more-games
 * screen, a banner ad and an interstitial) and prints the results instead of asserting them. Every
 * step that posts work to the main looper is followed by idle(), and the more-games steps also
 * wait for the cache download threads, so each later call sees the finished state.
 */
package com.hg.android.cocos2dx;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.hg.android.cocos2dx.hgutil.AdManager;
import com.hg.android.cocos2dx.hgutil.CCDevicePlatform;
import com.hg.android.cocos2dx.hgutil.MoreGames;
import com.hg.framework.InterstitialManager;

import java.util.HashMap;

import org.junit.Test;

/**
 * The example start: builds the game's activity under Robolectric and does the native game's part,
 * calling the Java entry points and printing what comes back ("native: ..." lines).
 * Run with: mvn -q test -Dtest=Example
 */
public class Example extends GameTestCase {

	@Test
	public void run() throws Exception {
		System.out.println("package: " + CCDevicePlatform.getPackageName());
		System.out.println("version: " + CCDevicePlatform.getVersionNumber() + ", SDK " + CCDevicePlatform.getSDKVersion());

		MoreGames.init("moregames", "moregames", new HashMap<String, String>());
		System.out.println("more games: no cached page yet, so the screen closes at once and downloads the page");
		// The first display finds no cached page and starts a download; awaitDownloads must let it
		// finish before the second display can load the page into the web view.
		MoreGames.displayMoreGames("moregames");
		idle();
		awaitDownloads();
		MoreGames.displayMoreGames("moregames");
		idle();
		WebView page = app.findViewById(R.id.webView);
		System.out.println("more games again: the screen shows the downloaded page from "
				+ shadowOf(page).getLastLoadDataWithBaseURL().baseUrl + "; its play button closes it");
		app.findViewById(R.id.playButton).performClick();
		awaitDownloads();
		MoreGames.dispose("moregames");

		HashMap<String, String> banner = new HashMap<String, String>();
		banner.put("banner.admob.banner.id", "banner-unit");
		AdManager.init("com.hg.android.cocos2dx.hgutil.AdBackendAdMob", "banner", banner);
		AdManager.requestAd("banner");
		idle();
		System.out.println("banner: " + AdManager.getAdWidth("banner") + "x" + AdManager.getAdHeight("banner"));
		AdManager.dispose("banner");

		HashMap<String, String> interstitial = new HashMap<String, String>();
		interstitial.put("admob.application.identifier", "interstitial-unit");
		InterstitialManager.configure(1);
		// The interstitial module is created with its backend class name before init, request and
		// show. idle() after each step runs what that step posted to the UI thread.
		InterstitialManager.create("inter", "com.hg.framework.InterstitialBackendAdmob", interstitial);
		InterstitialManager.init("inter");
		InterstitialManager.requestInterstitial("inter");
		idle();
		InterstitialManager.showInterstitial("inter");
		idle();
		InterstitialManager.dispose("inter");
		idle();
	}
}
