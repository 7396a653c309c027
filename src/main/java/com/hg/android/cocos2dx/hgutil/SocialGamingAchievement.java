/*
 * Plain holder with public fields. The Google Play backend sets currentProgress to the current
 * steps for an incremental achievement; otherwise it sets 1 if unlocked and 0 if not.
 */
package com.hg.android.cocos2dx.hgutil;

/**
 * An achievement's progress, as SocialGamingManager hands it to the native side.
 */
public class SocialGamingAchievement {
	public String achievementIdentifier;
	public int currentProgress;
	public boolean isUnlocked;

	public SocialGamingAchievement(String achievementIdentifier, int currentProgress, boolean isUnlocked) {
		this.achievementIdentifier = achievementIdentifier;
		this.currentProgress = currentProgress;
		this.isUnlocked = isUnlocked;
	}
}
