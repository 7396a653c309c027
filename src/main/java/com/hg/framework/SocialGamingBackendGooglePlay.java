/*
 * Adapts Google Play Games services to the framework's SocialGamingBackend interface by turning
 * each call into work for one of four helpers (achievements, scores, requests, quests) and passing
 * results back as SocialGamingManager events tagged with the module identifier. The constructor
 * only reads configuration. init creates the helpers, takes four activity-result request codes
 * from PluginRegistry and gets a GameHelper from GooglePlayServicesWrapper, and dispose undoes
 * this. Sign-in results come back through the GameHelperListener callbacks, where
 * onSignInSucceeded sets popup gravity, registers listeners and delivers pending requests and
 * quests. One request listener and one quest update listener are held in static fields, shared by
 * every instance, and fan events out to each attached helper. Avatar images load either through
 * ImageManager or an AsyncTask download, and both end in a PNG byte array or a failure event.
 */
package com.hg.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.games.GameHelper;
import com.hg.android.cocos2dx.hgutil.GooglePlayServicesWrapper;
import com.hg.android.cocos2dx.hgutil.IActivityResultListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SocialGamingBackend implementation for Google Play Games.
 * 
 * Keys mapping internal achievement identifiers to the configured Google Play
 * achievement identifiers begin with BACKEND_KEY_MAP_ACHIEVEMENT; keys mapping
 * internal leaderboard identifiers begin with BACKEND_KEY_MAP_LEADERBOARD.
 * 
 * The horizontal position of the Google Play popups is read from
 * BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL (optional):
 * 
 *     left||center (default)||right
 *
 * The vertical position of the Google Play popups is read from
 * BACKEND_KEY_POPUP_GRAVITY_VERTICAL (optional):
 * 
 *     top (default)||center||bottom
 */
public class SocialGamingBackendGooglePlay implements SocialGamingBackend, GameHelper.GameHelperListener, IActivityResultListener {

  // -------------------------------------------------------------------------------------------
  // Static members
  // -------------------------------------------------------------------------------------------

  static final String BACKEND_KEY_MAP_ACHIEVEMENT = "googleplay.map.achievement.";
  /**
   * Both prefixes are package-visible rather than private, so other classes in this package can
   * build the same lookup keys into mBackendData.
   */
  static final String BACKEND_KEY_MAP_LEADERBOARD = "googleplay.map.leaderboard.";

  /**
   * These two popup keys are read once, in the constructor, through getPopupGravity. Changing them
   * later in mBackendData has no effect on the stored gravity.
   */
  private static final String BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL = "googleplay.popup.gravity.horizontal";
  private static final String BACKEND_KEY_POPUP_GRAVITY_VERTICAL = "googleplay.popup.gravity.vertical";
  /**
   * Defaults to false. Besides gating all debug logging, this flag also turns on the main-thread
   * check in assertUIThread.
   */
  private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.debug.logs";

  /**
   * One listener object shared by every backend instance. It is created lazily in init and fans
   * each received request out to all attached RequestHelpers, so it outlives a single instance's
   * dispose.
   */
  private static RequestReceivedListener sRequestListener;
  /**
   * Quest counterpart of sRequestListener. Its registered state is tracked in
   * QuestHelper.UpdateListener.isAttached rather than in a field here.
   */
  private static QuestHelper.UpdateListener sQuestUpdateListener;

  /**
   * True while sRequestListener is registered with Games.Requests. Attach and detach check it, so
   * repeated sign-ins do not register the listener twice.
   */
  private static boolean sRequestListenerAttached;

  // -------------------------------------------------------------------------------------------
  // Private members
  // -------------------------------------------------------------------------------------------
  private final String mModuleIdentifier;
  /**
   * Read from BACKEND_KEY_ENABLE_DEBUG_LOGS and fixed for the life of the instance.
   */
  private final boolean mEnableDebugLogs;
  /**
   * Kept so that init can pass the configuration on to the achievement and score helpers.
   */
  private final HashMap<String, String> mBackendData;
  /**
   * Combined android.view.Gravity flags, computed once and applied to the Games popups at every
   * successful sign-in.
   */
  private final int mPopupGravity;

