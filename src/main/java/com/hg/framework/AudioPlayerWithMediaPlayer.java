package com.hg.framework;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;

/**
 * A static registry of audio players addressed by integer IDs. All state is class-wide and shared
 * by every caller.
 */
public class AudioPlayerWithMediaPlayer
{
    /**
     * One loaded asset. The descriptor comes from load(), the MediaPlayer is created by play(),
     * and the native pointer belongs to the object that receives completion.
     */
    public static class PlayerData
    {
        MediaPlayer player;
        AssetFileDescriptor fileDescriptor;
        int playerID;
        long nativePtr;
    }

    private static HashMap<Integer, PlayerData> activePlayers = new HashMap<Integer, PlayerData>();

    /**
     * Pre-incremented in load(), so the first ID is 1. IDs are never reused, which leaves -1 free
     * as the failure value.
     */
    private static int nextPlayerID = 0;

    public static float getDuration(int playerID)
    {
        try
        {
            PlayerData data = activePlayers.get(playerID);
            if(data != null && data.player != null)
            {
                // Milliseconds are converted to seconds: 83500 ms gives 83.5. An unknown ID, an ID
                // not yet played, or an exception all give 0.
                return ((float) data.player.getDuration() / 1000);
            }
        }
        catch(Exception e)
        {
            return 0.0f;
        }

        return 0.0f;
    }

    /**
     * This method loads and prepares an audio file for playing.
     * 
     * @param file
     *            The asset file to be played
     * 
     * @return The ID of the sound player, or -1 if the file could not be opened
     */
    public static int load(String file)
    {
        PlayerData data = new PlayerData();

        // An ID is used up even when opening the file fails below.
        data.playerID = ++nextPlayerID;

        data.fileDescriptor = null;
        try
        {
            // openFd throws for an asset that is missing or stored compressed in the package. Both
            // cases end up as -1.
            data.fileDescriptor = FrameworkWrapper.getActivity().getAssets().openFd(file);
        }
        catch(IOException e)
        {
            data.fileDescriptor = null;
        }

        int playerID = -1;

        if(data.fileDescriptor != null)
        {
            // Only IDs with an open descriptor are registered.
            activePlayers.put(data.playerID, data);
            playerID = data.playerID;
        }

        return playerID;
    }

    /**
     * This method pauses playing of an already loaded and played audio file.
     * 
     * @param playerID
     *            The ID of the player for which playing should be paused
     */
    public static void pause(int playerID)
    {
        try
        {
            PlayerData data = activePlayers.get(playerID);
            if(data != null && data.player != null)
            {
                data.player.pause();
            }
        }
        catch(Exception e)
        {
            // Nothing to do...
        }
    }

    /**
     * This method starts playing an audio file.
     * 
     * @param nativeThis
     *            A "this" pointer to the native code object
     * @param playerID
     *            The ID of the player in whose context should be played
     * @param looped
     *            Whether the audio file should be played in a looped fashion
     * @param leftVolume
     *            The volume with which the left audio channel should be played
     * @param rightVolume
     *            The volume with which the right audio channel should be played
     * 
     * @return Whether playing could be started
     */
    public static boolean play(long nativeThis, int playerID, boolean looped, float leftVolume, float rightVolume)
    {
        boolean result = false;

        PlayerData data = activePlayers.get(playerID);
        if(data != null)
        {
            // Each play builds a new MediaPlayer from the stored descriptor, so playback always
            // begins at the start of the asset. The player of an earlier play is released first.
            if(data.player != null)
            {
                data.player.setOnCompletionListener(null);
                data.player.release();
            }
            data.player = new MediaPlayer();
            data.nativePtr = nativeThis;

            // Carries the native pointer so that completion is reported back to that native
            // object.
            MediaPlayerListener completionListener = new MediaPlayerListener(nativeThis);
            data.player.setOnCompletionListener(completionListener);

            data.player.setLooping(looped);

            try
            {
                // The offset and length limit reading to this asset's region inside the package
                // file.
                data.player.setDataSource(data.fileDescriptor.getFileDescriptor(),
                                          data.fileDescriptor.getStartOffset(),
                                          data.fileDescriptor.getLength());

                // Synchronous prepare. start() is valid only after it returns.
                data.player.prepare();

                data.player.setVolume(leftVolume, rightVolume);

                // Start playing the audio file
                data.player.start();

                result = true;
            }
            catch(Exception e)
            {
                // Any failure while setting up or starting is reported only as false.
                result = false;
            }
        }
        return result;
    }

    /**
     * This method frees the resources needed for playing the audio file.
     * 
     * @param playerID
     *            The ID of the player in whose context the audio playing should be released
     */
    public static void release(int playerID)
    {
        PlayerData data = activePlayers.get(playerID);
        if(data != null)
        {
            // The listeners are detached before release, so no callback reaches native code for a
            // released player. A sound never played has no player, only its descriptor.
            if(data.player != null)
            {
                data.player.setOnCompletionListener(null);
                data.player.setOnErrorListener(null);
                data.player.release();
            }
            try
            {
                data.fileDescriptor.close();
            }
            catch(IOException e)
            {
                FrameworkWrapper.logError("AudioPlayerWithMediaPlayer: Error closing file descriptor");
            }

            // After removal, every call with this ID does nothing.
            activePlayers.remove(playerID);
        }
    }

    /**
     * This method resumes playing of an already loaded and paused audio file.
     * 
     * @param playerID
     *            The ID of the player for which playing should be resumed
     */
    public static void resume(int playerID)
    {
        try
        {
            PlayerData data = activePlayers.get(playerID);
            if(data != null && data.player != null)
            {
                data.player.start();
            }
        }
        catch(Exception e)
        {
            // Nothing to do...
        }
    }

    public static void setVolume(int playerID, float left, float right)
    {
        PlayerData data = activePlayers.get(playerID);
        if(data != null && data.player != null)
        {
            data.player.setVolume(left, right);
        }
    }

    /**
     * This method stops playing of an already loaded and played audio file.
     * 
     * @param playerID
     *            The ID of the player for which playing should be stopped.
     */
    public static void stop(int playerID)
    {
        try
        {
            PlayerData data = activePlayers.get(playerID);
            if(data != null && data.player != null)
            {
                data.player.stop();
            }
        }
        catch(Exception e)
        {
            // Nothing to do...
        }
    }
}
