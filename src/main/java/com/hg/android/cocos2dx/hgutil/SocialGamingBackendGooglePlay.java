/*
 * Maps the social gaming calls onto Google Play Games. init reads the achievement mappings, builds
 * the helpers, reserves three activity-result codes from PluginRegistry and attaches to
 * GooglePlayServicesWrapper for its GameHelper. After that, nearly every call first checks
 * isAuthorized and then does the work, reports a failure, or does nothing. The request and quest
 * listeners are static and shared by all instances: each instance adds its helpers, the first
 * successful sign-in registers the listeners with Play Games, and they are unregistered when Play
 * services stop or the last instance is disposed. Outcomes reach native code through
 * SocialGamingManager's fireOn... methods, with achievement ids translated to Play Games ids going
 * out and back coming in.
 */
package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.games.GameHelper;
import com.hg.android.cocos2dx.Application;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SocialGamingBackend for Google Play Games, in the shape of the framework's backend of the same
 * name. Scores, requests and quests go to ScoreHelper, RequestHelper and QuestHelper; achievements and
 * images are handled here. Achievement ids are mapped like leaderboard ids in ScoreHelper, from the
 * keys "<module>.googleplay.map.achievement.<id>".
 */
public class SocialGamingBackendGooglePlay implements SocialGamingBackend, GameHelper.GameHelperListener, IActivityResultListener {

    /**
     * Shared by every instance: each instance's helpers are attached on init and removed on
     * dispose, and these single listeners are what gets registered with Play Games.
     */
    private static RequestReceivedListener sRequestListener;
    /**
     * Its registered flag is kept in QuestHelper.UpdateListener.isAttached, not here.
     */
    private static QuestHelper.UpdateListener sQuestUpdateListener;
    /**
     * True while sRequestListener is registered with Play Games; attach and detach test and update
     * it, so registration happens once however many instances sign in.
     */
    private static boolean sRequestListenerAttached;

    private String mModuleIdentifier;
    /**
     * Local achievement id to Play Games id; ids without an entry are sent unchanged.
     */
    private HashMap<String, String> mAchievementMappings = new HashMap<String, String>();
    /**
     * Keeps every pending image listener referenced until its onImageLoaded removes it.
     */
    private ArrayList<LoadImageListener> mImageListeners = new ArrayList<LoadImageListener>();
    private RequestHelper requestHelper;
    private QuestHelper questHelper;
    private ScoreHelper scoreHelper;
    private GameHelper mGameHelper;

    /**
     * Three codes from PluginRegistry, all delivered to onActivityResult, which tells the send,
     * inbox and quests screens apart by them.
     */
    private int mSendRequestRequestCode;
    private int mShowRequestInboxRequestCode;
    private int mShowQuestsRequestCode;

    @Override
    public void init(String moduleIdentifier, HashMap<String, String> backendData) {
        mModuleIdentifier = moduleIdentifier;

        // Example: with module "sg" and key "sg.googleplay.map.achievement.win", index points at
        // "googleplay" and the value is read under "sg.googleplay.map.achievement.win"; if found,
        // "win" maps to that value. A key with another prefix but the same suffix is also read
        // under this module's prefix.
        for (String key : backendData.keySet()) {
            if (key.contains("googleplay.map.achievement.")) {
                int index = key.indexOf("googleplay.map.achievement.");
                String mappedAchievement = Utility.getStringProperty(mModuleIdentifier + "." + key.substring(index), backendData, true, null);
                if (mappedAchievement != null) {
                    mAchievementMappings.put(key.substring(index + "googleplay.map.achievement.".length()), mappedAchievement);
                }
            }
        }

        // Each helper receives this backend, whose public getters expose the client, module
        // identifier and request codes.
        scoreHelper = new ScoreHelper(this, backendData);
        requestHelper = new RequestHelper(this);
        questHelper = new QuestHelper(this);

        // Each call returns a separate code for the same listener; dispose hands all three back.
        mSendRequestRequestCode = PluginRegistry.registerActivityResultListener(this);
        mShowRequestInboxRequestCode = PluginRegistry.registerActivityResultListener(this);
        mShowQuestsRequestCode = PluginRegistry.registerActivityResultListener(this);

        // The GameHelper supplies the API client and sign-in state behind getApiClient and
        // isAuthorized; dispose detaches it and sets it to null.
        mGameHelper = GooglePlayServicesWrapper.getInstance().attachClient(this);

        // The shared listeners are created by the first init only; their attached flags are reset
        // just at creation, so a listener already registered stays marked.
        if (sRequestListener == null) {
            sRequestListener = new RequestReceivedListener();
            sRequestListenerAttached = false;
        }
        if (sQuestUpdateListener == null) {
            sQuestUpdateListener = new QuestHelper.UpdateListener();
            QuestHelper.UpdateListener.isAttached = false;
        }
        // attachListener skips a helper already present, so each instance is counted once.
        sRequestListener.attachListener(requestHelper);
        sQuestUpdateListener.attachListener(questHelper);
    }

