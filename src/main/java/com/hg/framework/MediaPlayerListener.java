/*
 * MediaPlayer calls onCompletion when playback ends. The listener then passes back the native
 * pointer it was built with, so the native side knows which sound finished.
 */
package com.hg.framework;

import android.media.MediaPlayer;

/**
 * Tells the native object that started a sound when the sound has finished playing.
 */
public class MediaPlayerListener implements MediaPlayer.OnCompletionListener
{
    /**
     * Opaque native address that is only handed back; the Java code never reads through it.
     */
    private final long nativePtr;

    public MediaPlayerListener(long nativePtr)
    {
        this.nativePtr = nativePtr;
    }

    @Override
    public void onCompletion(MediaPlayer player)
    {
        jniFireOnCompletion(nativePtr);
    }

    private static native void jniFireOnCompletion(long nativePtr);
}
