/*
 * Lists the sign-in, leaderboard, achievement, image, request and quest calls a social gaming
 * service must take. Every method returns void; results reach native code later through
 * SocialGamingManager's fireOn... methods.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A social gaming service behind SocialGamingManager: built by class name with a no-argument
 * constructor, then init with its module identifier and data.
 */
public interface SocialGamingBackend {
	public void init(String moduleIdentifier, HashMap<String, String> backendData);
	public void dispose();

	public void login();
	public void logout();

	public void sendScore(String leaderboardIdentifier, long score);
	public void unlockAchievement(String achievementIdentifier);
	/**
	 * currentProgress counts toward finalProgress; the Google Play backend counts the achievement
	 * as earned once currentProgress reaches finalProgress.
	 */
	public void setAchievementProgress(String achievementIdentifier, int currentProgress, int finalProgress);
	public void requestScores(String leaderboardIdentifier, SocialGamingManager.LeaderboardContext leaderboardContext, SocialGamingManager.LeaderboardTimescope leaderboardTimescope, boolean includeLocalPlayer);
	public void showLeaderboard(String leaderboardIdentifier, SocialGamingManager.LeaderboardContext leaderboardContext, SocialGamingManager.LeaderboardTimescope leaderboardTimescope);
	public void showAchievements();
	public void requestAchievements();
	/**
	 * In the Google Play backend, objectIdentifier and imageType come back unchanged with the
	 * loaded image, so a caller can match replies to requests.
	 */
	public void requestImage(String objectIdentifier, String imageUrl, int imageType);

	public void showRequests();
	public void sendRequest(int requestType, byte[] data, byte[] icon, String description);
	public void getRequests(boolean incoming);
	public void acceptRequest(String requestIdentifier);
	public void dismissRequest(String requestIdentifier);

	public void showQuest(String questId);
	public void showQuests();
	public void getQuests();
	public void acceptQuest(String questId);
	public void claimQuest(String questId, String milestoneIdentifier);
	public void sendQuestEvent(String questEvent, int amount);
}
