/*
 * Pairs a player identifier with a long score in two public, mutable fields that the constructor
 * sets.
 */
package com.hg.android.cocos2dx.hgutil;

/**
 * A player's score on a leaderboard, as SocialGamingManager hands it to the native side.
 */
public class SocialGamingScore {
	public String playerIdentifier;
	public long score;

	public SocialGamingScore(String playerIdentifier, String playerName, long score) {
		this.playerIdentifier = playerIdentifier;
		this.score = score;
	}
}
