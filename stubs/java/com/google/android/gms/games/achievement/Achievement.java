// Stand-in for Google Play Games services (com.google.android.gms.games.achievement): an achievement of
// the game and the player's progress on it (see GamesStandIn).
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String achievementId;
	private final int totalSteps;
	private int currentSteps;
	private int state = STATE_REVEALED;

	public Achievement(String achievementId, int totalSteps) {
		this.achievementId = achievementId;
		this.totalSteps = totalSteps;
	}

	public String getAchievementId() {
		return achievementId;
	}

	/**
	 * Returns the id, unlike the SDK, which gives the name set in the Play Console.
	 */
	public String getName() {
		return achievementId;
	}

	public int getType() {
		return totalSteps > 1 ? TYPE_INCREMENTAL : TYPE_STANDARD;
	}

	public int getState() {
		return state;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}

	public int getTotalSteps() {
		return totalSteps;
	}

	void setSteps(int steps) {
		currentSteps = Math.max(currentSteps, Math.min(steps, totalSteps));
		if (currentSteps >= totalSteps) {
			state = STATE_UNLOCKED;
		}
	}
}
