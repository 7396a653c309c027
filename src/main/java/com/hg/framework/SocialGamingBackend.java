/*
 * Every method returns void, so the outcome of a login, a score request or an image request can
 * only come back later by callback, never as a return value.
 */
package com.hg.framework;

/**
 * A social gaming service behind SocialGamingManager: the manager creates it by class name with a
 * (String identifier, HashMap keys) constructor and routes the native game's calls to it on the UI thread.
 */
public interface SocialGamingBackend 
{
    void init();

    void dispose();

    void login();

    void logout();

    void requestAchievements();

    /**
     * forceSend is passed through as given, and setAchievementProgress takes the same flag.
     */
    void unlockAchievement(String achievementIdentifier, boolean forceSend);

    void setAchievementProgress(String achievementIdentifier, int currentSteps, int totalSteps, boolean forceSend);

    void showAchievements();

    void sendScore(String leaderboardIdentifier, long score);

    void requestScores(String leaderboardIdentifier, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope, boolean includeLocalPlayer);

    void showLeaderboard(String leaderboardIdentifier, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope);

    void requestImage(String objectIdentifier, SocialGamingManager.ImageRequestType requestType, String pictureUrl);

    /**
     * requestData and picture are raw bytes, message is plain text, and requestType selects GIFT
     * or WISH.
     */
    void sendRequest(SocialGamingRequest.RequestType requestType, byte[] requestData, byte[] picture, String message);

    void getRequests(boolean incoming);

    void acceptRequest(String requestIdentifier);

    void dismissRequest(String requestIdentifier);

    void showRequests();

    void loadQuests();

    void acceptQuest(String questIdentifier);

    void claimQuest(String questIdentifier, String milestoneIdentifier);

    void showQuests(String questIdentifier);

    void sendQuestEvent(String questIdentifier, int value);
}
