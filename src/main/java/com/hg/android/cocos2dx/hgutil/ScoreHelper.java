/*
 * Connects the game's leaderboard calls to Google Play Games. The constructor builds a table from
 * the game's own leaderboard names to Play leaderboard ids, and every public method passes its id
 * through that table before calling the Play API. Scores are loaded asynchronously: requestScores
 * records the current player and attaches an OnScoreboardLoadedListener to the pending result.
 * That listener later turns the returned buffer into SocialGamingScore entries, registers each
 * score holder with SocialGamingManager, and fires either a received or a failed event with the
 * unmapped leaderboard id.
 */
package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.hg.android.cocos2dx.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ScoreHelper {
    private SocialGamingBackendGooglePlay mBackend;
    /**
     * Maps game-side leaderboard name to Play leaderboard id; filled only by the constructor and
     * read by getMappedLeaderboardId.
     */
    private HashMap<String, String> leaderboardMappings = new HashMap<String, String>();

	// public constructors
	// ///////////////////////////////////////////////////////////////////////

	public ScoreHelper(SocialGamingBackendGooglePlay backend, HashMap<String, String> backendData) {
        mBackend = backend;
        if (SocialGamingManager.enableLogs)
            Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): Leaderboard Mappings:");

		Set<String> backendKeys = backendData.keySet();
		for (String key : backendKeys) {
			// The marker is searched with contains, so a key may carry text before it, but the
			// property lookup uses only the part from the marker on. For example, with module "gp"
			// and key "x.googleplay.map.leaderboard.best", the lookup is
			// "gp.googleplay.map.leaderboard.best" and, if that yields a value, "best" maps to it.
			if (key.contains("googleplay.map.leaderboard.")) {
                int keyLen = "googleplay.map.leaderboard.".length();
                int index = key.indexOf("googleplay.map.leaderboard.");
                String mappedLeaderboard = Utility.getStringProperty(mBackend.getModuleIdentifier() + "." + key.substring(index), backendData, true, null);
                // A key whose prefixed property lookup returns null adds no mapping, so that
                // leaderboard id later passes through unchanged.
                if (mappedLeaderboard != null) {
                    // The text after the marker is the game-side leaderboard name used by callers.
                    String originalLeaderboard = key.substring(index+keyLen);
                    leaderboardMappings.put(originalLeaderboard, mappedLeaderboard);
                    if (SocialGamingManager.enableLogs)
                        Log.i("SocialGamingManager", "    " + originalLeaderboard + " -> " + mappedLeaderboard);
                }
			}
		}
	}

	// public methods
	// ////////////////////////////////////////////////////////////////////////

    public void sendScore(String leaderboardId, long score) {
        String mappedLeaderboardId = getMappedLeaderboardId(leaderboardId);
        // Submission is not awaited; the mapped id goes to Play.
        Games.Leaderboards.submitScore(mBackend.getApiClient(), mappedLeaderboardId, score);

        // The submitted event fires right away, carrying the caller's unmapped id, whatever the
        // outcome of the Play submission.
        SocialGamingManager.fireOnScoreSubmitted(mBackend.getModuleIdentifier(), leaderboardId, score);
    }

    public void requestScores(String leaderboardId, SocialGamingManager.LeaderboardContext leaderboardContext, SocialGamingManager.LeaderboardTimescope leaderboardTimeScope, boolean includePlayerInList) {
        String mappedLeaderboardId = getMappedLeaderboardId(leaderboardId);

        // Friends and UserOnly both select the social collection; every other context falls back
        // to the public collection.
        int lbContext = LeaderboardVariant.COLLECTION_PUBLIC;
        switch (leaderboardContext) {
            case Leaderboard_Context_Friends:
            case Leaderboard_Context_UserOnly:
                lbContext = LeaderboardVariant.COLLECTION_SOCIAL;
                break;
            default:
                break;
        }

        // Any time scope other than Day or Week, such as all time, keeps the all-time span.
        int lbTimescope = LeaderboardVariant.TIME_SPAN_ALL_TIME;
        switch (leaderboardTimeScope) {
            case Leaderboard_TimeScope_Day:
                lbTimescope = LeaderboardVariant.TIME_SPAN_DAILY;
                break;
            case Leaderboard_TimeScope_Week:
                lbTimescope = LeaderboardVariant.TIME_SPAN_WEEKLY;
                break;
            default:
                break;
        }

        // The current player is read now so the listener can later find that player's row among
        // the loaded scores.
        Player currentPlayer = Games.Players.getCurrentPlayer(mBackend.getApiClient());
        // Loads a page of up to 25 scores centred on the current player; the result is delivered
        // to the listener.
        PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadPlayerCenteredScores(mBackend.getApiClient(), mappedLeaderboardId, lbTimescope, lbContext, 25);
        result.setResultCallback(new OnScoreboardLoadedListener(mBackend.getModuleIdentifier(), leaderboardId, currentPlayer.getPlayerId(), currentPlayer.getDisplayName(), includePlayerInList));
    }

    public void showLeaderboard(String leaderboardId, SocialGamingManager.LeaderboardContext leaderboardContext, SocialGamingManager.LeaderboardTimescope leaderboardTimeScope) {
        Games.Leaderboards.getAllLeaderboardsIntent(mBackend.getApiClient());

        GooglePlayServicesWrapper helper = GooglePlayServicesWrapper.getInstance();
        // A fresh request code from the shared wrapper keeps this activity result apart from other
        // pending requests.
        int requestCode = helper.getUnusedResultCode();
        
        Intent intent;
        // A null or empty id opens the list of all leaderboards instead of a single one.
        if (leaderboardId == null || "".equals(leaderboardId)) {
            intent = (Games.Leaderboards.getAllLeaderboardsIntent(mBackend.getApiClient()));
        }
        else {
            String mappedLeaderboardId = getMappedLeaderboardId(leaderboardId);
            intent = Games.Leaderboards.getLeaderboardIntent(mBackend.getApiClient(), mappedLeaderboardId);
        }
        Application.getInstance().startActivityForResult(intent, requestCode);
    }

	// private methods
	// ////////////////////////////////////////////////////////////////////////

    private String getMappedLeaderboardId(String originalLeaderboardId) {
        // Ids without a mapping are returned as given, so callers may also pass Play ids directly.
        String mappedLeaderboard = leaderboardMappings.get(originalLeaderboardId);
        if (mappedLeaderboard != null) return mappedLeaderboard;
        else return originalLeaderboardId;
    }

	// inner classes
	// ////////////////////////////////////////////////////////////////////////

    private class OnScoreboardLoadedListener implements ResultCallback<Leaderboards.LoadScoresResult> {
        /**
         * Values captured when the request was made, since the callback runs later.
         */
        private String moduleIdentifier;
        private String playerIdentifier;
        private String playerName;
        private String leaderboardIdentifier;
        private boolean includePlayer;

        public OnScoreboardLoadedListener(String moduleIdentifier, String leaderboardIdentifier, String playerIdentifier, String playerName, boolean includePlayer) {
            this.moduleIdentifier = moduleIdentifier;
            this.playerIdentifier = playerIdentifier;
            this.playerName = playerName;
            this.leaderboardIdentifier = leaderboardIdentifier;
            this.includePlayer = includePlayer;
        }

        @Override
        public void onResult(final Leaderboards.LoadScoresResult result) {
            if (SocialGamingManager.enableLogs) {
                Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onScoresLoaded()");
                Log.i("SocialGamingManager", "    StatusCode: " + result.getStatus().getStatusCode());
                Log.i("SocialGamingManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
            }

            // Only STATUS_OK leads to parsing; any other code reports failure for this
            // leaderboard.
            final int statusCode = result.getStatus().getStatusCode();
            LeaderboardScoreBuffer scores = result.getScores();

            if (statusCode != GamesStatusCodes.STATUS_OK) {
                SocialGamingManager.fireOnFailedToReceiveScores(mBackend.getModuleIdentifier(), leaderboardIdentifier);

                // The buffer may be absent on failure, but when present it is still released.
                if (scores != null) {
                    scores.close();
                }
            } else {
                boolean playerScoreAdded = false;
                final int scoreCount = scores.getCount();
                final ArrayList<SocialGamingScore> scoreList = new ArrayList<SocialGamingScore>(scoreCount);
                for (int i = 0; i < scoreCount; i++) {
                    LeaderboardScore item = scores.get(i);

                    // Compares each score holder's id with the player id recorded at request time.
                    boolean isPlayerScore = playerIdentifier.equals(item.getScoreHolder().getPlayerId());

                    // When the caller excluded the player, that player's row is dropped from the
                    // list.
                    if (includePlayer == false && isPlayerScore == true) {
                        continue;
                    }

                    if (isPlayerScore) {
                        playerScoreAdded = true;
                    }

                    // A holder without an icon URI is registered with an empty icon string.
                    Uri iconUrl = item.getScoreHolderIconImageUri();
                    String iconString = "";
                    if (iconUrl != null) {
                        iconString = iconUrl.toString();
                    }
                    // Each score holder is registered with the manager before its score entry is
                    // built.
                    SocialGamingManager.createPlayer(moduleIdentifier, item.getScoreHolder().getPlayerId(), item.getScoreHolder().getDisplayName(), iconString);

                    // The raw numeric score is used, not the formatted display string.
                    SocialGamingScore entry = new SocialGamingScore(item.getScoreHolder().getPlayerId(), item.getScoreHolder().getDisplayName(), item.getRawScore());

                    scoreList.add(entry);
                }

                // If the player was requested but is not on the loaded page, an entry with score 0
                // is appended at the end, so the list always contains the player in that case.
                if (playerScoreAdded == false && includePlayer == true) {
                    SocialGamingScore entry = new SocialGamingScore(playerIdentifier, playerName, 0L);
                    scoreList.add(entry);
                }

                // The buffer is closed only after every item has been copied out, because the
                // LeaderboardScore items read from it depend on the buffer's data.
                scores.close();
                SocialGamingManager.fireOnReceivedScores(mBackend.getModuleIdentifier(), leaderboardIdentifier, scoreList);
            }
        }
    };

}