  /**
   * Null until init runs. Public entry points reach the helpers only after isAuthorized, which
   * stays false until init has set mGameHelper, so a call before init does nothing or fires a
   * failure event.
   */
  private AchievementHelper achievementHelper;
  /**
   * Holds a reference to each pending image listener until its result has been handled. Each
   * listener removes itself in onImageLoaded.
   */
  private ArrayList<LoadAvatarListener> avatarListeners;
  private RequestHelper requestHelper;
  private QuestHelper questHelper;
  private ScoreHelper scoreHelper;

  /**
   * Obtained from GooglePlayServicesWrapper in init and set to null in dispose. getApiClient,
   * getGameRequests, isAuthorized and login treat null as not signed in.
   */
  private GameHelper mGameHelper;

  /**
   * Activity-result request codes, one per Play Games screen. Each is handed out by PluginRegistry
   * in init, and onActivityResult compares incoming codes against them to pick a handler. Public
   * getters expose three of the four.
   */
  private int mSendRequestRequestCode;
  private int mShowRequestInboxRequestCode;
  private int mShowQuestsRequestCode;
  private int mShowQuestRequestCode;

  /**
   * Touches no Play services; it only stores the identifier and derives the flags. Service setup
   * happens in init.
   */
  public SocialGamingBackendGooglePlay(final String moduleIdentifier, final HashMap<String, String> backendData) {
    mModuleIdentifier = moduleIdentifier;

    mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
    mPopupGravity = getPopupGravity(backendData);
    mBackendData = backendData;
  }

  /**
   * Registers the two static listeners with the connected client, skipping any listener that is
   * already registered or not yet created. It is called from onSignInSucceeded, so the client here
   * is the one that just signed in.
   */
  private void attachGameListeners(final GoogleApiClient googleApiClient) {

    // This check only throws when debug logs are on; without them the method runs on any thread.
    assertUIThread();

    // Request Listener
    if (!sRequestListenerAttached && sRequestListener != null) {

      if (mEnableDebugLogs) {
        StringBuffer log = new StringBuffer();

        log.append("SocialGamingBackendGooglePlay(): attach Request Listener\n");
        log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

        FrameworkWrapper.logDebug(log.toString());
      }

      // The flag is set only after registration, so if registerRequestListener throws, the next
      // sign-in tries again.
      Games.Requests.registerRequestListener(googleApiClient, sRequestListener);
      sRequestListenerAttached = true;
    }

    // Quest Update Listener
    if (!QuestHelper.UpdateListener.isAttached && sQuestUpdateListener != null) {

      if (mEnableDebugLogs) {
        StringBuffer log = new StringBuffer();

        log.append("SocialGamingBackendGooglePlay(): attach Quest Listener\n");
        log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

        FrameworkWrapper.logDebug(log.toString());
      }

      // The attached flag lives on QuestHelper.UpdateListener as a static, shared like the
      // listener itself.
      Games.Quests.registerQuestUpdateListener(googleApiClient, sQuestUpdateListener);
      QuestHelper.UpdateListener.isAttached = true;
    }
  }

  /**
   * Unregisters the shared listeners and clears their flags. The flags are cleared even when the
   * client is missing or disconnected, so the next successful sign-in registers the listeners
   * again.
   */
  private void detachGameListeners() {

    assertUIThread();

    // Request Listener
    if (sRequestListenerAttached && sRequestListener != null) {

      if (mEnableDebugLogs) {
        StringBuffer log = new StringBuffer();

        log.append("SocialGamingBackendGooglePlay(): detach Request Listener\n");
        log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

        FrameworkWrapper.logDebug(log.toString());
      }

      // The client is fetched again rather than passed in, because dispose and
      // onPlayServicesWillStop call this without one.
      GoogleApiClient googleApiClient = getApiClient();
      if (googleApiClient != null && googleApiClient.isConnected()) {
        // Unregistering is done only on a connected client. A disconnected client skips the call
        // but still falls through to reset the flag.
        Games.Requests.unregisterRequestListener(getApiClient());
      }
      sRequestListenerAttached = false;
    }

    // Quest Update Listener
    if (QuestHelper.UpdateListener.isAttached && sQuestUpdateListener != null) {

      if (mEnableDebugLogs) {
        StringBuffer log = new StringBuffer();

        log.append("SocialGamingBackendGooglePlay(): detach Quest Listener\n");
        log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

        FrameworkWrapper.logDebug(log.toString());
      }

      GoogleApiClient googleApiClient = getApiClient();
      if (googleApiClient != null && googleApiClient.isConnected()) {
        Games.Quests.unregisterQuestUpdateListener(getApiClient());
      }
      QuestHelper.UpdateListener.isAttached = false;
    }
  }

