package com.hg.framework;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.hg.android.cocos2dx.hgutil.GooglePlayServicesWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Helper class for class SocialGamingBackendGooglePlay to handle Achievements
 */
public class AchievementHelper  {
	/**
	 * Internal class to make the most out of GooglePlay Achievements we want to track the 
	 * achievements progress as well. This information will be stored within this class 
	 */
	private class GooglePlayAchievement extends SocialGamingAchievement {
		private int mAchievementType;
		public  GooglePlayAchievement(Achievement googlePlayAchievment, int currentProgress, int totalProgress) {
			// Cached entries carry the framework id, mapped back from the Google id. Lookups in
			// setAchievementProgress therefore compare framework ids.
			super(getOriginalAchievementId(googlePlayAchievment.getAchievementId()), currentProgress, totalProgress, googlePlayAchievment.getState() == Achievement.STATE_UNLOCKED);
			mAchievementType = googlePlayAchievment.getType();
		}
		
		public String getAchievementId(){
			return achievementIdentifier;
		}
		
		public int getAchievementType(){
			return mAchievementType;
		}
	}

	/**
	 * Internal class to make the most out of GooglePlay Achievements we will cache achievement
	 * calls if for any reason we don't have the current information about the achievements available
	 */
	private class CachedAchievmentCall {
		private final String mAchievementId;
		private final int mSteps;
		private final int mTotalSteps;
		
		public CachedAchievmentCall(String achievementId, int steps, int totalSteps) {
			mAchievementId = achievementId;
			mSteps = steps;
			mTotalSteps = totalSteps;
		}
		
		/**
		 * executes the cached method call. You need to ensure, that the cache is available before 
		 * calling this method.
		 */
		public void execute( ){
			// This re-enters setAchievementProgress. If the cache is not loaded, the call is
			// simply queued again.
			setAchievementProgress(mAchievementId, mSteps, mTotalSteps);
		}
	}
	
	//Reference to the calling backend
	private SocialGamingBackendGooglePlay mBackend;
	
	// If set to true, debug logs will be written.
	private boolean mEnableDebugLogs = false;	
	
	// Achievement caching
	private boolean mAchievementCacheLoaded = false;
	private ArrayList<SocialGamingAchievement> mAchievementCache = null;
	private ArrayList<CachedAchievmentCall> mPendingSetAchievementProgressCalls = new ArrayList<CachedAchievmentCall>();
	private boolean mHasPendingRequestAchievementCall = false;
	
	//save the Mappings between FrameworkIds and GooglePlayIds for AchievementIds
	private HashMap<String,String> mAchievementMappings = new HashMap<String, String>();
	
	/**
	 * Constructor of an AchievmentHelper.
	 * This class handles of the specific GooglePlay related Achievement handling.
	 * 
	 * @param backend The referenced calling Backend. The GooglePlayBackend should provide the GoogleApiClient
	 * @param params The Map of the parameters of the backend
	 * @param enableDebugLogs A flag enabling additional debug logs
	 */
	public AchievementHelper(SocialGamingBackendGooglePlay backend, HashMap<String, String> params, boolean enableDebugLogs ) {
		mBackend = backend;
		mEnableDebugLogs = enableDebugLogs;
		
		
		StringBuffer fwId2GameIdMapData = null;
		if (mEnableDebugLogs) {
			fwId2GameIdMapData = new StringBuffer();
			fwId2GameIdMapData.append("SocialGamingBackendGooglePlay(")
				.append(mBackend.getModuleIdentifier())
				.append("): Achievement Mappings:");
		}
		
		
		for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			// Example: key "googleplay.map.achievement.level1" with value G maps framework id
			// "level1" to Google id G. Any text before the prefix is dropped, both for the
			// property lookup and for the id.
			if (key.contains("googleplay.map.achievement.")) {
				int mapLen = "googleplay.map.achievement.".length();
				int index = key.indexOf("googleplay.map.achievement.");
				String value = FrameworkWrapper.getStringProperty( key.substring(index), params, null);
				if (value != null) {
					key = key.substring(index + mapLen);
					mAchievementMappings.put(key, value);
					if (mEnableDebugLogs) {
						fwId2GameIdMapData.append("\n    ").append(key).append(" -> ").append(value);
					}
				}
			}
		}
	
