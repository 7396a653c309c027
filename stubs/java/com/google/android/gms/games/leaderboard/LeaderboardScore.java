// Stand-in for Google Play Games services (com.google.android.gms.games.leaderboard): a player's score.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

/**
 * A plain class with a public constructor here; in Play Games, LeaderboardScore is an interface.
 */
public class LeaderboardScore {
	private final Player scoreHolder;
	private final long rawScore;

	public LeaderboardScore(Player scoreHolder, long rawScore) {
		this.scoreHolder = scoreHolder;
		this.rawScore = rawScore;
	}

	public Player getScoreHolder() {
		return scoreHolder;
	}

	public Uri getScoreHolderIconImageUri() {
		return scoreHolder.getIconImageUri();
	}

	public long getRawScore() {
		return rawScore;
	}
}