  /**
   * Maps the two string settings to Gravity flags, with horizontal "center" and vertical "top" as
   * defaults. Example: horizontal "left" with no vertical key gives Gravity.LEFT | Gravity.TOP.
   * Any value not listed, such as "middle", falls to the centre case for that axis.
   */
  private int getPopupGravity(final HashMap<String, String> backendData) {

    // The comparisons below are exact and case-sensitive, so "Left" is treated as an unknown value
    // and gives centre.
    String horizontal = FrameworkWrapper.getStringProperty(BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL, backendData,
      "center");
    String vertical = FrameworkWrapper.getStringProperty(BACKEND_KEY_POPUP_GRAVITY_VERTICAL, backendData, "top");

    // Starts from zero so that exactly one horizontal flag and one vertical flag are OR-ed in.
    int gravity = 0;

    if ("left".equals(horizontal)) {
      gravity |= Gravity.LEFT;
    } else if ("right".equals(horizontal)) {
      gravity |= Gravity.RIGHT;
    } else {
      // Reached for "center" and for any other unrecognised horizontal value.
      gravity |= Gravity.CENTER_HORIZONTAL;
    }

    if ("top".equals(vertical)) {
      gravity |= Gravity.TOP;
    } else if ("bottom".equals(vertical)) {
      gravity |= Gravity.BOTTOM;
    } else {
      // Reached for "center" and for any vertical value other than "top" or "bottom"; an absent
      // key yields "top" instead.
      gravity |= Gravity.CENTER_VERTICAL;
    }

    return gravity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void acceptQuest(final String questId) {

    // Each entry point follows the same pattern: an optional debug log, then a call to the helper
    // only when signed in. isAuthorized is evaluated again for the log, so the logged value and
    // the branch taken can in principle differ.
    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): acceptQuest()\n");
      log.append("    Quest Id: ").append(questId).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    // When not signed in, the quest is dropped without any failure event, unlike achievement and
    // score calls, which report failure.
    if (isAuthorized()) {
      questHelper.acceptQuest(questId);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void acceptRequest(String requestId) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): acceptRequest()\n");
      log.append("    Request Id: ").append(requestId).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      // Like acceptQuest, this does nothing and raises no event when not signed in.
      requestHelper.acceptRequest(requestId);
    }
  }

  /**
   * Public so that helpers can check threading too. It throws IllegalStateException only when
   * debug logs are enabled and the caller is off the main thread.
   */
  public void assertUIThread() {
    if (mEnableDebugLogs && !FrameworkWrapper.isRunningOnMainThread()) {
      throw new IllegalStateException("This method must be called from the main UI thread.");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void claimQuest(String questId, final String milestoneId) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): claimQuest()\n");
      log.append("    Quest Id: ").append(questId).append("\n");
      log.append("    Milestone Id: ").append(milestoneId).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      // The milestone id is passed through unchanged; no validation happens here.
      questHelper.claimQuest(questId, milestoneId);
    }
  }

  /**
   * Lets callers turn any Player into a framework player event. A null player is ignored, and a
   * player with no icon gets an empty URL string, matching what onSignInSucceeded sends.
   */
  public void createNativePlayer(final Player player) {
    if (player != null) {
      Uri iconImageUri = player.getIconImageUri();
      String iconImageUrl = iconImageUri != null ? iconImageUri.toString() : "";
      SocialGamingManager.fireOnCreatePlayer(mModuleIdentifier, player.getPlayerId(), player.getDisplayName(),
        iconImageUrl);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void dismissRequest(String requestId) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): dismissRequest()\n");
      log.append("    Request Id: ").append(requestId).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      // When not signed in, the request is left untouched and no event is raised.
      requestHelper.dismissRequest(requestId);
    }
  }

  /**
   * Releases the listeners and request codes of this backend and detaches it from the
   * Play services wrapper.
   */
  @Override
  public void dispose() {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): dispose()\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    // Detaching this instance's helpers from the shared listeners comes first, so that the
    // listener count checked next reflects only the other live instances. This assumes init has
    // run, since both static listeners are dereferenced directly.
    sRequestListener.removeListener(requestHelper);
    sQuestUpdateListener.removeListener(questHelper);

    // Both shared listeners are unregistered from the Games API only when no request helper
    // remains attached. While other instances still use them, they stay registered.
    if (sRequestListener.getListenerCount() == 0) {
      detachGameListeners();
    }

    // All four codes are released so that PluginRegistry stops routing results to this disposed
    // instance.
    PluginRegistry.unregisterActivityResultListener(mSendRequestRequestCode);
    PluginRegistry.unregisterActivityResultListener(mShowRequestInboxRequestCode);
    PluginRegistry.unregisterActivityResultListener(mShowQuestsRequestCode);
    PluginRegistry.unregisterActivityResultListener(mShowQuestRequestCode);

    // After detaching from the wrapper, the helper reference is dropped. From then on isAuthorized
    // is false and login fires a failure event.
    GooglePlayServicesWrapper.getInstance().detachClient(this);

    mGameHelper = null;
  }

  /**
   * Returns null before init and after dispose; callers must check for null before using the
   * client.
   */
  public GoogleApiClient getApiClient() {
    return mGameHelper != null ? mGameHelper.getApiClient() : null;
  }

  public ArrayList<GameRequest> getGameRequests() {
    // Returns the requests held by the GameHelper, or null when there is no helper.
    return mGameHelper != null ? mGameHelper.getRequests() : null;
  }

  public String getModuleIdentifier() {
    return mModuleIdentifier;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getRequests(boolean incoming) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): getRequests()\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      requestHelper.getRequests(incoming);
    }
  }

  public int getSendRequestRequestCode() {
    return mSendRequestRequestCode;
  }

  public int getShowQuestsRequestCode() {
    return mShowQuestsRequestCode;
  }

  public int getShowRequestInboxRequestCode() {
    return mShowRequestInboxRequestCode;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void init() {

    // The order matters: the helpers must exist before the request codes and GameHelper are set
    // up, because a sign-in callback or activity result can then reach them.
    avatarListeners = new ArrayList<LoadAvatarListener>();

    // Achievements, scores, requests and quests
    achievementHelper = new AchievementHelper(this, mBackendData, mEnableDebugLogs);
    scoreHelper = new ScoreHelper(this, mBackendData, mEnableDebugLogs);
    requestHelper = new RequestHelper(this, mEnableDebugLogs);
    questHelper = new QuestHelper(this, mEnableDebugLogs);

    // The same listener registers four times to receive four distinct codes, one per screen, which
    // onActivityResult then tells apart.
    mSendRequestRequestCode = PluginRegistry.registerActivityResultListener(this);
    mShowRequestInboxRequestCode = PluginRegistry.registerActivityResultListener(this);
    mShowQuestsRequestCode = PluginRegistry.registerActivityResultListener(this);
    mShowQuestRequestCode = PluginRegistry.registerActivityResultListener(this);

    // Attaching may lead to GameHelperListener callbacks on this instance, which use the helpers
    // created above.
    mGameHelper = GooglePlayServicesWrapper.getInstance().attachClient(this);

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): init()\n");
      log.append("    PopupGravity: ").append(mPopupGravity).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    // The shared listener is created only by the first instance to reach init. Its attached flag
    // is reset at the same time so the new object gets registered at the next sign-in.
    if (sRequestListener == null) {
      sRequestListener = new RequestReceivedListener();
      sRequestListenerAttached = false;
    }

    if (sQuestUpdateListener == null) {
      sQuestUpdateListener = new QuestHelper.UpdateListener(mEnableDebugLogs);
      QuestHelper.UpdateListener.isAttached = false;
    }

    // attachListener ignores null and helpers that are already attached, so calling init twice
    // does not cause duplicate delivery.
    sRequestListener.attachListener(requestHelper);
    sQuestUpdateListener.attachListener(questHelper);
  }

  public boolean isAuthorized() {
    // False whenever the helper or its client is missing; otherwise the GameHelper's own signed-in
    // state decides.
    return (mGameHelper != null && mGameHelper.getApiClient() != null) ? mGameHelper.isSignedIn() : false;
  }

  @Override
  public void loadQuests() {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      // Logs under the name getQuests although the method is loadQuests.
      log.append("SocialGamingBackendGooglePlay(): getQuests()\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      questHelper.loadQuests();
    }
  }

  @Override
  public void login() {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): login()\n");
      log.append("    Helper: ").append(mGameHelper).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    // Starts the interactive sign-in. The outcome arrives later through onSignInSucceeded or
    // onSignInFailed rather than being returned here.
    if (mGameHelper != null) {
      mGameHelper.beginUserInitiatedSignIn();
    } else {
      // With no GameHelper (before init or after dispose), login fails immediately through the
      // same event a failed sign-in would raise.
      SocialGamingManager.fireOnLoginFailed(mModuleIdentifier);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void logout() {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): logout()\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      // signOut is called only when signed in.
      mGameHelper.signOut();
    }

    // The logout event fires whether or not a session existed, so listeners see a logout for every
    // logout call.
    SocialGamingManager.fireOnLogout(mModuleIdentifier);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    // Each result is routed by matching its code against the four codes from init. The null checks
    // cover a result arriving before the helpers exist.
    if (requestCode == mSendRequestRequestCode && requestHelper != null) {
      requestHelper.onSendRequestUIClosed(resultCode, data);
    } else if (requestCode == mShowRequestInboxRequestCode && requestHelper != null) {
      requestHelper.onRequestInboxClosed(resultCode, data);
    } else if (requestCode == mShowQuestsRequestCode && questHelper != null) {
      questHelper.onQuestsUIClosed(resultCode, data);
    } else if (requestCode == mShowQuestRequestCode && questHelper != null) {
      // Results from the single-quest screen go to the same handler as the quest list screen.
      questHelper.onQuestsUIClosed(resultCode, data);
    }

    // Every result reaches the GameHelper's sign-out check, whatever its code or whether any
    // branch above matched. This relies on mGameHelper being set.
    mGameHelper.checkForSignOut(resultCode);
  }

  @Override
  public void onClosedUI() {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): onClosedUI()\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    // Forwards the UI-closed notification as a framework event with no further state change.
    SocialGamingManager.fireOnSocialGamingUIClosed(mModuleIdentifier);
  }

  @Override
  public void onPlayServicesWillStop() {
    // Listeners are unregistered before the services stop, and the flags are cleared so the next
    // sign-in registers them again.
    detachGameListeners();
  }

  @Override
  public void onSignInFailed() {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): onSignInFailed()\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    // This event is shared with login when there is no GameHelper, so listeners cannot tell the
    // two causes apart.
    SocialGamingManager.fireOnLoginFailed(mModuleIdentifier);
  }

  @Override
  public void onSignInSucceeded(final GameHelper gameHelper) {

    // Popup position is applied first so that any popup raised by the following steps already uses
    // the configured gravity.
    Games.setGravityForPopups(gameHelper.getApiClient(), mPopupGravity);
    // Registers the shared listeners only if they are not already attached, so repeated sign-ins
    // are harmless here.
    attachGameListeners(gameHelper.getApiClient());
    // The achievement cache is cleared so that state cached before this sign-in is not reused for
    // the current session.
    achievementHelper.clearAchievementCache();

    // All player details are read from the freshly signed-in client; getCurrentPlayer is queried
    // twice, once for the name and once for the icon.
    String id = Games.Players.getCurrentPlayerId(gameHelper.getApiClient());
    String playerName = Games.Players.getCurrentPlayer(gameHelper.getApiClient()).getDisplayName();
    Uri iconImageUri = Games.Players.getCurrentPlayer(gameHelper.getApiClient()).getIconImageUri();

    // A missing icon becomes an empty string, so the player event always receives a non-null URL.
    String iconImageUrl = "";
    if (iconImageUri != null) {
      iconImageUrl = iconImageUri.toString();
    }

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): onSignInSucceeded()\n");
      log.append("    PlayerID: ").append(id).append("\n");
      log.append("    PlayerName: ").append(playerName).append("\n");
      log.append("    Avatar URL: ").append(iconImageUri).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    // Create a Java Player and trigger the events
    SocialGamingManager.fireOnCreatePlayer(mModuleIdentifier, id, playerName, iconImageUrl);

    // Hand the requests pending at sign-in to the request helper
    ArrayList<GameRequest> requests = gameHelper.getRequests();
    // Requests held by the GameHelper are handed over after the player event and before the login
    // event, so the request helper already has them when listeners react to login.
    requestHelper.onRequestsSelected(requests, true);

    // Looks like the player is logged in
    SocialGamingManager.fireOnLogin(mModuleIdentifier, id);

    // Hand the quest pending at sign-in to the quest helper
    questHelper.onQuestSelected(gameHelper.getQuest());
    // Clearing the quest after delivery means the same quest is not handed to the quest helper
    // again at a later sign-in.
    gameHelper.clearQuest();
  }

  @Override
  public void onSignOut() {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): onSignOut()\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    // A sign-out started by the services, for example one found through checkForSignOut, raises
    // the same logout event as logout.
    SocialGamingManager.fireOnLogout(mModuleIdentifier);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void requestAchievements() {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): requestAchievements()\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      achievementHelper.requestAchievements();
    } else {
      // Unlike the quest and request calls, an unauthorized achievement query reports failure so
      // the caller is not left waiting.
      SocialGamingManager.fireOnFailedToReceiveAchievements(mModuleIdentifier);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void requestImage(final String playerIdentifier, final SocialGamingManager.ImageRequestType requestType,
    final String imageUrl) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): requestAvatar()\n");
      log.append("    PlayerIdentifier: ").append(playerIdentifier).append("\n");
      log.append("    ImageURL: ").append(imageUrl).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    // A new listener is made and retained for every request, even repeats for the same player, and
    // each one removes itself once its result is handled. imageUrl must not be null, since
    // startsWith is called on it.
    LoadAvatarListener loadAvatarListener = new LoadAvatarListener(mModuleIdentifier, playerIdentifier, requestType);
    avatarListeners.add(loadAvatarListener);

    if (imageUrl.startsWith("content://")) {
      // Load native image
      ImageManager.create(FrameworkWrapper.getActivity()).loadImage(loadAvatarListener, Uri.parse(imageUrl));

    } else {

      // Uses the standard AsyncTask flow: the download runs in doInBackground, and onPostExecute
      // delivers the result on the main thread.
      new DownloadImageTask(loadAvatarListener).execute(imageUrl);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void requestScores(final String leaderboardIdentifier, final SocialGamingScore.Context context,
    final SocialGamingScore.Timescope timescope, final boolean includePlayerDataInScore) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): requestScores()\n");
      log.append("    Leaderboard: ").append(leaderboardIdentifier).append("\n");
      log.append("    Leaderboard Context: ").append(context).append("\n");
      log.append("    Leaderboard Timescope: ").append(timescope).append("\n");
      log.append("    Include Player: ").append(includePlayerDataInScore).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      scoreHelper.requestScores(leaderboardIdentifier, context, timescope, includePlayerDataInScore);
    } else {
      SocialGamingManager.fireOnFailedToReceiveScores(mModuleIdentifier, leaderboardIdentifier);
    }
  }

  @Override
  public void sendQuestEvent(String questId, int increment) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): sendQuestEvent()\n");
      log.append("    Event Id: ").append(questId).append("\n");
      log.append("    Increment: ").append(increment).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      questHelper.sendQuestEvent(questId, increment);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void sendRequest(SocialGamingRequest.RequestType requestType, final byte[] data, final byte[] icon,
    final String description) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): sendRequest()\n");
      log.append("    RequestType: ").append(
        requestType == SocialGamingRequest.RequestType.GIFT ? "TYPE_GIFT" : "TYPE_WISH").append("\n");
      log.append("    Data Size: ").append(data != null ? data.length : 0).append("\n");
      log.append("    Description: ").append(description).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      requestHelper.sendRequest(requestType, data, icon, description);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void sendScore(final String leaderboardIdentifier, final long score) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): sendScore()\n");
      log.append("    Leaderboard: ").append(leaderboardIdentifier).append("\n");
      log.append("    Score: ").append(score).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      scoreHelper.sendScore(leaderboardIdentifier, score);
    } else {
      SocialGamingManager.fireOnFailedToSubmitScore(mModuleIdentifier, leaderboardIdentifier, score);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setAchievementProgress(final String achievementIdentifier, final int currentProgress,
    final int maxProgress, final boolean forceSend) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): setAchievementProgress()\n");
      log.append("    AchievementId: ").append(achievementIdentifier).append("\n");
      log.append("    Steps: ").append(currentProgress).append("\n");
      log.append("    Total Steps: ").append(maxProgress).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      achievementHelper.setAchievementProgress(achievementIdentifier, currentProgress, maxProgress);
    } else {
      SocialGamingManager.fireOnFailedToSubmitAchievement(mModuleIdentifier, achievementIdentifier);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void showAchievements() {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): showAchievements()\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      achievementHelper.showAchievements();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void showLeaderboard(final String leaderboardIdentifier, final SocialGamingScore.Context context,
    final SocialGamingScore.Timescope timescope) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): showLeaderboard()\n");
      log.append("    Leaderboard: ").append(leaderboardIdentifier).append("\n");
      log.append("    Leaderboard Context: ").append(context).append("\n");
      log.append("    Leaderboard Timescope: ").append(timescope).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      scoreHelper.showLeaderboard(leaderboardIdentifier, context, timescope);
    }
  }

  @Override
  public void showQuests(String questId) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): showQuest()\n");
      log.append("    Request Id: ").append(questId).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      questHelper.showQuests(questId);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void showRequests() {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): showRequests()\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      requestHelper.showRequests();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void unlockAchievement(final String achievementIdentifier, final boolean forceSend) {

    if (mEnableDebugLogs) {
      StringBuffer log = new StringBuffer();

      log.append("SocialGamingBackendGooglePlay(): unlockAchievement()\n");
      log.append("    AchievementId: ").append(achievementIdentifier).append("\n");
      log.append("    Authorized: ").append(isAuthorized()).append("\n");
      log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

      FrameworkWrapper.logDebug(log.toString());
    }

    if (isAuthorized()) {
      achievementHelper.unlockAchievement(achievementIdentifier);
    } else {
      SocialGamingManager.fireOnFailedToSubmitAchievement(mModuleIdentifier, achievementIdentifier);
    }
  }

  /**
   * Downloads one image URL with java.net.URL, decodes it into a Bitmap and reports the result to
   * its LoadAvatarListener as if ImageManager had loaded it.
   */
  private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private Bitmap mBitmap;
    private LoadAvatarListener mListener;
    private Uri mImageUrl;

    public DownloadImageTask(final LoadAvatarListener listener) {
      mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {

      String imageUrl = urls[0];
      // The URI is parsed before the download so that it is available for the callback even when
      // the download fails.
      mImageUrl = Uri.parse(imageUrl);

      try {
        URL aURL = new URL(imageUrl);
        // openStream follows the URL's protocol handler. The stream is closed in the inner finally
        // whether decoding succeeds or not.
        InputStream stream = aURL.openStream();
        try {
          // decodeStream returns null for data it cannot decode; that null flows on to the failure
          // event.
          mBitmap = BitmapFactory.decodeStream(stream);
        } finally {
          stream.close();
        }
      } catch (Exception e) {
        // Any error, including a malformed URL, is only logged. mBitmap stays null and the
        // listener still gets called.
        FrameworkWrapper.logError("SocialGamingBackendGooglePlay: DownloadImageTask Error " + e.getMessage());
      }
      return mBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
      // Always wraps the result, even a null bitmap, in a BitmapDrawable. A null bitmap then fails
      // the getBitmap check in onImageLoaded, so a failed download ends in the failure event with
      // -1 sizes. The requested flag is always true here.
      mListener.onImageLoaded(mImageUrl, new BitmapDrawable(FrameworkWrapper.getActivity().getResources(), mBitmap),
        true);
    }
  }

  /**
   * Turns a loaded Drawable into PNG bytes and reports it for one object identifier and request
   * type. Any failure yields a single failure event instead.
   */
  private class LoadAvatarListener implements ImageManager.OnImageLoadedListener {

    private String mObjectIdentifier;
    private String mModuleIdentifier;
    private SocialGamingManager.ImageRequestType mRequestType;

    public LoadAvatarListener(final String moduleIdentifier, final String objectIdentifier,
      final SocialGamingManager.ImageRequestType requestType) {

      mModuleIdentifier = moduleIdentifier;
      mObjectIdentifier = objectIdentifier;
      mRequestType = requestType;
    }

    @Override
    public void onImageLoaded(final Uri image, final Drawable avatar, boolean requested) {
      if (mEnableDebugLogs) {
        StringBuffer log = new StringBuffer();

        log.append("SocialGamingBackendGooglePlay(): onImageLoaded()\n");
        log.append("    URI: ").append(image).append("\n");
        log.append("    Drawable: ").append(avatar).append("\n");
        log.append("    Is requested drawable: ").append(requested).append("\n");
        log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

        FrameworkWrapper.logDebug(log.toString());
      }

      // A null drawable skips the conversion and falls straight to the failure event below.
      if (avatar != null) {

        try {

          // A drawable that is not a BitmapDrawable throws ClassCastException, which the catch
          // below turns into a logged error and the failure event.
          Bitmap imageBitmap = ((BitmapDrawable) avatar).getBitmap();

          ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

          // PNG is lossless, so the quality value of 100 does not reduce the image. A false return
          // from compress also leads to the failure event.
          if (imageBitmap != null
            && imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream)) {

            byte[] pngByteArray = byteStream.toByteArray();

            // Width and height come from the decoded bitmap, so the event carries real pixel sizes
            // along with the encoded bytes.
            SocialGamingManager.fireOnImageLoaded(mModuleIdentifier, mObjectIdentifier, mRequestType,
              imageBitmap.getWidth(), imageBitmap.getHeight(), pngByteArray);

            // Returning here stops the failure event below from also firing after a successful
            // load.
            avatarListeners.remove(this);
            return;
          }
        } catch (Exception e) {
          FrameworkWrapper.logError("Failed to process avatar image: " + e.getMessage());
          e.printStackTrace();
        }
      }

      // Failure is signalled by -1 for both width and height and null for the image data.
      SocialGamingManager.fireOnImageLoaded(mModuleIdentifier, mObjectIdentifier, mRequestType, -1, -1, null);

      // Removing the listener in both outcomes keeps avatarListeners from growing with finished
      // requests.
      avatarListeners.remove(this);
    }
  }

  /**
   * Single OnRequestReceivedListener registered with the Games API that forwards each request
   * event to every attached RequestHelper. This lets several backend instances share one
   * registration.
   */
  private class RequestReceivedListener implements OnRequestReceivedListener {

    /**
     * Insertion order is kept, so helpers receive events in the order they were attached.
     */
    private ArrayList<RequestHelper> mAttachedListeners = new ArrayList<RequestHelper>();

    /**
     * contains() runs before the null check, which is harmless since a null is never added.
     */
    public void attachListener(RequestHelper listener) {
      // Make sure not to register a listener multiple times
      if (!mAttachedListeners.contains(listener) && listener != null) {
        mAttachedListeners.add(listener);
      }
    }

    /**
     * dispose reads this count after removing its own helper; zero means no instance needs the
     * registration any more.
     */
    public int getListenerCount() {
      return mAttachedListeners.size();
    }

    @Override
    public void onRequestReceived(GameRequest request) {
      // Null requests are dropped before logging or forwarding.
      if (request != null) {
        if (mEnableDebugLogs) {
          StringBuffer log = new StringBuffer();

          log.append("SocialGamingBackendGooglePlay(): onRequestReceived()\n");
          log.append("    RequestID: ").append(request.getRequestId()).append("\n");
          log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

          FrameworkWrapper.logDebug(log.toString());
        }

        // Pass the request to all attached listeners
        for (RequestHelper listener : mAttachedListeners) {
          // Every attached helper receives the same GameRequest object.
          listener.onRequestReceived(request);
        }
      }
    }

    @Override
    public void onRequestRemoved(String requestId) {
      // Unlike onRequestReceived, the id is forwarded without a null check.
      if (mEnableDebugLogs) {
        StringBuffer log = new StringBuffer();

        log.append("SocialGamingBackendGooglePlay(): onRequestRemoved()\n");
        log.append("    RequestID: ").append(requestId).append("\n");
        log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());

        FrameworkWrapper.logDebug(log.toString());
      }

      // Pass the request id to all attached listeners
      for (RequestHelper listener : mAttachedListeners) {
        listener.onRequestRemoved(requestId);
      }
    }

    public void removeListener(RequestHelper listener) {
      // Removing a helper that is not attached has no effect.
      mAttachedListeners.remove(listener);
    }
  }
}
