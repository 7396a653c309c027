// Stand-in for Google Play Games services (com.google.android.gms.games.quest): a quest of the game.
package com.google.android.gms.games.quest;

public interface Quest {
	int QUEST_STATE_UPCOMING = 1;
	int QUEST_STATE_OPEN = 2;
	int QUEST_STATE_ACCEPTED = 3;
	int QUEST_STATE_COMPLETED = 4;
	int QUEST_STATE_EXPIRED = 5;
	int QUEST_STATE_FAILED = 6;
	int[] QUEST_STATE_ALL = { QUEST_STATE_UPCOMING, QUEST_STATE_OPEN, QUEST_STATE_ACCEPTED, QUEST_STATE_COMPLETED,
			QUEST_STATE_EXPIRED, QUEST_STATE_FAILED };

	String getQuestId();

	String getName();

	String getDescription();

	String getIconImageUrl();

	String getBannerImageUrl();

	long getStartTimestamp();

	long getEndTimestamp();

	int getState();

	Milestone getCurrentMilestone();
}
