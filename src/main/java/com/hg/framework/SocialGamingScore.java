/*
 * Holds a player id and a score. The nested enums fix the positions that the native ints index
 * into.
 */
package com.hg.framework;

/**
 * A player's score on a leaderboard. Context and Timescope are picked by ordinal from the native game's
 * ints, in the order of hgutil's LeaderboardContext and LeaderboardTimescope.
 */
public class SocialGamingScore 
{
    public enum Context 
    {
        /**
         * Ordinals 0, 1 and 2 stand for Global, Friends and UserOnly.
         */
        Global, Friends, UserOnly
    }

    public enum Timescope 
    {
        /**
         * Ordinals 0 to 4 run from Day up to Complete.
         */
        Day, Week, Month, Year, Complete
    }

    public String playerIdentifier;
    public long score;

    public SocialGamingScore(String playerIdentifier, String playerName, long score) 
    {
        this.playerIdentifier = playerIdentifier;
        this.score = score;
    }
}
