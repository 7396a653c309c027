/*
 * Keeps a static registry of social-gaming backends, keyed by an identifier the caller chooses.
 * init loads each backend by class name through reflection. Every package-level call looks up a
 * backend by that identifier and forwards to it, and it does nothing when no backend is registered
 * under that identifier. Integer leaderboard context and timescope codes are turned into enum
 * constants by ordinal. The fire* methods work in the other direction: they flatten backend
 * results into String arrays, optionally with a byte array, and pass them to
 * NativeMessageHandler.fireNativeCallback under one shared manager name, together with the
 * caller's criteria identifier.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialGamingManager {

	/**
	 * Used as the first argument of every fireNativeCallback call in this class, so all callbacks
	 * sent from here share it.
	 */
	private final static String MANAGER_MAME = "hgutil::SocialGamingManager";

	/**
	 * The declaration order is significant, because mapLeaderboardContext selects a constant by
	 * its ordinal: 0 is Global, 1 is Friends and 2 is UserOnly. Reordering the constants changes
	 * what callers' integers mean.
	 */
	enum LeaderboardContext {
		Leaderboard_Context_Global,
		Leaderboard_Context_Friends,
		Leaderboard_Context_UserOnly
	};

	/**
	 * Selected by ordinal in mapLeaderboardTimescope, where 0 is Day and 4 is Complete, so the
	 * declaration order must match the integers the callers send.
	 */
	public enum LeaderboardTimescope {
		Leaderboard_TimeScope_Day,
		Leaderboard_TimeScope_Week,
		Leaderboard_TimeScope_Month,
		Leaderboard_TimeScope_Year,
		Leaderboard_TimeScope_Complete
	};

	public static enum SocialGamingState {
		SocialGaming_Uninitialized,
		SocialGaming_Unauthorized,
		SocialGaming_Authorized,
	};

	public static final String TAG = "SocialGamingManager";
	/**
	 * This is one static flag shared by all backends, and each init call overwrites it, so the
	 * most recent init decides its value.
	 */
	public static boolean enableLogs = false;

	/**
	 * Maps a backendIdentifier to its live backend. A second init with the same identifier
	 * replaces the earlier entry.
	 */
	private static HashMap<String, SocialGamingBackend> backends = new HashMap<String, SocialGamingBackend>();

	/**
	 * Sets the logging flag from the arguments and then creates the backend from backendType,
	 * which must be a loadable class name. The backend is registered only when creation succeeded.
	 * If creation fails, later calls with this identifier all fall into the null checks and do
	 * nothing.
	 */
	public static void init(String backendType, String backendIdentifier, HashMap<String, String> arguments)
	{
		SocialGamingManager.enableLogs = Utility.getBooleanProperty("socialgamingmanager.debug.enable.logs", arguments, true, false);
		SocialGamingBackend backend = createBackend(backendType);
		if (backend != null) {
			// The backend is put into the map before backend.init runs, so forwarding calls made
			// while it is initializing already reach it.
			backends.put(backendIdentifier, backend);
			backend.init(backendIdentifier, arguments);
		}
	}

	public static void dispose(String backendIdentifier) {
		// The entry is removed before dispose runs, so calls arriving during or after dispose no
		// longer find it. An unknown identifier is ignored.
		SocialGamingBackend backend = backends.remove(backendIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	/*package*/ static void login(String backendIdentifier) {
		// Every forwarding method below uses the same pattern: look the backend up by identifier,
		// then forward the arguments unchanged. An unregistered or disposed identifier makes the
		// call a silent no-op.
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.login();
		}
	}

	/*package*/ static void logout(String backendIdentifier) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.logout();
		}
	}

	/*package*/ static void sendScore(String backendIdentifier, String leaderboardIdentifier, long score) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.sendScore(leaderboardIdentifier, score);
		}
	}

	/*package*/ static void unlockAchievement(String backendIdentifier, String achievementIdentifier) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.unlockAchievement(achievementIdentifier);
		}
	}

	/*package*/ static void setAchievementProgress(String backendIdentifier, String achievementIdentifier, int currentProgress, int finalProgress) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.setAchievementProgress(achievementIdentifier, currentProgress, finalProgress);
		}
	}

	/*package*/ static void requestScores(String backendIdentifier, String leaderboardIdentifier, int leaderboardContext, int leaderboardTimescope, boolean includeLocalPlayer) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			// The raw integers are converted before forwarding. An out-of-range context falls back
			// to Global and an out-of-range timescope falls back to Complete, so a context of 5
			// with a timescope of -1 requests global, all-time scores.
			backend.requestScores(leaderboardIdentifier, mapLeaderboardContext(leaderboardContext), mapLeaderboardTimescope(leaderboardTimescope), includeLocalPlayer);
		}
	}

	/*package*/ static void showLeaderboard(String backendIdentifier, String leaderboardIdentifier, int leaderboardContext, int leaderboardTimescope) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			// Uses the same conversion and fallbacks as requestScores before the leaderboard UI is
			// shown.
			backend.showLeaderboard(leaderboardIdentifier, mapLeaderboardContext(leaderboardContext), mapLeaderboardTimescope(leaderboardTimescope));
		}
	}

	/**
	 * This method is public, unlike the package-private forwarding methods around it, but it
	 * follows the same lookup-and-forward pattern.
	 */
	public static void showAchievements(String backendIdentifier) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.showAchievements();
		}
	}

	/*package*/ static void requestAchievements(String backendIdentifier) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.requestAchievements();
		}
	}

	/*package*/ static void requestImage(String backendIdentifier, String objectIdentifier, String imageUrl, int imageType) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.requestImage(objectIdentifier, imageUrl, imageType);
		}
	}

	/*package*/ static void showRequests(String backendIdentifier) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.showRequests();
		}
	}

	/*package*/ static void sendRequest(String backendIdentifier, int requestType, byte[] data, byte[] icon, String description) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			// The data and icon byte arrays are passed to the backend as received, together with
			// the integer request type.
			backend.sendRequest(requestType, data, icon, description);
		}
	}

	/*package*/ static void getRequests(String backendIdentifier, boolean incoming) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.getRequests(incoming);
		}
	}

	/*package*/ static void acceptRequest(String backendIdentifier, String requestIdentifier) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.acceptRequest(requestIdentifier);
		}
	}

	/*package*/ static void dismissRequest(String backendIdentifier, String requestIdentifier) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.dismissRequest(requestIdentifier);
		}
	}

	/*package*/ static void showQuest(String backendIdentifier, String questId) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.showQuest(questId);
		}
	}

	/*package*/ static void showQuests(String backendIdentifier) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.showQuests();
		}
	}

	/*package*/ static void getQuests(String backendIdentifier) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.getQuests();
		}
	}

	/*package*/ static void acceptQuest(String backendIdentifier, String questId) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.acceptQuest(questId);
		}
	}

	/*package*/ static void claimQuest(String backendIdentifier, String questId, String milestoneIdentifier) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.claimQuest(questId, milestoneIdentifier);
		}
	}

	/*package*/ static void sendQuestEvent(String backendIdentifier, String questEvent, int amount) {
		SocialGamingBackend backend = backends.get(backendIdentifier);
		if (backend != null) {
			backend.sendQuestEvent(questEvent, amount);
		}
	}


	/**
	 * Loads backendType with Class.forName and instantiates it through its no-argument
	 * constructor. Four exception types are caught: each is printed and makes the method return
	 * null. A class that is not a SocialGamingBackend passes the unchecked cast and then fails
	 * with ClassCastException when the new instance is assigned to result.
	 */
	private static SocialGamingBackend createBackend(String backendType) {
		SocialGamingBackend result = null;
		Class<? extends SocialGamingBackend> backend;
		try {
			backend = (Class<? extends SocialGamingBackend>) Class.forName(backendType);
			result = backend.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Indexes values() by the caller's integer. For example, 1 gives Friends, while 3 or -1 fall
	 * outside the range and give Global.
	 */
	private static LeaderboardContext mapLeaderboardContext(int context) {
		LeaderboardContext[] ctx = LeaderboardContext.values();
		return (context >= 0 && context < ctx.length) ? ctx[context] : LeaderboardContext.Leaderboard_Context_Global;
	}

	/**
	 * Indexes values() the same way. For example, 2 gives Month, while 5 or any negative value
	 * gives Complete.
	 */
	private static LeaderboardTimescope mapLeaderboardTimescope(int timescope) {
		LeaderboardTimescope[] ts = LeaderboardTimescope.values();
		return (timescope >= 0 && timescope < ts.length) ? ts[timescope] : LeaderboardTimescope.Leaderboard_TimeScope_Complete;
	}

	/**
	 * The fire methods pass criteriaIdentifier through unchanged. They send null when there is no
	 * payload, and otherwise a String array whose positions the receiving side reads in order.
	 */
	public static void fireOnLogin(String criteriaIdentifier, String playerIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnLogin", criteriaIdentifier, new String[] { playerIdentifier });
	}

	public static void fireOnLoginFailed(String criteriaIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnLoginFailed", criteriaIdentifier, null);
	}

	public static void fireOnLogout(String criteriaIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnLogout", criteriaIdentifier, null);
	}

	public static void fireOnScoreSubmitted(String criteriaIdentifier, String leaderboardIdentifier, long score) {
		// The score travels as its decimal string form: a score of 1500 becomes "1500".
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnScoreSubmitted", criteriaIdentifier, new String[] { leaderboardIdentifier, String.valueOf(score) });
	}

	public static void fireOnFailedToSubmitScore(String criteriaIdentifier, String leaderboardIdentifier, long score) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToSubmitScore", criteriaIdentifier, new String[] { leaderboardIdentifier, String.valueOf(score) });
	}

	public static void fireOnReceivedScores(String criteriaIdentifier, String leaderboardIdentifier, ArrayList<SocialGamingScore> scores) {
		// The array length is 2n+1. The layout is leaderboardIdentifier, then player and score
		// pairs: two scores give [board, p0, "s0", p1, "s1"]. An empty list gives just [board].
		String[] data = new String[(scores.size() * 2) + 1];
		data[0] = leaderboardIdentifier;

		for (int i=0, n=scores.size(); i<n; i++) {
			SocialGamingScore score = scores.get(i);
			data[1 + (i * 2) + 0] = score.playerIdentifier;
			data[1 + (i * 2) + 1] = String.valueOf(score.score);
		}

		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnReceivedScores", criteriaIdentifier, data);
	}

	public static void fireOnFailedToReceiveScores(String criteriaIdentifier, String leaderboardIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToReceiveScores", criteriaIdentifier, new String[] { leaderboardIdentifier });
	}

	public static void fireOnAchievementSubmitted(String criteriaIdentifier, String achievementIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnAchievementSubmitted", criteriaIdentifier, new String[] { achievementIdentifier });
	}

	public static void fireOnAchievementEarned(String criteriaIdentifier, String achievementIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnAchievementEarned", criteriaIdentifier, new String[] { achievementIdentifier });
	}

	public static void fireOnFailedToSubmitAchievement(String criteriaIdentifier, String achievementIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToSubmitAchievement", criteriaIdentifier, new String[] { achievementIdentifier });
	}

	public static void fireOnReceivedAchievements(String criteriaIdentifier, ArrayList<SocialGamingAchievement> achievements) {
		// Each achievement takes three slots: identifier, current progress, then "1" if it is
		// unlocked or "0" if not. For example, two achievements give six entries. An empty list
		// sends a zero-length array rather than null.
		String[] data = new String[achievements.size() * 3];
		for (int i=0, n=achievements.size(); i<n; i++) {
			SocialGamingAchievement achievement = achievements.get(i);
			data[(i * 3) + 0] = achievement.achievementIdentifier;
			data[(i * 3) + 1] = String.valueOf(achievement.currentProgress);
			data[(i * 3) + 2] = String.valueOf(achievement.isUnlocked ? 1 : 0);
		}
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnReceivedAchievements", criteriaIdentifier, data);
	}

	public static void fireOnFailedToReceiveAchievements(String criteriaIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToReceiveAchievements", criteriaIdentifier, null);
	}

	/**
	 * Sends under the callback name fireOnCreatePlayer, with the fields in the order identifier,
	 * name, avatar URI.
	 */
	public static void createPlayer(String criteriaIdentifier, String playerIdentifier, String playerName, String avatarImageUri) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnCreatePlayer", criteriaIdentifier, new String[] { playerIdentifier, playerName, avatarImageUri });
	}

	public static void fireOnImageLoaded(String criteriaIdentifier, String objectIdentifier, int imageType, byte[] imageData) {
		// The image bytes go as a separate trailing argument, next to the object identifier and
		// the image type as a string.
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnImageLoaded", criteriaIdentifier, new String[] { objectIdentifier, String.valueOf(imageType) }, imageData);
	}

	public static void fireOnClosedUI(String criteriaIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnClosedUI", criteriaIdentifier, null);
	}

	public static void fireOnRequestSent(String criteriaIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnRequestSent", criteriaIdentifier, null);
	}

	public static void fireOnFailedToSendRequest(String criteriaIdentifier, boolean cancelled) {
		// The boolean is encoded as "1" when cancelled and "0" otherwise.
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToSendRequest", criteriaIdentifier, new String[] { String.valueOf(cancelled ? 1 : 0) });
	}

	public static void fireOnRequestAccepted(String criteriaIdentifier, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnRequestAccepted", criteriaIdentifier, new String[] { requestIdentifier });
	}

	public static void fireOnFailedToAcceptRequest(String criteriaIdentifier, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToAcceptRequest", criteriaIdentifier, new String[] { requestIdentifier });
	}

	public static void fireOnRequestDismissed(String criteriaIdentifier, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnRequestDismissed", criteriaIdentifier, new String[] { requestIdentifier });
	}

	public static void fireOnFailedToDismissRequest(String criteriaIdentifier, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToDismissRequest", criteriaIdentifier, new String[] { requestIdentifier });
	}

	public static void fireOnReceivedRequests(String criteriaIdentifier, ArrayList<SocialGamingRequest> requests) {
		// One slot per request. createNativeRequest is called on each request before its
		// identifier is read, so every request has had that call made before the list callback
		// fires.
		String[] data = new String[requests.size()];
		for (int i=0, n=requests.size(); i<n; i++) {
			SocialGamingRequest request = requests.get(i);
			request.createNativeRequest();
			data[i] = request.getRequestIdentifier();
		}
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnReceivedRequests", criteriaIdentifier, data);
	}

	public static void fireOnFailedToReceiveRequests(String criteriaIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToReceiveRequests", criteriaIdentifier, null);
	}

	public static void fireOnRequestReceived(String criteriaIdentifier, SocialGamingRequest request) {
		// createNativeRequest runs before the callback is fired, just as in the list variants.
		request.createNativeRequest();
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnRequestReceived", criteriaIdentifier, new String[] { request.getRequestIdentifier() });
	}

	public static void fireOnRequestRemoved(String criteriaIdentifier, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnRequestRemoved", criteriaIdentifier, new String[] { requestIdentifier });
	}

	public static void fireOnRequestsSelected(String criteriaIdentifier, ArrayList<SocialGamingRequest> requests, boolean backButton) {
		// Slot 0 holds the back-button flag as "1" or "0", and the request identifiers follow. For
		// example, two requests selected without the back button give ["0", id1, id2].
		String[] data = new String[requests.size() + 1];
		data[0] = String.valueOf(backButton ? 1 : 0);
		for (int i=0, n=requests.size(); i<n; i++) {
			SocialGamingRequest request = requests.get(i);
			request.createNativeRequest();
			data[i + 1] = request.getRequestIdentifier();
		}
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnRequestsSelected", criteriaIdentifier, data);
	}

	public static void createNativeRequest(String criteriaIdentifier, String requestIdentifier, String sender, String recipient, int type, byte[] data, boolean customData) {
		// customData goes through String.valueOf(boolean), so it arrives as "true" or "false",
		// unlike the "1"/"0" flags used elsewhere. The request data travels as the trailing byte
		// array.
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnCreateRequest", criteriaIdentifier, new String[] { requestIdentifier, sender, recipient, String.valueOf(type), String.valueOf(customData) }, data);
	}

	public static void fireOnQuestAccepted(String criteriaIdentifier, String questId) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnQuestAccepted", criteriaIdentifier, new String[] { questId });
	}

	public static void fireOnFailedToAcceptQuest(String criteriaIdentifier, String questId) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToAcceptQuest", criteriaIdentifier, new String[] { questId });
	}

	public static void fireOnQuestClaimed(String criteriaIdentifier, String questId) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnQuestClaimed", criteriaIdentifier, new String[] { questId });
	}

	public static void fireOnFailedToClaimQuest(String criteriaIdentifier, String questId, String milestoneId) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToClaimQuest", criteriaIdentifier, new String[] { questId, milestoneId });
	}

	public static void fireOnQuestReceived(String criteriaIdentifier, String questId, String questTitle, String questDescription, String milestoneId, long currentProgress, long targetProgress, String questIconUrl, String questBannerUrl, long unclaimedMilestoneCountBeforeClaimed, long unclaimedMilestoneCountAfterClaimed, int questState, byte[] eventsToListenFor) {
		// The eleven string fields are sent in a fixed order, with the numbers as decimal strings:
		// id, title, description, milestone, current and target progress, icon and banner URLs,
		// unclaimed counts before and after claiming, and state. The events data is sent as the
		// trailing bytes.
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnQuestReceived", criteriaIdentifier, new String[] { questId, questTitle, questDescription, milestoneId, String.valueOf(currentProgress), String.valueOf(targetProgress), questIconUrl, questBannerUrl, String.valueOf(unclaimedMilestoneCountBeforeClaimed), String.valueOf(unclaimedMilestoneCountAfterClaimed), String.valueOf(questState) }, eventsToListenFor);
	}

	public static void fireOnQuestsLoaded(String criteriaIdentifer) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnQuestsLoaded", criteriaIdentifer, null);
	}

	public static void fireOnFailedToLoadQuests(String criteriaIdentifer) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnFailedToLoadQuests", criteriaIdentifer, null);
	}

	public static void fireOnQuestCompleted(String criteriaIdentifier, String questId, String milestoneId) {
		NativeMessageHandler.fireNativeCallback(MANAGER_MAME, "fireOnQuestCompleted", criteriaIdentifier, new String[] { questId, milestoneId });
	}
}
