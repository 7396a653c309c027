/*
 * Tests the Google Play games backend through sign-in and sign-out, achievements, scores, player
 * images, game requests, quests and failure cases. Before each test, the inherited callbackObject
 * and module are set to 7 and "social", matching configure(7) and the backend identifier.
 * GamesStandIn is cleared and given two achievements and one quest. The keys map the game's names
 * "first" and "best" to "ach.first" and "lb.best". Each step's expected callbacks are listed with
 * expect, and the @After method clears the sign-in and network flags.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
	 * The signed-in player as it appears in callback arrays: id, display name and image URI.
	 */
	private static final String PLAYER = "[player, Player, content://com.google.android.gms.games.background/images/player/player]";

	@Before
	public void createBackend() {
		callbackObject = 7;
		module = "social";
		// These lists are static, so they are emptied before each test's own definitions are
		// added.
		GamesStandIn.achievements.clear();
		GamesStandIn.quests.clear();
		GamesStandIn.requests.clear();
		// ach.first takes 1 step and ach.steps takes 5; quest q1 counts event ev1 up to 3.
		GamesStandIn.defineAchievement("ach.first", 1);
		GamesStandIn.defineAchievement("ach.steps", 5);
		GamesStandIn.defineQuest("q1", "ev1", 3, "gem");
		HashMap<String, String> keys = new HashMap<String, String>();
		// Only "first" and "best" are mapped; "ach.steps" is always used by its own id.
		keys.put("googleplay.map.achievement.first", "ach.first");
		keys.put("googleplay.map.leaderboard.best", "lb.best");
		SocialGamingManager.configure(7);
		assertTrue(SocialGamingManager.create("social", "com.hg.framework.SocialGamingBackendGooglePlay", keys));
		SocialGamingManager.init("social");
	}

	@After
	public void disposeBackend() {
		SocialGamingManager.dispose("social");
		// The flags are static, so they are cleared for the next test.
		GamesStandIn.refuseSignIn = false;
		GamesStandIn.networkError = false;
		idle();
	}

	private void signIn() {
		SocialGamingManager.login("social");
		expect(cb(3, PLAYER), cb(0, "[player], null)"));
	}

	@Test
	public void signsInAndOut() {
		signIn();
		SocialGamingManager.logout("social");
		expect(cb(2, "null, null)"));
	}

	@Test
	public void achievementsAreUnlockedProgressedAndReceived() {
		signIn();
		SocialGamingManager.unlockAchievement("social", "first", false);
		SocialGamingManager.setAchievementProgress("social", "ach.steps", 4, 10, false);
		expect(cb(13, "[first]"), cb(12, "[first]"), cb(13, "[ach.steps]"));
		SocialGamingManager.requestAchievements("social");
		// Progress 4 of 10 on the 5-step achievement becomes 4 / 10 * 5 = 2 steps in the list.
		expect(cb(10, "[first, 0, 1, ach.steps, 2, 0], null)"));
		SocialGamingManager.showAchievements("social");
		shownScreen("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	@Test
	public void scoresAreSentAndTheBestIsReceived() {
		signIn();
		SocialGamingManager.sendScore("social", "best", 120);
		SocialGamingManager.sendScore("social", "best", 80);
		// The lower score of 80 is sent and reported too, yet the score request afterwards still
		// returns the best, 120.
		expect(cb(6, "[best, 120]"), cb(6, "[best, 80]"));
		SocialGamingManager.requestScores("social", "best", 1, 4, true);
		expect(cb(3, PLAYER), cb(8, "[best, player, 120], null)"));
		SocialGamingManager.showLeaderboard("social", "best", 0, 4);
		assertEquals("lb.best", shownScreen("com.google.android.gms.games.SHOW_LEADERBOARD").getStringExtra("leaderboardId"));
	}

	@Test
	public void playerImagesLoadOrFail() {
		signIn();
		SocialGamingManager.requestImage("social", "player", 0, "content://com.google.android.gms.games.background/images/player/player");
		// An image from the games content URI loads as 96 by 96 together with its bytes; the other
		// URI fails with -1 sizes and null.
		expect(cb(4, "[player, 0, 96, 96], ") + "\ufffdPNG");
		SocialGamingManager.requestImage("social", "other", 0, "content://elsewhere/image");
		expect(cb(4, "[other, 0, -1, -1], null)"));
	}

	@Test
	public void requestsAreReceivedListedAcceptedAndSent() {
		signIn();
		// receiveRequest returns the new request's id; receiving it produces the callbacks listed
		// in creates.
		String id = GamesStandIn.receiveRequest("friend", GameRequest.TYPE_GIFT, "coins".getBytes());
		String creates[] = { cb(3, "[friend, friend, "), cb(3, PLAYER), cb(15, "[" + id + ", friend, 0], coins)"),
				cb(16, "[" + id + ", player, 1, 0], null)") };
		expect(creates[0], creates[1], creates[2], creates[3], cb(25, "[" + id + "]"));
		SocialGamingManager.getRequests("social", true);
		expect(creates[0], creates[1], creates[2], creates[3], cb(23, "[1, " + id + "]"));
		SocialGamingManager.acceptRequest("social", id);
		expect(cb(19, "[" + id + "]"));
		// Accepting the same request a second time gives a different callback, the same one that
		// the network-error test shows for a failed accept.
		SocialGamingManager.acceptRequest("social", id);
		expect(cb(20, "[" + id + "]"));

		SocialGamingManager.sendRequest("social", 0, "hi".getBytes(), null, "A gift");
		idle();
		// Answers the send-request screen with RESULT_OK.
		shadowOf(app).receiveResult(shownScreen("com.google.android.gms.games.SEND_REQUEST"), Activity.RESULT_OK, null);
		expect(cb(5, "null"), cb(17, "null"));
	}

	@Test
	public void questsAreAcceptedCompletedClaimedAndLoaded() {
		signIn();
		String quest = cb(32, "[q1, q1, Count 3 of ev1, q1.1, ");
		SocialGamingManager.acceptQuest("social", "q1");
		expect(quest + "0, 3, content://", cb(28, "[q1]"));
		SocialGamingManager.sendQuestEvent("social", "ev1", 3);
		expect(quest + "3, 3, ", cb(35, "[q1, q1.1]"));
		SocialGamingManager.claimQuest("social", "q1", "q1.1");
		expect(quest, cb(30, "[q1]"));
		SocialGamingManager.claimQuest("social", "q1", "q1.1");
		// Claiming the same quest milestone a second time gives a different callback.
		expect(cb(31, "[q1, q1.1]"));
		SocialGamingManager.loadQuests("social");
		expect(quest, cb(33, "null"));
		SocialGamingManager.showQuests("social", "q1");
		idle();
		shadowOf(app).receiveResult(shownScreen("com.google.android.gms.games.SHOW_QUEST"), Activity.RESULT_CANCELED, null);
		expect(cb(5, "null"));
	}

	@Test
	public void failedLoadsAcceptsAndSendsAreReportedAsFailed() {
		signIn();
		// While networkError is set, loads and accepts give their failure callbacks.
		GamesStandIn.networkError = true;
		SocialGamingManager.requestAchievements("social");
		SocialGamingManager.acceptRequest("social", "gift");
		expect(cb(11, "null"), cb(20, "[gift]"));
		GamesStandIn.networkError = false;
		SocialGamingManager.requestAchievements("social");
		expect(cb(10, "[first, 0, 0, ach.steps, 0, 0], null)"));

		SocialGamingManager.sendRequest("social", 0, "hi".getBytes(), null, "A gift");
		idle();
		// The screen returns result code 10006 instead of RESULT_OK, which is reported with [0].
		shadowOf(app).receiveResult(shownScreen("com.google.android.gms.games.SEND_REQUEST"), 10006, null);
		expect(cb(5, "null"), cb(18, "[0]"));
	}

	@Test
	public void aRefusedSignInReportsLoginFailed() {
		GamesStandIn.refuseSignIn = true;
		SocialGamingManager.login("social");
		expect(cb(1, "null, null)"));
	}

	@Test
	public void callsWhileSignedOutGetTheirFailureCallbacks() {
		// While signed out, each call gets its own failure callback with the same arguments.
		SocialGamingManager.sendScore("social", "best", 5);
		SocialGamingManager.requestAchievements("social");
		SocialGamingManager.unlockAchievement("social", "first", false);
		expect(cb(7, "[best, 5]"), cb(11, "null"), cb(14, "[first]"));
	}
}
