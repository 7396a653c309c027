// Stand-in for the native game's side of com.hg.framework.MediaPlayerListener's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.framework.MediaPlayerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaPlayerListener.class)
public class ShadowFrameworkMediaPlayerListener {
	@Implementation
	protected static void jniFireOnCompletion(long nativePtr) {
		NativeGame.record("MediaPlayerListener", "jniFireOnCompletion", nativePtr);
	}
}
