/*
 * Translates game-side leaderboard names to Google Play leaderboard ids and connects score
 * requests, score submissions and the leaderboard screens to the Play Games API. The constructor
 * builds the name-to-id map from the backend configuration. requestScores, sendScore and
 * showLeaderboard each resolve their id through that map before calling Play. Score loading is
 * asynchronous: requestScores starts a player-centered load, and a listener later turns the
 * returned buffer into SocialGamingScore entries. Every SocialGamingManager event raised here
 * carries the backend's module identifier and the unmapped name the caller passed, not the Play
 * id.
 */
package com.hg.framework;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.hg.android.cocos2dx.hgutil.GooglePlayServicesWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreHelper {

	private SocialGamingBackendGooglePlay mBackend;
	private boolean mEnableDebugLogs = false;

	/**
	 * Keys are the text that follows the mapping prefix in a config key; values are the Play
	 * leaderboard ids read for those keys.
	 */
	private HashMap<String, String> leaderboardMappings = new HashMap<String, String>();

	public ScoreHelper(SocialGamingBackendGooglePlay backend, HashMap<String, String> backendConfig, boolean enableDebugLogs) {
		mBackend = backend;
		mEnableDebugLogs = enableDebugLogs;

		StringBuffer buffer = null;
		if (mEnableDebugLogs) {
			buffer = new StringBuffer();
			buffer.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): Leaderboard Mappings:");
		}

		final String MAPPING_PREFIX = "googleplay.map.leaderboard.";
		for (String key : backendConfig.keySet()) {
			// Matching uses contains, so the prefix may sit anywhere in the key. For example, a
			// key "googleplay.map.leaderboard.highscore" yields the mapped name "highscore".
			if (key.contains(MAPPING_PREFIX)) {
				int prefixLength = MAPPING_PREFIX.length();
				int prefixStartIndex = key.indexOf(MAPPING_PREFIX);

				String mappedValue = FrameworkWrapper.getStringProperty(key.substring(prefixStartIndex), backendConfig, null);
				// A key whose value comes back null from FrameworkWrapper adds no mapping.
				if (mappedValue != null) {
					String mappedKey = key.substring(prefixStartIndex + prefixLength);
					leaderboardMappings.put(mappedKey, mappedValue);

					if (mEnableDebugLogs) {
						buffer.append("\n").append("    ").append(mappedKey).append(" -> ").append(mappedValue);
					}
				}
			}
		}

		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug(buffer.toString());
		}
	}

	/**
	 * A name with no mapping passes through unchanged, so callers may also pass Play ids directly.
	 */
	private String getMappedLeaderboardId(String leaderboardId) {
		String mapping = leaderboardMappings.get(leaderboardId);
		return (mapping != null) ? mapping : leaderboardId;
	}

	private class OnScoreboardLoadedListener implements ResultCallback<Leaderboards.LoadScoresResult> {

		/**
		 * The player id and name are taken when the request is made, so onResult can recognise the
		 * caller's own row without another lookup.
		 */
		private String moduleIdentifier;
		private String leaderboardIdentifier;
		private String playerIdentifier;
		private String playerName;
		private boolean includePlayer;

		public OnScoreboardLoadedListener(String moduleIdentifier, String leaderboardIdentifier, String playerIdentifier, String playerName, boolean includePlayer) {
			this.moduleIdentifier = moduleIdentifier;
			this.playerIdentifier = playerIdentifier;
			this.playerName = playerName;
			this.leaderboardIdentifier = leaderboardIdentifier;
			this.includePlayer = includePlayer;
		}

		@Override
		public void onResult(Leaderboards.LoadScoresResult result) {

			if (mEnableDebugLogs) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("SocialGamingBackendGooglePlay(): onScoresLoaded()").append("\n");
				buffer.append("    StatusCode: ").append(result.getStatus().getStatusCode()).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}

			int statusCode = result.getStatus().getStatusCode();
			LeaderboardScoreBuffer scoreBuffer = result.getScores();

			// On any non-OK status, the buffer is closed if present and only the failure event
			// fires, with no scores.
			if (statusCode != GamesStatusCodes.STATUS_OK) {
				SocialGamingManager.fireOnFailedToReceiveScores(mBackend.getModuleIdentifier(), leaderboardIdentifier);
				if (scoreBuffer != null) {
					scoreBuffer.close();
				}
				return;
			}

			int scoreCount = scoreBuffer.getCount();
			ArrayList<SocialGamingScore> scores = new ArrayList<SocialGamingScore>(scoreCount);

			boolean foundCallingPlayer = false;

			for (int k = 0; k < scoreCount; k++) {
				LeaderboardScore score = scoreBuffer.get(k);

				boolean isCallingPlayer = (playerIdentifier.equals(score.getScoreHolder().getPlayerId()));
				// When includePlayer is false, the caller's own row is dropped. When it is true,
				// every row is kept and the caller's row is recorded as found.
				if (includePlayer || !isCallingPlayer) // either include all players (even calling player) or exclude calling player
				{
					if (isCallingPlayer)
					{
						foundCallingPlayer = true;
					}

					Uri imageUri = score.getScoreHolderIconImageUri();
					// A holder with no icon gets an empty string, so fireOnCreatePlayer never
					// receives a null URL from this path.
					String imageUrl = (imageUri != null) ? imageUri.toString() : "";

					SocialGamingManager.fireOnCreatePlayer(moduleIdentifier, score.getScoreHolder().getPlayerId(), score.getScoreHolder().getDisplayName(), imageUrl);
					scores.add(new SocialGamingScore(score.getScoreHolder().getPlayerId(), score.getScoreHolder().getDisplayName(), score.getRawScore()));
				}
			}

			// The placeholder is appended after all loaded rows, so it does not follow their rank
			// order.
			if (foundCallingPlayer == false && includePlayer)
			{
				// Add the calling player with a score of 0 if no score was received for them
				scores.add(new SocialGamingScore(playerIdentifier, playerName, 0));
			}

			// The buffer is closed only after each entry has been copied into a SocialGamingScore,
			// because buffer-backed LeaderboardScore objects must not be read after the buffer is
			// closed.
			scoreBuffer.close();
			SocialGamingManager.fireOnScoresReceived(mBackend.getModuleIdentifier(), leaderboardIdentifier, scores);
		}

	}

	public void requestScores(String leaderboardIdentifier, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope, boolean includePlayer) {

		String key = getMappedLeaderboardId(leaderboardIdentifier);

		// collection: 0 = public, 1 = social
		int collection;
		// Friends and UserOnly both query the social collection; every other context queries the
		// public one.
		switch (context) {
		case Friends:
		case UserOnly:
			collection = LeaderboardVariant.COLLECTION_SOCIAL;
			break;
		default:
			collection = LeaderboardVariant.COLLECTION_PUBLIC;
			break;
		}

		// time span: 0 = daily, 1 = weekly, 2 = all time
		int timeSpan;
		// Any timescope other than Week or Day falls back to all-time.
		switch (timescope) {
		case Week:
			timeSpan = LeaderboardVariant.TIME_SPAN_WEEKLY;
			break;
		case Day:
			timeSpan = LeaderboardVariant.TIME_SPAN_DAILY;
			break;
		default:
			timeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;
			break;
		}

		// The current player is read now so that their id and name travel with the listener into
		// onResult.
		Player player = Games.Players.getCurrentPlayer(mBackend.getApiClient());

		// The page is centered on the current player and asks for at most 25 entries around them.
		PendingResult<Leaderboards.LoadScoresResult> loadResult = Games.Leaderboards.loadPlayerCenteredScores(mBackend.getApiClient(), key, timeSpan,
				collection, 25);

		loadResult.setResultCallback(new OnScoreboardLoadedListener(mBackend.getModuleIdentifier(), leaderboardIdentifier, player.getPlayerId(), player.getDisplayName(),includePlayer));
	}

	public void sendScore(String leaderboardIdentifier, long score) {
		String key = getMappedLeaderboardId(leaderboardIdentifier);

		Games.Leaderboards.submitScore(mBackend.getApiClient(), key, score);
		// The submitted event fires right after the submit call, without waiting for any result
		// from Play.
		SocialGamingManager.fireOnScoreSubmitted(mBackend.getModuleIdentifier(), leaderboardIdentifier, score);
	}

	// show the leaderboard view for the given id, or all leaderboards if no id is given
	public void showLeaderboard(String leaderboardIdentifier, SocialGamingScore.Context context, SocialGamingScore.Timescope timespan) {

		Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(mBackend.getApiClient());

		// The request code comes from GooglePlayServicesWrapper so that this activity's result can
		// be told apart from other pending requests.
		int requestCode = GooglePlayServicesWrapper.getInstance().getUnusedResultCode();

		// A null or empty id opens the all-leaderboards screen; any other id opens that single
		// mapped leaderboard.
		if (leaderboardIdentifier == null || "".equals(leaderboardIdentifier)) {
			intent = Games.Leaderboards.getAllLeaderboardsIntent(mBackend.getApiClient());
		} else {
			String key = getMappedLeaderboardId(leaderboardIdentifier);
			intent = Games.Leaderboards.getLeaderboardIntent(mBackend.getApiClient(), key);
		}

		FrameworkWrapper.getActivity().startActivityForResult(intent, requestCode);

	}

}