    @Override
    public void dispose() {
        sRequestListener.removeListener(requestHelper);
        sQuestUpdateListener.removeListener(questHelper);
        // Both listeners gain and lose one helper per instance, so the request listener's count
        // stands for both; at zero the Play Games registrations are removed.
        if (sRequestListener.getListenerCount() == 0) {
            // Done while mGameHelper is still set, because detachGameListeners unregisters through
            // this instance's API client.
            detachGameListeners();
        }

        PluginRegistry.unregisterActivityResultListener(mSendRequestRequestCode);
        PluginRegistry.unregisterActivityResultListener(mShowRequestInboxRequestCode);
        PluginRegistry.unregisterActivityResultListener(mShowQuestsRequestCode);

        GooglePlayServicesWrapper.getInstance().detachClient(this);
        // From here getApiClient returns null and isAuthorized false, so later calls report
        // failure or do nothing.
        mGameHelper = null;
    }

    public String getModuleIdentifier() {
        return mModuleIdentifier;
    }

    public GoogleApiClient getApiClient() {
        return mGameHelper != null ? mGameHelper.getApiClient() : null;
    }

    public int getSendRequestRequestCode() {
        return mSendRequestRequestCode;
    }

    public int getShowRequestInboxRequestCode() {
        return mShowRequestInboxRequestCode;
    }

    public int getShowQuestsRequestCode() {
        return mShowQuestsRequestCode;
    }

    public boolean isAuthorized() {
        // False while there is no helper or no client, without asking the helper.
        return (mGameHelper != null && mGameHelper.getApiClient() != null) ? mGameHelper.isSignedIn() : false;
    }

    public void createNativePlayer(Player player) {
        if (player != null) {
            Uri iconImageUri = player.getIconImageUri();
            // A player without an icon is sent with an empty string in place of the URI.
            SocialGamingManager.createPlayer(mModuleIdentifier, player.getPlayerId(), player.getDisplayName(), iconImageUri != null ? iconImageUri.toString() : "");
        }
    }

    /**
     * Registers each shared listener at most once, on the client of whichever instance signs in
     * first.
     */
    private void attachGameListeners(GoogleApiClient googleApiClient) {
        if (!sRequestListenerAttached && sRequestListener != null) {
            Games.Requests.registerRequestListener(googleApiClient, sRequestListener);
            sRequestListenerAttached = true;
        }
        if (!QuestHelper.UpdateListener.isAttached && sQuestUpdateListener != null) {
            Games.Quests.registerQuestUpdateListener(googleApiClient, sQuestUpdateListener);
            QuestHelper.UpdateListener.isAttached = true;
        }
    }

    private void detachGameListeners() {
        GoogleApiClient googleApiClient = getApiClient();
        // When the client is missing or disconnected the unregister calls are skipped but the
        // flags still clear, so the next sign-in registers again.
        boolean connected = googleApiClient != null && googleApiClient.isConnected();
        if (sRequestListenerAttached && sRequestListener != null) {
            if (connected) {
                Games.Requests.unregisterRequestListener(googleApiClient);
            }
            sRequestListenerAttached = false;
        }
        if (QuestHelper.UpdateListener.isAttached && sQuestUpdateListener != null) {
            if (connected) {
                Games.Quests.unregisterQuestUpdateListener(googleApiClient);
            }
            QuestHelper.UpdateListener.isAttached = false;
        }
    }

    private String getMappedAchievementId(String achievementId) {
        String mappedId = mAchievementMappings.get(achievementId);
        return mappedId != null ? mappedId : achievementId;
    }

    /**
     * Reverse lookup by scanning the map; with no match the Play Games id is returned as is, and
     * if several local ids share one Play id, the first found in HashMap order wins.
     */
    private String getOriginalAchievementId(String googleId) {
        for (String key : mAchievementMappings.keySet()) {
            if (mAchievementMappings.get(key).equals(googleId)) {
                return key;
            }
        }
        return googleId;
    }

    /*
     * Sign-in
     */

