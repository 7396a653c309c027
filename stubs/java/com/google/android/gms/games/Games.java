// Stand-in for Google Play Games services (com.google.android.gms.games): the entry points, answering from
// GamesStandIn.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.quest.QuestEntity;

public final class Games {
	public static final com.google.android.gms.games.achievement.Achievements Achievements = new com.google.android.gms.games.achievement.Achievements();
	public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards = new com.google.android.gms.games.leaderboard.Leaderboards();
	public static final com.google.android.gms.games.request.Requests Requests = new com.google.android.gms.games.request.Requests();
	public static final com.google.android.gms.games.quest.Quests Quests = new com.google.android.gms.games.quest.Quests();

	private Games() {}

	/** Popups are not drawn here; the gravity is accepted. */
	public static void setGravityForPopups(GoogleApiClient client, int gravity) {
		GamesStandIn.check(client);
	}

	public static final class Players {
		public static String getCurrentPlayerId(GoogleApiClient client) {
			GamesStandIn.check(client);
			return GamesStandIn.playerId;
		}

		public static Player getCurrentPlayer(GoogleApiClient client) {
			GamesStandIn.check(client);
			return GamesStandIn.player();
		}
	}

	public static final class Events {
		/** Counts the event for each accepted quest, and completes the milestone of each that reaches its target. */
		public static void increment(GoogleApiClient client, String eventId, int incrementAmount) {
			GamesStandIn.check(client);
			for (final QuestEntity quest : GamesStandIn.quests.values()) {
				if (quest.countEvent(eventId, incrementAmount)) {
					GamesStandIn.post(new Runnable() {
						public void run() {
							if (GamesStandIn.questListener != null) GamesStandIn.questListener.onQuestCompleted(quest);
						}
					});
				}
			}
		}
	}
}
