/*
 * Plain data holder whose public fields are set by the constructor and read directly, without
 * getters.
 */
package com.hg.framework;

/**
 * An achievement as SocialGamingManager hands it to the native game: its identifier, progress and
 * whether it is unlocked.
 */
public class SocialGamingAchievement 
{
    public String achievementIdentifier;
    public int currentProgress;
    /**
     * Together with currentProgress it gives progress as a pair, such as 3 of 10, rather than as a
     * percentage.
     */
    public int totalProgress;
    public boolean isUnlocked;

    public SocialGamingAchievement(String achievementIdentifier, int currentProgress, int totalProgress, boolean isUnlocked) 
    {
        this.achievementIdentifier = achievementIdentifier;
        this.currentProgress = currentProgress;
        this.totalProgress = totalProgress;
        this.isUnlocked = isUnlocked;
    }
}