    @Override
    public void login() {
        // After dispose there is no helper, so the attempt fails at once.
        if (mGameHelper != null) {
            mGameHelper.beginUserInitiatedSignIn();
        } else {
            SocialGamingManager.fireOnLoginFailed(mModuleIdentifier);
        }
    }

    @Override
    public void logout() {
        // fireOnLogout is sent whether or not a session was signed in.
        if (isAuthorized()) {
            mGameHelper.signOut();
        }
        SocialGamingManager.fireOnLogout(mModuleIdentifier);
    }

    @Override
    public void onSignInSucceeded(GameHelper gameHelper) {
        // The shared listeners are registered here, once a client is signed in.
        attachGameListeners(gameHelper.getApiClient());

        Player player = Games.Players.getCurrentPlayer(gameHelper.getApiClient());
        if (SocialGamingManager.enableLogs) {
            Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): onSignInSucceeded()");
            Log.i("SocialGamingManager", "    PlayerID: " + player.getPlayerId());
        }
        // Native code sees, in order: the player, requests taken from the sign-in, the login
        // event, then any quest chosen during sign-in.
        createNativePlayer(player);

        requestHelper.onRequestsSelected(gameHelper.getRequests(), true);

        SocialGamingManager.fireOnLogin(mModuleIdentifier, player.getPlayerId());

