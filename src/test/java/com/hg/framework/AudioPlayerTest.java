/*
 * Drives the MediaPlayer-based audio player through load, play, pause, resume and release of an
 * asset, and checks that the game gets a completion callback carrying the id given to play. The
 * media player shadow only knows a clip's length if it is told, so describeSound registers 1.5 s
 * for the asset before it is loaded. The main looper is then moved on by 2 s so that playback can
 * end. The loaded handle is kept in a field so that @After releases it even when an assertion
 * fails.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AudioPlayerTest extends GameTestCase {
	private int sound;

	@After
	public void release() {
		AudioPlayerWithMediaPlayer.release(sound);
	}

	/** The test's own asset, known to the player shadow by its place in the APK, lasts 1.5 s. */
	private static void describeSound(AssetFileDescriptor asset) {
		// Names each file descriptor source only by its offset, so the source registered here
		// matches the one the player builds when it opens the same asset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
				new ShadowMediaPlayer.MediaInfo(1500, 0));
	}

	@Test
	public void aLoadedSoundPlaysAndTellsTheGameWhenItEnds() throws Exception {
		describeSound(app.getAssets().openFd("sound.wav"));
		sound = AudioPlayerWithMediaPlayer.load("sound.wav");

		assertTrue(AudioPlayerWithMediaPlayer.play(77L, sound, false, 1f, 1f));
		assertEquals(1.5f, AudioPlayerWithMediaPlayer.getDuration(sound), 0.001f);
		AudioPlayerWithMediaPlayer.pause(sound);
		// Two seconds pass while paused, longer than the 1.5 s clip, yet no completion reaches the
		// game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, NativeGame.calls().size());

		AudioPlayerWithMediaPlayer.resume(sound);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After resume the rest of the clip ends within 2 s, and the callback carries 77, the id
		// passed to play.
		assertEquals(Arrays.asList("MediaPlayerListener.jniFireOnCompletion(77)"), NativeGame.calls());
	}

	@Test
	public void aSoundPlayedAgainEndsOnceAndOneReleasedUnplayedIsGone() throws Exception {
		describeSound(app.getAssets().openFd("sound.wav"));
		sound = AudioPlayerWithMediaPlayer.load("sound.wav");
		assertTrue(AudioPlayerWithMediaPlayer.play(77L, sound, false, 1f, 1f));
		// Playing the same sound again under 78 replaces the earlier id, so only one completion
		// arrives, and it carries 78.
		assertTrue(AudioPlayerWithMediaPlayer.play(78L, sound, false, 1f, 1f));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("MediaPlayerListener.jniFireOnCompletion(78)"), NativeGame.calls());

		int unplayed = AudioPlayerWithMediaPlayer.load("sound.wav");
		AudioPlayerWithMediaPlayer.release(unplayed);
		// Once released, the handle no longer plays.
		assertFalse(AudioPlayerWithMediaPlayer.play(79L, unplayed, false, 1f, 1f));
	}

	@Test
	public void soundsThatWereNeverLoadedDoNotPlay() {
		// A missing asset loads as -1, and 12345 is a handle that load never returned, so play
		// refuses it.
		assertEquals(-1, AudioPlayerWithMediaPlayer.load("missing.wav"));
		assertFalse(AudioPlayerWithMediaPlayer.play(77L, 12345, false, 1f, 1f));
	}
}
