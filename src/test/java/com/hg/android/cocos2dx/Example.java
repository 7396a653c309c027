package com.hg.android.cocos2dx;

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
	public void run() {
		System.out.println("package: " + CCDevicePlatform.getPackageName());
		System.out.println("version: " + CCDevicePlatform.getVersionNumber() + ", SDK " + CCDevicePlatform.getSDKVersion());

		MoreGames.init("moregames", "moregames", new HashMap<String, String>());
		MoreGames.displayMoreGames("moregames");
		idle();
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
