/*
 * Exercises the Google Play social-gaming backend under module "social" against GamesStandIn.
 * GamesStandIn's achievements, quests and requests are cleared and defined again before each test.
 * After each action, expect lists the native callbacks on "hgutil::SocialGamingManager" that must
 * follow, in order. Tests that need a player begin with signIn. Game-side names are mapped to Play
 * ids through "social.googleplay.map." keys, so "first" becomes ach.hg.first and "high" becomes
 * lb.high.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesStandIn;
import com.google.android.gms.games.request.GameRequest;
import com.hg.android.cocos2dx.GameTestCase;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocialGamingManagerTest extends GameTestCase {
	/**
	 * Its third field is the image URI that playerImagesLoadOrFail requests and gets PNG data for.
	 */
	private static final String PLAYER = "[player, Player, content://com.google.android.gms.games.background/images/player/player]";

	@Before
	public void initBackend() {
		callbackObject = "hgutil::SocialGamingManager";
		module = "social";
		GamesStandIn.achievements.clear();
		GamesStandIn.quests.clear();
		GamesStandIn.requests.clear();
		GamesStandIn.defineAchievement("ach.hg.first", 1);
		GamesStandIn.defineAchievement("ach.hg.steps", 4);
		// Quest hq counts event hev up to 2, which the quest test reaches with a single
		// sendQuestEvent of 2.
		GamesStandIn.defineQuest("hq", "hev", 2, "star");
		HashMap<String, String> keys = new HashMap<String, String>();
		// Names without a mapping are used as given, as ach.hg.steps is in the achievement test.
		keys.put("social.googleplay.map.achievement.first", "ach.hg.first");
		keys.put("social.googleplay.map.leaderboard.high", "lb.high");
		SocialGamingManager.init("com.hg.android.cocos2dx.hgutil.SocialGamingBackendGooglePlay", "social", keys);
	}

	@After
	public void disposeBackend() {
		SocialGamingManager.dispose("social");
		// refuseSignIn is static, so it is reset here for the next test.
		GamesStandIn.refuseSignIn = false;
		idle();
	}

	private void signIn() {
		SocialGamingManager.login("social");
		// A login first reports creation of the player, then the login with the player's id.
		expect(cb("fireOnCreatePlayer", PLAYER), cb("fireOnLogin", "[player], null)"));
	}

	@Test
	public void signsInAndOut() {
		signIn();
		SocialGamingManager.logout("social");
		expect(cb("fireOnLogout", "null, null)"));
	}

	@Test
	public void scoresAreSentReceivedAndShown() {
		signIn();
		SocialGamingManager.sendScore("social", "high", 300);
		// Both scores are submitted, yet requestScores later lists 300 for the player, not the
		// later 200.
		SocialGamingManager.sendScore("social", "high", 200);
		expect(cb("fireOnScoreSubmitted", "[high, 300]"), cb("fireOnScoreSubmitted", "[high, 200]"));
		SocialGamingManager.requestScores("social", "high", 0, 9, true);
		expect(cb("fireOnCreatePlayer", PLAYER), cb("fireOnReceivedScores", "[high, player, 300], null)"));
		SocialGamingManager.showLeaderboard("social", "high", 0, 4);
		// The leaderboard screen receives the mapped id lb.high, not the game's name "high".
		assertEquals("lb.high", shownScreen("com.google.android.gms.games.SHOW_LEADERBOARD").getStringExtra("leaderboardId"));
	}

	@Test
	public void achievementsAreUnlockedProgressedAndReceived() {
		signIn();
		SocialGamingManager.unlockAchievement("social", "first");
		SocialGamingManager.setAchievementProgress("social", "ach.hg.steps", 1, 2);
		// "unknown" has neither a mapping nor a definition, so it fails while the others succeed.
		// Only the one-step "first" also reports earned.
		SocialGamingManager.unlockAchievement("social", "unknown");
		expect(cb("fireOnAchievementSubmitted", "[first]"), cb("fireOnAchievementEarned", "[first]"),
				cb("fireOnAchievementSubmitted", "[ach.hg.steps]"), cb("fireOnFailedToSubmitAchievement", "[unknown]"));
		SocialGamingManager.requestAchievements("social");
		expect(cb("fireOnReceivedAchievements", "[first, 1, 1, ach.hg.steps, 2, 0], null)"));
		SocialGamingManager.showAchievements("social");
		shownScreen("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	@Test
	public void requestsAreReceivedListedDismissedAndSent() {
		signIn();
		// A wish request from friend carrying "help". The returned id appears in every callback
		// about it, and the 2 in the create callback is GameRequest.TYPE_WISH.
		String id = GamesStandIn.receiveRequest("friend", GameRequest.TYPE_WISH, "help".getBytes());
		String[] create = { cb("fireOnCreatePlayer", "[friend, friend, "), cb("fireOnCreatePlayer", PLAYER),
				cb("fireOnCreateRequest", "[" + id + ", friend, player, 2, false], help)") };
		expect(create[0], create[1], create[2], cb("fireOnRequestReceived", "[" + id + "]"));
		SocialGamingManager.getRequests("social", true);
		expect(create[0], create[1], create[2], cb("fireOnReceivedRequests", "[" + id + "]"));
		SocialGamingManager.dismissRequest("social", id);
		expect(cb("fireOnRequestDismissed", "[" + id + "]"));
		// Dismissing the same id a second time fails.
		SocialGamingManager.dismissRequest("social", id);
		expect(cb("fireOnFailedToDismissRequest", "[" + id + "]"));

		// sendRequest opens the Play send screen. sendFromUi picks friend on it, and returning
		// RESULT_OK reports the closed UI and then the sent request.
		SocialGamingManager.sendRequest("social", 1, "gold".getBytes(), null, "A gift");
		Intent send = shownScreen("com.google.android.gms.games.SEND_REQUEST");
		GamesStandIn.sendFromUi(send, "friend");
		shadowOf(app).receiveResult(send, Activity.RESULT_OK, null);
		expect(cb("fireOnClosedUI", "null"), cb("fireOnRequestSent", "null"));
		SocialGamingManager.getRequests("social", false);
		// With false, the list now holds the request just sent to friend.
		expect(cb("fireOnCreatePlayer", PLAYER), cb("fireOnCreatePlayer", "[friend, friend, "),
				cb("fireOnCreateRequest", "[request"), cb("fireOnReceivedRequests", "[request"));
	}

	@Test
	public void questsAreLoadedAcceptedCompletedAndClaimed() {
		signIn();
		String quest = cb("fireOnQuestReceived", "[hq, hq, Count 2 of hev, hq.1, ");
		SocialGamingManager.getQuests("social");
		expect(quest + "0, 2, content://", cb("fireOnQuestsLoaded", "null"));
		SocialGamingManager.acceptQuest("social", "hq");
		expect(quest, cb("fireOnQuestAccepted", "[hq]"));
		SocialGamingManager.sendQuestEvent("social", "hev", 2);
		// A count of 2 meets the quest's target of 2, so milestone hq.1 completes.
		expect(quest + "2, 2, ", cb("fireOnQuestCompleted", "[hq, hq.1]"));
		SocialGamingManager.claimQuest("social", "hq", "hq.1");
		expect(quest, cb("fireOnQuestClaimed", "[hq]"));
		// A milestone can be claimed once; the second claim fails.
		SocialGamingManager.claimQuest("social", "hq", "hq.1");
		expect(cb("fireOnFailedToClaimQuest", "[hq, hq.1]"));
		SocialGamingManager.showQuests("social");
		// Closing the quest screen reports fireOnClosedUI even when the result is RESULT_CANCELED.
		shadowOf(app).receiveResult(shownScreen("com.google.android.gms.games.SHOW_QUESTS"), Activity.RESULT_CANCELED, null);
		expect(cb("fireOnClosedUI", "null"));
	}

	@Test
	public void playerImagesLoadOrFail() {
		signIn();
		SocialGamingManager.requestImage("social", "player", "content://com.google.android.gms.games.background/images/player/player", 0);
		// The player's own image URI yields bytes starting with the PNG signature; a URI elsewhere
		// loads as null.
		expect(cb("fireOnImageLoaded", "[player, 0], \ufffdPNG"));
		SocialGamingManager.requestImage("social", "other", "content://elsewhere/image", 0);
		expect(cb("fireOnImageLoaded", "[other, 0], null)"));
	}

	@Test
	public void aRefusedSignInReportsLoginFailed() {
		GamesStandIn.refuseSignIn = true;
		SocialGamingManager.login("social");
		expect(cb("fireOnLoginFailed", "null, null)"));
	}

	@Test
	public void anUnknownIdentifierIsIgnored() {
		// Calls for a module that was never initialised produce no callbacks at all.
		SocialGamingManager.login("nobody");
		SocialGamingManager.sendScore("nobody", "high", 1);
		SocialGamingManager.requestAchievements("nobody");
		expect();
	}
}
