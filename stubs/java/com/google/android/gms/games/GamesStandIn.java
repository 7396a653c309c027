// Stand-in for Google Play Games services (com.google.android.gms.games), which no registry here serves.
// Not part of the SDK's API: what the Play Games servers would hold, kept for this run. Sign-in succeeds
// unless refuseSignIn is set; the signed-in player is playerId/playerName. The game's achievements and
// quests are set up as in the Play Console with defineAchievement/defineQuest; scores, unlocks, steps,
// requests and quest progress are what the game sent in this run, and loads answer from
// them. receiveRequest stands for another player sending a request; sendFromUi for the player sending
// one in the send-request screen.
package com.google.android.gms.games;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GamesStandIn {
	public static final String IMAGE_AUTHORITY = "com.google.android.gms.games.background";

	/** Set by a test or the example: sign-ins fail. */
	public static boolean refuseSignIn = false;
	/** Set by a test: achievement loads and request updates fail as without network. */
	public static boolean networkError = false;
	/** The account that signs in. */
	public static String playerId = "player";
	public static String playerName = "Player";

	public static final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
	/** Best score per leaderboard and player. */
	public static final Map<String, Map<String, LeaderboardScore>> scores = new HashMap<String, Map<String, LeaderboardScore>>();
	public static final List<GameRequest> requests = new ArrayList<GameRequest>();
	public static final Map<String, QuestEntity> quests = new LinkedHashMap<String, QuestEntity>();
	public static OnRequestReceivedListener requestListener;
	public static QuestUpdateListener questListener;
	private static int requestCount;

	private GamesStandIn() {}

	/** An achievement of the game: standard with totalSteps 1, incremental with more. */
	public static void defineAchievement(String achievementId, int totalSteps) {
		achievements.put(achievementId, new Achievement(achievementId, totalSteps));
	}

	/** An open quest of the game, with one milestone reached when eventId has counted target more. */
	public static void defineQuest(String questId, String eventId, long target, String reward) {
		quests.put(questId, new QuestEntity(questId, eventId, target, reward.getBytes()));
	}

	/** Another player sends the signed-in player a request; returns its id. */
	public static String receiveRequest(String senderId, int type, byte[] data) {
		final GameRequest request = new GameRequest("request" + ++requestCount, new Player(senderId, senderId), type, data,
				Arrays.asList(player()));
		requests.add(request);
		post(new Runnable() {
			public void run() {
				if (requestListener != null) requestListener.onRequestReceived(request);
			}
		});
		return request.getRequestId();
	}

	/** The player sends the request of a send-request screen's intent to the given players. */
	public static void sendFromUi(Intent sendIntent, String... recipientIds) {
		List<Player> recipients = new ArrayList<Player>();
		for (String id : recipientIds) recipients.add(new Player(id, id));
		requests.add(new GameRequest("request" + ++requestCount, player(), sendIntent.getIntExtra("type", 0),
				sendIntent.getByteArrayExtra("data"), recipients));
	}

	public static Player player() {
		return new Player(playerId, playerName);
	}

	public static Uri imageUri(String path) {
		return Uri.parse("content://" + IMAGE_AUTHORITY + "/images/" + path);
	}

	/** Calls on a client that is not connected fail as in the SDK. */
	public static void check(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
