// Stand-in for Google Play Games services (com.google.android.gms.games.quest): a quest as the game set it
// up (GamesStandIn.defineQuest), with the player's progress: open until accepted, completed when its
// milestone's event reaches the target, and the milestone claimed once.
package com.google.android.gms.games.quest;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.GamesStandIn;

public class QuestEntity implements Quest, Parcelable {
	private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

	private final String questId;
	private final Milestone milestone;
	private final long startTimestamp = System.currentTimeMillis();
	private int state = QUEST_STATE_OPEN;

	public QuestEntity(String questId, String eventId, long target, byte[] reward) {
		this.questId = questId;
		this.milestone = new Milestone(questId + ".1", eventId, target, reward);
	}

	public String getQuestId() {
		return questId;
	}

	public String getName() {
		// The id doubles as the name, unlike a real quest, which carries the display name set for
		// it in the Play Console.
		return questId;
	}

	public String getDescription() {
		return "Count " + milestone.getTargetProgress() + " of " + milestone.eventId;
	}

	public String getIconImageUrl() {
		return GamesStandIn.imageUri("quest/" + questId + "/icon").toString();
	}

	public String getBannerImageUrl() {
		return GamesStandIn.imageUri("quest/" + questId + "/banner").toString();
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public long getEndTimestamp() {
		return startTimestamp + WEEK;
	}

	public int getState() {
		return state;
	}

	public Milestone getCurrentMilestone() {
		return milestone;
	}

	boolean accept() {
		if (state != QUEST_STATE_OPEN) return false;
		state = QUEST_STATE_ACCEPTED;
		milestone.state = Milestone.STATE_NOT_COMPLETED;
		return true;
	}

	boolean claim(String milestoneId) {
		if (!milestone.getMilestoneId().equals(milestoneId) || milestone.state != Milestone.STATE_COMPLETED_NOT_CLAIMED) return false;
		milestone.state = Milestone.STATE_CLAIMED;
		return true;
	}

	/** Counts an event for an accepted quest; true when this completes it. */
	public boolean countEvent(String eventId, long amount) {
		if (state != QUEST_STATE_ACCEPTED || !milestone.eventId.equals(eventId)) return false;
		milestone.currentProgress = Math.min(milestone.getTargetProgress(), milestone.currentProgress + amount);
		if (milestone.currentProgress < milestone.getTargetProgress()) return false;
		milestone.state = Milestone.STATE_COMPLETED_NOT_CLAIMED;
		state = QUEST_STATE_COMPLETED;
		return true;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Only the id is written, unlike the real entity, which parcels all of its fields.
		dest.writeString(questId);
	}
}
