package com.hg.android.cocos2dx;

import com.hg.android.cocos2dx.hgutil.CCDevicePlatform;
import com.hg.android.cocos2dx.hgutil.MoreGames;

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
	}
}