		if (mEnableDebugLogs) {
			FrameworkWrapper.logDebug(fwId2GameIdMapData.toString());
		}
	}

	/**
	 * generating a cache of achievements fetched from the server.
	 */
	private void generateAchievementCache() {
		// The list is created before the asynchronous load starts. While it is non-null,
		// requestAchievements and setAchievementProgress do not start a second load. Resetting it
		// to null is how onResult detects a clear made during loading.
		mAchievementCache = new ArrayList<SocialGamingAchievement>(); 
		PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(mBackend.getApiClient(), true);
		result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

			@Override
			public void onResult(Achievements.LoadAchievementsResult result) {
				StringBuffer logData = null;
				if (mEnableDebugLogs) {
					logData = new StringBuffer();
					logData.append("SocialGamingBackendGooglePlay(")
						.append(mBackend.getModuleIdentifier())
						.append("): onAchievementsLoaded()\n");
					logData.append("    StatusCode: ").append(result.getStatus().getStatusCode()).append("\n");
					logData.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				}
				int statusCode = result.getStatus().getStatusCode();
				AchievementBuffer achievementBuffer = result.getAchievements();
				// The cache was cleared while loading, so this result is discarded.
				if(mAchievementCache == null)
				{
					achievementBuffer.close();
					return;
				}
				// On a non-OK status the cache goes back to null, so the next call starts a new
				// load; a waiting request is answered with a failure, and queued progress calls wait
				// for that next load.
				if (statusCode == GamesStatusCodes.STATUS_OK) {
					
					int len = achievementBuffer.getCount();
					if (mEnableDebugLogs) {
						logData.append("\n    AchievementCount: ").append(len);
					}
					GooglePlayAchievement achievement = null;
					for (int i = 0; i < len; i++) {
						Achievement googlePlayAchievement = achievementBuffer.get(i);
						if (googlePlayAchievement.getType() == Achievement.TYPE_INCREMENTAL) {
							//This is counter achievement.
							achievement = new GooglePlayAchievement(googlePlayAchievement, googlePlayAchievement.getCurrentSteps(),googlePlayAchievement.getTotalSteps());
							
							if (mEnableDebugLogs) {
								logData.append("\n    Incremental Achievement: ").append(googlePlayAchievement.getName());
								logData.append("\n      Achievement Identifier: ").append(googlePlayAchievement.getAchievementId());
								logData.append("\n      Progress: ").append(googlePlayAchievement.getCurrentSteps()).append("/").append(googlePlayAchievement.getTotalSteps());
								logData.append("\n      Status: ").append(googlePlayAchievement.getState());
							}
							
						}
						else{	
							boolean game_achieved = googlePlayAchievement.getState() == Achievement.STATE_UNLOCKED;
							// A standard achievement is represented as 0 of 1 or 1 of 1 steps.
							achievement = new GooglePlayAchievement(googlePlayAchievement, (game_achieved?1:0), 1);
							
							if (mEnableDebugLogs) {
								logData.append("\n    Standard Achievement: ").append(googlePlayAchievement.getName());
								logData.append("\n      Achievement Identifier: ").append(googlePlayAchievement.getAchievementId());
								logData.append("\n      Status: ").append(googlePlayAchievement.getState());
							}
						}
						achievement.isUnlocked = googlePlayAchievement.getState() == Achievement.STATE_UNLOCKED;
						mAchievementCache.add(achievement );
					}
					
					mAchievementCacheLoaded = true;
					
					// The loaded flag must already be true here. Otherwise each replayed call
					// would queue itself again instead of executing. Calls are replayed in the
					// order they were made.
					for (int i = 0; i < mPendingSetAchievementProgressCalls.size(); i++) {
						CachedAchievmentCall call = mPendingSetAchievementProgressCalls.get(i);
						call.execute();
					}
					mPendingSetAchievementProgressCalls.clear();
					
					if (mHasPendingRequestAchievementCall) {
						// The cache is loaded at this point, so this call delivers the
						// achievements to the listener immediately.
						requestAchievements();
					}
					mHasPendingRequestAchievementCall = false;
				} else {
					mAchievementCache = null;
					if (mHasPendingRequestAchievementCall) {
						SocialGamingManager.fireOnFailedToReceiveAchievements(mBackend.getModuleIdentifier());
					}
					mHasPendingRequestAchievementCall = false;
				}
				if (mEnableDebugLogs) {
					FrameworkWrapper.logDebug(logData.toString());
				}
				achievementBuffer.close();
			}
		});
}
	

	
	/**
	 * Method to map FrameworkAchievement IDs to GooglePlayAchievement IDs
	 * 
	 * @param achievmentId FrameworkAchievementId
	 * @return the mapped GooglePlay AchievementId, or the given id if no mapping exists
	 */
	private String getMappedAchievmentId(String achievmentId){
		String mappedId = mAchievementMappings.get(achievmentId);
		if (mappedId != null)
			return mappedId;
		// Ids without a mapping are passed through unchanged.
		return achievmentId;
	}
		

	/**
	 * Method to map GooglePlay achievement Ids to FrameworkAchievmentIds
	 * 
	 * @param googleId GooglePlay AchievementId
	 * @return FrameworkAchievementId
	 */
	private String getOriginalAchievementId(String googleId) {
		// This is a linear reverse lookup. If several framework ids map to the same Google id,
		// whichever the HashMap iterates first is returned.
		for (Iterator<String> it = mAchievementMappings.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			String value = mAchievementMappings.get(key);
			if (value.equals(googleId)) {
				return key;
			}
		}
		return googleId;
	}
	
	
	/**
	 * Method to reset the local achievement cache and all pending achievement calls.
	 */
	public void clearAchievementCache() {
		// The cache and the pending call list are only reset on the UI thread.
		mBackend.assertUIThread();

		mAchievementCache = null;
		mAchievementCacheLoaded = false;
		mHasPendingRequestAchievementCall = false;
		mPendingSetAchievementProgressCalls.clear();
	}
	
	/**
	 * Method to trigger the load of Achievements an their states
	 */
	public void requestAchievements() {
		
		if (!mAchievementCacheLoaded) {
			mHasPendingRequestAchievementCall = true;
			// A non-null cache means a load is already in flight. Only the flag is set, and the
			// answer comes when that load finishes.
			if (mAchievementCache == null) {
				generateAchievementCache();
			}
		} else {
			// Inform the listener that we finished loading achievements
			SocialGamingManager.fireOnAchievementsReceived(mBackend.getModuleIdentifier(), mAchievementCache);
		}
	}
	
	/**
	 * Method to set the progress of a given Achievement
	 * 
	 * A standard achievement is unlocked once <i>steps</i> reaches <i>totalSteps</i>.
	 * For an incremental achievement the progress is scaled to the achievement's own total steps
	 * and only submitted if it is bigger than the current progress.
	 * If the achievement cache is not loaded yet, the call is cached and executed after loading.
	 * 
	 * @param achievementId Your Achievement ID as given to the framework @see {@link SocialGamingBackendGooglePlay}
	 * @param steps the number of steps made in the targeted achievement
	 * @param totalSteps the total steps needed to accomplish the achievement
	 */
	public void setAchievementProgress(String achievementId, int steps, int totalSteps) {
		
		if (!mAchievementCacheLoaded) {
			mPendingSetAchievementProgressCalls.add(new CachedAchievmentCall(achievementId, steps, totalSteps));
			// If achievement cache is empty, load the achievements
			if (mAchievementCache == null) {
				generateAchievementCache();
			}
			return;
		}
		
		// The mapped id is used for Games API calls. The framework id is used for cache lookups
		// and manager callbacks.
		String googleAchievementId = getMappedAchievmentId(achievementId); 
		GooglePlayAchievement ach = null;
		int len = mAchievementCache.size();
		search:
		for (int i = 0; i < len; i++) {
			// The cache only ever holds GooglePlayAchievement entries built in
			// generateAchievementCache().
			ach = (GooglePlayAchievement) mAchievementCache.get(i);
			if (achievementId.equals(ach.getAchievementId())) {
				if (!ach.isUnlocked) {
					switch (ach.getAchievementType()) {
					case Achievement.TYPE_STANDARD: 
						SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementId);
						// A standard achievement is unlocked only once steps reaches totalSteps.
						// Lower progress is just reported as submitted.
						if (steps >= totalSteps) {
							//the unlock method ignores the steps
							if (mEnableDebugLogs) {
								StringBuffer logData = new StringBuffer();
								logData.append("SocialGamingBackendGooglePlay(")
									.append(mBackend.getModuleIdentifier())
									.append("): Games.Achievements.unlock()\n");
								logData.append("    AchievementID: ").append(achievementId).append("\n");
								logData.append("    Google AchievementID: ").append(googleAchievementId).append("\n");
								logData.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
								FrameworkWrapper.logDebug(logData.toString());
							}
							ach.isUnlocked = true;
							Games.Achievements.unlock(mBackend.getApiClient(),googleAchievementId);
						
							SocialGamingManager.fireOnAchievementUnlocked(mBackend.getModuleIdentifier(), achievementId);
						}
						break;
					case Achievement.TYPE_INCREMENTAL:
						SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementId);
						int interpolatedSteps = steps;
						if (totalSteps != ach.totalProgress) {
							// The caller's progress is scaled to the Google total, with
							// truncation. For example, 3 of 10 against a total of 50 gives 15, and
							// 1 of 3 against a total of 10 gives 3.
							interpolatedSteps = (int)((((float)steps/totalSteps)*ach.totalProgress));
						}
						// Progress only ever moves forward. Equal or lower progress is reported as
						// submitted but is not sent.
						if (interpolatedSteps <= ach.currentProgress) {
							// If the new progress is not bigger than the current progress, ignore it.
							break search;							
						}
						
						if (mEnableDebugLogs) {
							StringBuffer logData = new StringBuffer();
							logData.append("SocialGamingBackendGooglePlay(")
								.append(mBackend.getModuleIdentifier())
								.append("): Games.Achievements.increment()\n");
							logData.append("    AchievementID: ").append(achievementId).append("\n");
							logData.append("    Google AchievementID: ").append(googleAchievementId).append("\n");
							logData.append("    NumSteps: ").append(steps).append("\n");
							logData.append("    NumInterpolatedSteps: ").append(interpolatedSteps).append("\n");
							logData.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
							FrameworkWrapper.logDebug(logData.toString());
						}
						//setSteps sets the absolute number of steps
						Games.Achievements.setSteps(mBackend.getApiClient(),googleAchievementId , interpolatedSteps);
						ach.currentProgress = interpolatedSteps;
						// Unlocking follows the caller's own steps and totalSteps, not the scaled
						// value.
						if (steps >= totalSteps){
							//the achievement is unlocked if the progress is reached
							ach.isUnlocked = true;
							SocialGamingManager.fireOnAchievementUnlocked(mBackend.getModuleIdentifier(), achievementId );
						}
						break;
					default:
						SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementId);
						break;
					}
				} 
				else {
					SocialGamingManager.fireOnAchievementSubmitted(mBackend.getModuleIdentifier(), achievementId);
				}
				// The search stops at the first match. An id that is not in the cache produces no
				// call and no callback.
				break;
			}
		}
	}
	
	/**
	 * Method to show the aviable Achievements
	 */
	public void showAchievements() {
		Intent intent = Games.Achievements.getAchievementsIntent(mBackend.getApiClient());
		// A result code that is not otherwise in use keeps this activity result apart from other
		// requests.
		int resultCode = GooglePlayServicesWrapper.getInstance().getUnusedResultCode();
		FrameworkWrapper.getActivity().startActivityForResult(intent, resultCode);
	}

	/**
	 * unlocks an achievement by defining just the achievementId.
	 * @param achievementId The FrameworkAchievementId to be unlocked
	 */
	public void unlockAchievement(String achievementId) {
		// 1 of 1 unlocks a standard achievement and sets an incremental one to its full total.
		setAchievementProgress(achievementId, 1, 1);
	}
}