        questHelper.onQuestSelected(gameHelper.getQuest());
        gameHelper.clearQuest();
    }

    @Override
    public void onSignInFailed() {
        SocialGamingManager.fireOnLoginFailed(mModuleIdentifier);
    }

    @Override
    public void onSignOut() {
        SocialGamingManager.fireOnLogout(mModuleIdentifier);
    }

    @Override
    public void onClosedUI() {
        SocialGamingManager.fireOnClosedUI(mModuleIdentifier);
    }

    @Override
    public void onPlayServicesWillStop() {
        // Unregisters while the client still exists and clears the flags, so the next sign-in
        // registers again.
        detachGameListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mSendRequestRequestCode) {
            requestHelper.onSendRequestUIClosed(resultCode, data);
        } else if (requestCode == mShowRequestInboxRequestCode) {
            requestHelper.onRequestInboxClosed(resultCode, data);
        } else if (requestCode == mShowQuestsRequestCode) {
            questHelper.onQuestsUIClosed(resultCode, data);
        }
        // Runs for every result this listener receives, after the helpers, and passes only the
        // result code.
        if (mGameHelper != null) {
            mGameHelper.checkForSignOut(resultCode);
        }
    }

    /*
     * Scores
     */

    @Override
    public void sendScore(String leaderboardIdentifier, long score) {
        if (isAuthorized()) {
            scoreHelper.sendScore(leaderboardIdentifier, score);
        } else {
            // Without a signed-in client, score sends and score requests fail at once, while
            // showLeaderboard and the request and quest calls below do nothing.
            SocialGamingManager.fireOnFailedToSubmitScore(mModuleIdentifier, leaderboardIdentifier, score);
        }
    }

    @Override
    public void requestScores(String leaderboardIdentifier, SocialGamingManager.LeaderboardContext leaderboardContext, SocialGamingManager.LeaderboardTimescope leaderboardTimescope, boolean includeLocalPlayer) {
        if (isAuthorized()) {
            scoreHelper.requestScores(leaderboardIdentifier, leaderboardContext, leaderboardTimescope, includeLocalPlayer);
        } else {
            SocialGamingManager.fireOnFailedToReceiveScores(mModuleIdentifier, leaderboardIdentifier);
        }
    }

    @Override
    public void showLeaderboard(String leaderboardIdentifier, SocialGamingManager.LeaderboardContext leaderboardContext, SocialGamingManager.LeaderboardTimescope leaderboardTimescope) {
        if (isAuthorized()) {
            scoreHelper.showLeaderboard(leaderboardIdentifier, leaderboardContext, leaderboardTimescope);
        }
    }

    /*
     * Achievements
     */

    @Override
    public void unlockAchievement(String achievementIdentifier) {
        // Progress 1 of 1 counts as earned: a standard achievement is unlocked and an incremental
        // one is set to all its steps.
        setAchievementProgress(achievementIdentifier, 1, 1);
    }

    /**
     * Loads the achievement first: an incremental one gets the progress scaled to its own total
     * steps, a standard one is unlocked once currentProgress reaches finalProgress. An id that Play
     * Games does not know fails.
     */
    @Override
    public void setAchievementProgress(final String achievementIdentifier, final int currentProgress, final int finalProgress) {
        if (!isAuthorized()) {
            // Failures are reported with the caller's id, never the mapped Play Games id.
            SocialGamingManager.fireOnFailedToSubmitAchievement(mModuleIdentifier, achievementIdentifier);
            return;
        }
        final String mappedId = getMappedAchievementId(achievementIdentifier);
        // forceReload false lets Play Games answer from cached data; requestAchievements passes
        // true.
        Games.Achievements.load(getApiClient(), false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(Achievements.LoadAchievementsResult result) {
                AchievementBuffer buffer = result.getAchievements();
                Achievement achievement = null;
                // A failed load leaves achievement null, which is reported as a failed submit.
                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                    for (int i = 0; i < buffer.getCount(); i++) {
                        if (mappedId.equals(buffer.get(i).getAchievementId())) {
                            achievement = buffer.get(i);
                        }
                    }
                }
                // getApiClient is checked again because dispose may have run while the load was
                // pending.
                if (achievement == null || getApiClient() == null) {
                    SocialGamingManager.fireOnFailedToSubmitAchievement(mModuleIdentifier, achievementIdentifier);
                } else {
                    // wasUnlocked comes from the loaded state and earned only from the caller's
                    // numbers; achievementEarned fires only on a change from locked to earned.
                    boolean wasUnlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
                    boolean earned = currentProgress >= finalProgress;
                    if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                        // Example: progress 3 of 4 with 10 total steps gives 0.75 times 10 = 7.5,
                        // truncated to 7 steps; progress above finalProgress gives more steps than
                        // the total.
                        Games.Achievements.setSteps(getApiClient(), mappedId, (int) (((float) currentProgress / finalProgress) * achievement.getTotalSteps()));
                    } else if (earned) {
                        Games.Achievements.unlock(getApiClient(), mappedId);
                    }
                    // Sent in every branch, including a standard achievement not yet earned, for
                    // which nothing goes to Play Games.
                    SocialGamingManager.fireOnAchievementSubmitted(mModuleIdentifier, achievementIdentifier);
                    if (earned && !wasUnlocked) {
                        SocialGamingManager.fireOnAchievementEarned(mModuleIdentifier, achievementIdentifier);
                    }
                }
                // Closed last, after the Achievement read from it is no longer used, since buffer
                // entries are valid only while the buffer is open.
                buffer.close();
            }
        });
    }

    @Override
    public void requestAchievements() {
        if (!isAuthorized()) {
            SocialGamingManager.fireOnFailedToReceiveAchievements(mModuleIdentifier);
            return;
        }
        Games.Achievements.load(getApiClient(), true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(Achievements.LoadAchievementsResult result) {
                AchievementBuffer buffer = result.getAchievements();
                if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
                    SocialGamingManager.fireOnFailedToReceiveAchievements(mModuleIdentifier);
                } else {
                    ArrayList<SocialGamingAchievement> achievements = new ArrayList<SocialGamingAchievement>();
                    for (int i = 0; i < buffer.getCount(); i++) {
                        Achievement achievement = buffer.get(i);
                        boolean unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
                        // Example: an incremental achievement at 4 of 10 steps reports 4; a
                        // standard one reports 1 if unlocked, else 0.
                        int progress = achievement.getType() == Achievement.TYPE_INCREMENTAL ? achievement.getCurrentSteps() : (unlocked ? 1 : 0);
                        // Ids are turned back into the local ids the caller uses.
                        achievements.add(new SocialGamingAchievement(getOriginalAchievementId(achievement.getAchievementId()), progress, unlocked));
                    }
                    SocialGamingManager.fireOnReceivedAchievements(mModuleIdentifier, achievements);
                }
                buffer.close();
            }
        });
    }

    @Override
    public void showAchievements() {
        if (isAuthorized()) {
            Intent intent = Games.Achievements.getAchievementsIntent(getApiClient());
            Application.getInstance().startActivityForResult(intent, GooglePlayServicesWrapper.getInstance().getUnusedResultCode());
        }
    }

    /*
     * Images
     */

    /**
     * content:// images come from Play Games through ImageManager, others are downloaded. Either
     * way the native side gets the PNG bytes, or null when the image could not be loaded.
     */
    @Override
    public void requestImage(String objectIdentifier, String imageUrl, int imageType) {
        // Each request gets its own listener, so overlapping requests keep their own object id and
        // image type.
        LoadImageListener listener = new LoadImageListener(objectIdentifier, imageType);
        mImageListeners.add(listener);
        if (imageUrl.startsWith("content://")) {
            ImageManager.create(Application.getInstance()).loadImage(listener, Uri.parse(imageUrl));
        } else {
            new DownloadImageTask(listener).execute(imageUrl);
        }
    }

    /**
     * One per requestImage call; carries the object id and image type back with the image.
     */
    private class LoadImageListener implements ImageManager.OnImageLoadedListener {
        private String mObjectIdentifier;
        private int mImageType;

        public LoadImageListener(String objectIdentifier, int imageType) {
            mObjectIdentifier = objectIdentifier;
            mImageType = imageType;
        }

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            byte[] pngData = null;
            // A drawable that is not a BitmapDrawable, a missing bitmap or a failed compress all
            // give null data.
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 100 has no effect.
                if (((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    pngData = stream.toByteArray();
                }
            }
            SocialGamingManager.fireOnImageLoaded(mModuleIdentifier, mObjectIdentifier, mImageType, pngData);
            // Removed after firing, which ends the reference mImageListeners held for it.
            mImageListeners.remove(this);
        }
    }

    /**
     * Downloads a non-content URL on AsyncTask's background thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private LoadImageListener mListener;
        private Uri mImageUrl;

        public DownloadImageTask(LoadImageListener listener) {
            mListener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            mImageUrl = Uri.parse(urls[0]);
            try {
                // Any exception, such as a malformed URL or a network error, yields null, which
                // becomes a null drawable and so null PNG data.
                return BitmapFactory.decodeStream(new URL(urls[0]).openStream());
            } catch (Exception e) {
                Log.e("SocialGamingManager", "SocialGamingBackendGooglePlay: DownloadImageTask Error " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            mListener.onImageLoaded(mImageUrl, bitmap != null ? new BitmapDrawable(Application.getInstance().getResources(), bitmap) : null, true);
        }
    }

    /*
     * Requests
     */

    @Override
    public void showRequests() {
        if (isAuthorized()) {
            requestHelper.showRequests();
        }
    }

    @Override
    public void sendRequest(int requestType, byte[] data, byte[] icon, String description) {
        if (isAuthorized()) {
            requestHelper.sendRequest(requestType, data, icon, description);
        }
    }

    @Override
    public void getRequests(boolean incoming) {
        if (isAuthorized()) {
            requestHelper.getRequests(incoming);
        }
    }

    @Override
    public void acceptRequest(String requestIdentifier) {
        if (isAuthorized()) {
            requestHelper.acceptRequest(requestIdentifier);
        }
    }

    @Override
    public void dismissRequest(String requestIdentifier) {
        if (isAuthorized()) {
            requestHelper.dismissRequest(requestIdentifier);
        }
    }

    /**
     * Passes the one Play Games request listener's events on to the RequestHelper of every attached
     * backend instance.
     */
    private static class RequestReceivedListener implements OnRequestReceivedListener {
        private ArrayList<RequestHelper> mAttachedListeners = new ArrayList<RequestHelper>();

        public void attachListener(RequestHelper listener) {
            // Ignores null and any helper already present, so each helper hears each event once.
            if (!mAttachedListeners.contains(listener) && listener != null) {
                mAttachedListeners.add(listener);
            }
        }

        public void removeListener(RequestHelper listener) {
            mAttachedListeners.remove(listener);
        }

        public int getListenerCount() {
            return mAttachedListeners.size();
        }

        @Override
        public void onRequestReceived(GameRequest request) {
            // A null request is dropped; removals are forwarded to every helper unconditionally.
            if (request != null) {
                for (RequestHelper listener : mAttachedListeners) {
                    listener.onRequestReceived(request);
                }
            }
        }

        @Override
        public void onRequestRemoved(String requestId) {
            for (RequestHelper listener : mAttachedListeners) {
                listener.onRequestRemoved(requestId);
            }
        }
    }

    /*
     * Quests
     */

    @Override
    public void showQuest(String questId) {
        if (isAuthorized()) {
            questHelper.showQuest(questId);
        }
    }

    @Override
    public void showQuests() {
        if (isAuthorized()) {
            questHelper.showQuests();
        }
    }

    @Override
    public void getQuests() {
        if (isAuthorized()) {
            questHelper.getQuests();
        }
    }

    @Override
    public void acceptQuest(String questId) {
        if (isAuthorized()) {
            questHelper.acceptQuest(questId);
        }
    }

    @Override
    public void claimQuest(String questId, String milestoneIdentifier) {
        if (isAuthorized()) {
            questHelper.claimQuest(questId, milestoneIdentifier);
        }
    }

    @Override
    public void sendQuestEvent(String questEvent, int amount) {
        if (isAuthorized()) {
            questHelper.sendQuestEvent(questEvent, amount);
        }
    }
}
