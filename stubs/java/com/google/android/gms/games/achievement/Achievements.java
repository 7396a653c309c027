// Stand-in for Google Play Games services (com.google.android.gms.games.achievement): the achievements API
// (Games.Achievements), answering from GamesStandIn. Ids the game does not define are ignored.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStandIn;
import com.google.android.gms.games.GamesStatusCodes;

public class Achievements {

	public interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}

	/**
	 * forceReload is ignored here, whereas in the SDK it chooses between cached data and a fresh
	 * load from the server.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		GamesStandIn.check(client);
		final AchievementBuffer buffer = new AchievementBuffer(GamesStandIn.achievements.values());
		final boolean failed = GamesStandIn.networkError;
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			public Status getStatus() {
				return new Status(failed ? GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA : GamesStatusCodes.STATUS_OK);
			}

			public AchievementBuffer getAchievements() {
				return buffer;
			}
		});
	}

	public void unlock(GoogleApiClient client, String id) {
		GamesStandIn.check(client);
		Achievement achievement = GamesStandIn.achievements.get(id);
		if (achievement != null) achievement.setSteps(achievement.getTotalSteps());
	}

	public void setSteps(GoogleApiClient client, String id, int numSteps) {
		GamesStandIn.check(client);
		Achievement achievement = GamesStandIn.achievements.get(id);
		if (achievement != null && achievement.getType() == Achievement.TYPE_INCREMENTAL) achievement.setSteps(numSteps);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		GamesStandIn.check(client);
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}
}
