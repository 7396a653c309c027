// Stand-in for Google Play Games services (com.google.android.gms.games.quest): the quests API
// (Games.Quests), answering from GamesStandIn. Accepting a quest that is not open, or claiming a milestone
// that is not completed and unclaimed, fails with GamesStatusCodes.STATUS_NOT_AVAILABLE.
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStandIn;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.List;

public class Quests {

	public interface AcceptQuestResult extends Result {
		Quest getQuest();
	}

	public interface ClaimMilestoneResult extends Result {
		Quest getQuest();

		Milestone getMilestone();
	}

	public interface LoadQuestsResult extends Result {
		QuestBuffer getQuests();
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
		GamesStandIn.check(client);
		GamesStandIn.questListener = listener;
	}

	public void unregisterQuestUpdateListener(GoogleApiClient client) {
		GamesStandIn.check(client);
		GamesStandIn.questListener = null;
	}

	public PendingResult<AcceptQuestResult> accept(GoogleApiClient client, String questId) {
		GamesStandIn.check(client);
		final QuestEntity quest = GamesStandIn.quests.get(questId);
		final boolean accepted = quest != null && quest.accept();
		return new PendingResult<AcceptQuestResult>(new AcceptQuestResult() {
			public Status getStatus() {
				return new Status(accepted ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_NOT_AVAILABLE);
			}

			public Quest getQuest() {
				return accepted ? quest : null;
			}
		});
	}

	public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId) {
		GamesStandIn.check(client);
		final QuestEntity quest = GamesStandIn.quests.get(questId);
		final boolean claimed = quest != null && quest.claim(milestoneId);
		return new PendingResult<ClaimMilestoneResult>(new ClaimMilestoneResult() {
			public Status getStatus() {
				return new Status(claimed ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_NOT_AVAILABLE);
			}

			public Quest getQuest() {
				return claimed ? quest : null;
			}

			public Milestone getMilestone() {
				return claimed ? quest.getCurrentMilestone() : null;
			}
		});
	}

	public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload) {
		// sortOrder and forceReload are ignored, so quests come in the iteration order of
		// GamesStandIn.quests rather than sorted as the real call sorts them.
		GamesStandIn.check(client);
		final List<Quest> found = new ArrayList<Quest>();
		for (QuestEntity quest : GamesStandIn.quests.values()) {
			for (int selector : questSelectors) {
				if (quest.getState() == selector) found.add(quest);
			}
		}
		return new PendingResult<LoadQuestsResult>(new LoadQuestsResult() {
			public Status getStatus() {
				return new Status(GamesStatusCodes.STATUS_OK);
			}

			public QuestBuffer getQuests() {
				return new QuestBuffer(found);
			}
		});
	}

	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
		// questSelectors is ignored, so the intent carries no filter for the quests screen.
		GamesStandIn.check(client);
		return new Intent("com.google.android.gms.games.SHOW_QUESTS");
	}

	public Intent getQuestIntent(GoogleApiClient client, String questId) {
		GamesStandIn.check(client);
		return new Intent("com.google.android.gms.games.SHOW_QUEST").putExtra("questId", questId);
	}
}
