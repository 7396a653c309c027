// Stand-in for Google Play Games services (com.google.android.gms.games.leaderboard): the leaderboards API
// (Games.Leaderboards), answering from GamesStandIn: each leaderboard keeps every player's best score. All
// scores of this run fall in today's span and the player has no circles, so every time span and collection
// answer the same scores, best first.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStandIn;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {

	public interface LoadScoresResult extends Result {
		LeaderboardScoreBuffer getScores();
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		GamesStandIn.check(client);
		Map<String, LeaderboardScore> board = GamesStandIn.scores.get(leaderboardId);
		if (board == null) {
			board = new HashMap<String, LeaderboardScore>();
			GamesStandIn.scores.put(leaderboardId, board);
		}
		LeaderboardScore best = board.get(GamesStandIn.playerId);
		// Only a higher score replaces the stored one, unlike the real service, which ranks by
		// each leaderboard's own sort order, where a lower score can be the better one.
		if (best == null || best.getRawScore() < score) {
			board.put(GamesStandIn.playerId, new LeaderboardScore(GamesStandIn.player(), score));
		}
	}

	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span,
			int leaderboardCollection, int maxResults) {
		// span and leaderboardCollection are ignored, and the top scores come back instead of the
		// window around the player's own rank that the real call returns.
		GamesStandIn.check(client);
		List<LeaderboardScore> list = new ArrayList<LeaderboardScore>();
		if (GamesStandIn.scores.containsKey(leaderboardId)) list.addAll(GamesStandIn.scores.get(leaderboardId).values());
		Collections.sort(list, new Comparator<LeaderboardScore>() {
			public int compare(LeaderboardScore a, LeaderboardScore b) {
				return Long.compare(b.getRawScore(), a.getRawScore());
			}
		});
		final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(list.subList(0, Math.min(maxResults, list.size())));
		return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
			public Status getStatus() {
				return new Status(GamesStatusCodes.STATUS_OK);
			}

			public LeaderboardScoreBuffer getScores() {
				return buffer;
			}
		});
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		GamesStandIn.check(client);
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		GamesStandIn.check(client);
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}
}
