/*
 * Drives the more-games screen through two displays. The first, with no cached page, closes at
 * once and starts a download. The second shows the downloaded page from the cache directory in a
 * WebView, with the play button focused. Pressing button A on that button closes the screen again
 * and starts another download, which must leave the cached files untouched when the content
 * matches.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class MoreGamesTest extends GameTestCase {

	private static final String CLOSED = "MoreGames.jniFireOnPlayButtonClicked(moregames)";

	@After
	public void dispose() {
		MoreGames.dispose("moregames");
	}

	@Test
	public void theFirstDisplayClosesAndDownloadsThePageWhichTheNextDisplayShows() throws Exception {
		MoreGames.init("moregames", "moregames", new HashMap<String, String>());
		MoreGames.displayMoreGames("moregames");
		idle();
		assertEquals(Arrays.asList(CLOSED), NativeGame.calls());
		assertNull(app.findViewById(R.id.playButton));
		// The second display relies on this download having finished; without it no cached page
		// would exist yet.
		awaitDownloads();

		MoreGames.displayMoreGames("moregames");
		idle();
		File index = new File(new File(app.getCacheDir(), MoreGames.CACHE_SUBDIR), "index.html");
		WebView webView = app.findViewById(R.id.webView);
		// The cache folder is the base URL, so relative links such as css/page.css resolve to the
		// cached files.
		assertEquals("file://" + index.getParent() + "/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(new String(Files.readAllBytes(index.toPath())).contains("market://"));
		assertTrue(new File(index.getParent(), "css/page.css").exists());
		View play = app.findViewById(R.id.playButton);
		assertTrue(play.isFocused());
		assertEquals(80, play.getLayoutParams().height); // portrait: the wide button leaves the page in view
		assertEquals(1, NativeGame.calls().size());

		// the screen's close starts another download; the same MD5 keeps the cache
		index.setLastModified(1000);
		// The old timestamp just set on index.html is what the last assertion compares against
		// after this close's download.
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		awaitDownloads();
		assertEquals(Arrays.asList(CLOSED, CLOSED), NativeGame.calls());
		assertNull(app.findViewById(R.id.playButton));
		// Closing hands focus back to the GL view, as the interstitial dismissal does.
		assertTrue(app.getGLView().isFocused());
		assertEquals(1000, index.lastModified());
	}
}
