package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class MoreGamesTest extends GameTestCase {

	@After
	public void dispose() {
		MoreGames.dispose("moregames");
	}

	@Test
	public void withoutACacheTheScreenClosesAtOnce() {
		MoreGames.init("moregames", "moregames", new HashMap<String, String>());
		MoreGames.displayMoreGames("moregames");
		idle();
		assertEquals(Arrays.asList("MoreGames.jniFireOnPlayButtonClicked(moregames)"), NativeGame.calls());
		assertNull(app.findViewById(R.id.playButton));
	}

	@Test
	public void withACachedPageTheScreenShowsUntilPlayIsPressed() throws Exception {
		File cache = new File(app.getCacheDir(), MoreGames.CACHE_SUBDIR);
		cache.mkdirs();
		new FileOutputStream(new File(cache, "index.html")).close();

		MoreGames.init("moregames", "moregames", new HashMap<String, String>());
		MoreGames.displayMoreGames("moregames");
		idle();
		View play = app.findViewById(R.id.playButton);
		assertTrue(play.isFocused());
		assertTrue(app.findViewById(R.id.webView).isShown());
		assertEquals(0, NativeGame.calls().size());

		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(Arrays.asList("MoreGames.jniFireOnPlayButtonClicked(moregames)"), NativeGame.calls());
		assertNull(app.findViewById(R.id.playButton));
		assertTrue(app.getGLView().isFocused());

		MoreGames.displayMoreGames("moregames");
		idle();
		app.findViewById(R.id.playButton).performClick();
		assertEquals(2, NativeGame.calls().size());
	}
}
