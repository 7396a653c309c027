/*
 * Bridges Google Play Games quests to the native game layer through SocialGamingManager events.
 * Accept, claim and load calls go to Games.Quests asynchronously. Each result callback checks the
 * status, pushes the quest's current data through updateNativeQuest and then fires a success
 * event, or fires a failure event instead. Results from the quest UI, selected quests and
 * completed quests arrive through onQuestsUIClosed, onQuestSelected and onQuestCompleted. Any
 * quest found completed there is claimed automatically through claimQuest. The nested
 * UpdateListener passes one completion callback to every attached QuestHelper, and mapQuestState
 * turns Play Games quest and milestone states into the CC_QUEST_STATE codes sent to the native
 * side.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.hg.android.cocos2dx.Application;

import java.util.ArrayList;

public class QuestHelper
{
    /**
     * State codes that mapQuestState reports to the native side; 0 is the fallback for a null
     * quest or for any Play Games state not matched there.
     */
    private static final int    CC_QUEST_STATE_UNKNOWN = 0;
    private static final int    CC_QUEST_STATE_UPCOMING = 1;
    private static final int    CC_QUEST_STATE_OPEN = 2;
    private static final int    CC_QUEST_STATE_ACCEPTED = 3;
    private static final int    CC_QUEST_STATE_COMPLETED = 4;
    private static final int    CC_QUEST_STATE_CLAIMED = 5;
    private static final int    CC_QUEST_STATE_EXPIRED = 6;
    private static final int    CC_QUEST_STATE_FAILED = 7;
    
    
    /**
     * Owning backend; it supplies the API client, module identifier and activity request codes
     * used by every call here.
     */
    private SocialGamingBackendGooglePlay   mBackend;
    
    public QuestHelper(SocialGamingBackendGooglePlay backend)
    {
        mBackend = backend;
    }
    
    /**
     * A null or empty id fails at once without contacting Play Games; otherwise the outcome is
     * reported only later from the result callback. Success needs both STATUS_OK and a non-null
     * quest. The success event carries the id from the returned quest, while a failure reports the
     * id the caller passed.
     */
    public void acceptQuest(String questIdentifier)
    {
        if (questIdentifier == null || questIdentifier.length() == 0)
        {
            SocialGamingManager.fireOnFailedToAcceptQuest(mBackend.getModuleIdentifier(), questIdentifier);
            return;
        }
        PendingResult<Quests.AcceptQuestResult> pendingResult = Games.Quests.accept(mBackend.getApiClient(), questIdentifier);
        pendingResult.setResultCallback(new ResultCallback<Quests.AcceptQuestResult>() {
            @Override
            public void onResult(Quests.AcceptQuestResult result)
            {
                if (SocialGamingManager.enableLogs)
                {
                    Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onQuestAccepted()");
                    Log.i("SocialGamingManager", "    StatusCode: " + result.getStatus().getStatusCode());
                    Log.i("SocialGamingManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                int statusCode = result.getStatus().getStatusCode();
                Quest quest = result.getQuest();
                if (statusCode != GamesStatusCodes.STATUS_OK || quest == null)
                {
                    SocialGamingManager.fireOnFailedToAcceptQuest(mBackend.getModuleIdentifier(), questIdentifier);
                    return;
                }
                // Push the quest's fresh state before the accepted event, so the native side
                // already holds it when it handles that event.
                updateNativeQuest(quest);
                SocialGamingManager.fireOnQuestAccepted(mBackend.getModuleIdentifier(), quest.getQuestId());
            }
        });
    }

    /**
     * Both ids must be non-empty or the claim fails immediately. The claim succeeds only with
     * STATUS_OK, a returned quest and a returned milestone. This is also the path used for
     * automatic claims when a quest shows up completed in the UI result or in a selection.
     */
    public void claimQuest(String questIdentifier, String milestoneIdentifier)
    {
        if (questIdentifier == null ||
                questIdentifier.length() == 0 ||
                milestoneIdentifier == null ||
                milestoneIdentifier.length() == 0)
        {
            SocialGamingManager.fireOnFailedToClaimQuest(mBackend.getModuleIdentifier(), questIdentifier, milestoneIdentifier);
            return;
        }
        PendingResult<Quests.ClaimMilestoneResult> pendingResult = Games.Quests.claim(mBackend.getApiClient(), questIdentifier, milestoneIdentifier);
        pendingResult.setResultCallback(new ResultCallback<Quests.ClaimMilestoneResult>() {
            @Override
            public void onResult(Quests.ClaimMilestoneResult result)
            {
                if (SocialGamingManager.enableLogs)
                {
                    Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onQuestClaimed()");
                    Log.i("SocialGamingManager", "    StatusCode: " + result.getStatus().getStatusCode());
                    Log.i("SocialGamingManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                int statusCode = result.getStatus().getStatusCode();
                Quest quest = result.getQuest();
                Milestone milestone = result.getMilestone();
                if (statusCode != GamesStatusCodes.STATUS_OK || quest == null || milestone == null)
                {
                    SocialGamingManager.fireOnFailedToClaimQuest(mBackend.getModuleIdentifier(), questIdentifier, milestoneIdentifier);
                    return;
                }
                updateNativeQuest(quest);
                SocialGamingManager.fireOnQuestClaimed(mBackend.getModuleIdentifier(), quest.getQuestId());
            }
        });
    }

    /**
     * Both quest screens use the same request code, so the activity result alone can't tell
     * whether one quest or the full list was shown.
     */
    public void showQuest(String questIdentifier)
    {
        Intent intent = Games.Quests.getQuestIntent(mBackend.getApiClient(), questIdentifier);
        Application.getInstance().startActivityForResult(intent, mBackend.getShowQuestsRequestCode());
    }
    
    public void showQuests()
    {
        Intent intent = Games.Quests.getQuestsIntent(mBackend.getApiClient(), Quest.QUEST_STATE_ALL);
        Application.getInstance().startActivityForResult(intent, mBackend.getShowQuestsRequestCode());
    }
    
    /**
     * Loads quests in every state; passing false for forceReload lets Play Games answer from
     * cached data. On success each quest is pushed to the native side in buffer order, and only
     * then does the loaded event fire, so listeners of that event see the full set.
     */
    public void getQuests()
    {
        PendingResult<Quests.LoadQuestsResult> pendingResult = Games.Quests.load(mBackend.getApiClient(), Quest.QUEST_STATE_ALL, 1, false);
        pendingResult.setResultCallback(new ResultCallback<Quests.LoadQuestsResult>() {
            @Override
            public void onResult(Quests.LoadQuestsResult result)
            {
                if (SocialGamingManager.enableLogs)
                {
                    Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onQuestsLoaded()");
                    Log.i("SocialGamingManager", "    StatusCode: " + result.getStatus().getStatusCode());
                    Log.i("SocialGamingManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                int statusCode = result.getStatus().getStatusCode();
                if (statusCode != GamesStatusCodes.STATUS_OK)
                {
                    SocialGamingManager.fireOnFailedToLoadQuests(mBackend.getModuleIdentifier());
                    return;
                }
                QuestBuffer buffer = result.getQuests();
                int questCount = buffer.getCount();
                for (int i = 0; i < questCount; i++)
                {
                    Quest quest = buffer.get(i);
                    if (SocialGamingManager.enableLogs)
                    {
                        Log.i("SocialGamingManager", "Quest: " + quest.getQuestId());
                        Log.i("SocialGamingManager", "    Name: " + quest.getName());
                        Log.i("SocialGamingManager", "    Description: " + quest.getDescription());
                        Log.i("SocialGamingManager", "    State: " + mapQuestState(quest));
                    }
                    updateNativeQuest(quest);
                }
                // The buffer is closed only after every quest has been read and pushed, because
                // quest objects taken from a Play Games data buffer are not valid after close.
                buffer.close();
                SocialGamingManager.fireOnQuestsLoaded(mBackend.getModuleIdentifier());
            }
        });
    }
    
    /**
     * Fire-and-forget increment of a Play Games event by eventCount; no result is checked or
     * reported back to the native side.
     */
    public void sendQuestEvent(String eventId, int eventCount)
    {
        Games.Events.increment(mBackend.getApiClient(), eventId, eventCount);
    }

    
    /**
     * The closed-UI event fires for every result, including a cancel, before the status check. On
     * RESULT_OK the quest in the "quest" extra is handled by its state. Accepted quests are pushed
     * and reported as accepted, completed ones are claimed for their current milestone, and any
     * other state produces nothing further.
     */
    public void onQuestsUIClosed(int statusCode, Intent data)
    {
        if (SocialGamingManager.enableLogs)
        {
            Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onActivityResult()");
            Log.i("SocialGamingManager", "    StatusCode: " + statusCode);
            Log.i("SocialGamingManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        SocialGamingManager.fireOnClosedUI(mBackend.getModuleIdentifier());
        if (statusCode != Activity.RESULT_OK)
        {
            return;
        }
        QuestEntity quest = data.getExtras().getParcelable("quest");
        if (quest.getState() == Quest.QUEST_STATE_ACCEPTED)
        {
            updateNativeQuest(quest);
            SocialGamingManager.fireOnQuestAccepted(mBackend.getModuleIdentifier(), quest.getQuestId());
        } else if (quest.getState() == Quest.QUEST_STATE_COMPLETED)
        {
            claimQuest(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
        }
    }
    
    /**
     * Called by UpdateListener for each attached helper; it reports the quest together with its
     * current milestone id, so that milestone can be claimed afterwards.
     */
    public void onQuestCompleted(Quest quest)
    {
        updateNativeQuest(quest);
        SocialGamingManager.fireOnQuestCompleted(mBackend.getModuleIdentifier(), quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
    }
    
    /**
     * A null quest is ignored. Unlike onQuestsUIClosed, the quest is pushed to the native side
     * whatever its state. An accepted state then leads to the accepted event, and a completed
     * state leads to an automatic claim.
     */
    public void onQuestSelected(Quest quest)
    {
        if (quest == null)
        {
            return;
        }
        updateNativeQuest(quest);
        if (quest.getState() == Quest.QUEST_STATE_ACCEPTED)
        {
            SocialGamingManager.fireOnQuestAccepted(mBackend.getModuleIdentifier(), quest.getQuestId());
        } else if (quest.getState() == Quest.QUEST_STATE_COMPLETED)
        {
            claimQuest(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
        }        
    }

    /**
     * Sends the quest and its current milestone's id, progress, target and reward data in one
     * event, so the quest must have a current milestone. The state argument comes from
     * mapQuestState, which means a milestone's state can override the quest's own state.
     */
    private void updateNativeQuest(Quest quest)
    {
        Milestone milestone = quest.getCurrentMilestone();
        SocialGamingManager.fireOnQuestReceived(mBackend.getModuleIdentifier(),
                                                quest.getQuestId(),
                                                quest.getName(),
                                                quest.getDescription(),
                                                milestone.getMilestoneId(),
                                                milestone.getCurrentProgress(),
                                                milestone.getTargetProgress(),
                                                quest.getIconImageUrl(),
                                                quest.getBannerImageUrl(),
                                                quest.getStartTimestamp(),
                                                quest.getEndTimestamp(),
                                                mapQuestState(quest),
                                                milestone.getCompletionRewardData());
    }

    /**
     * The milestone state wins when it is completed-not-claimed or claimed; otherwise the quest
     * state decides. For example, a quest in QUEST_STATE_ACCEPTED whose current milestone is
     * STATE_COMPLETED_NOT_CLAIMED maps to 4 (completed), not 3. The same quest with a milestone
     * that is neither completed nor claimed maps to 3.
     */
    public int mapQuestState(Quest quest)
    {
        if (quest == null)
        {
            return CC_QUEST_STATE_UNKNOWN;
        }
        Milestone milestone = quest.getCurrentMilestone();
        if (milestone != null)
        {
            // Process milestone state first, if possible
            switch (milestone.getState())
            {
                case Milestone.STATE_COMPLETED_NOT_CLAIMED:
                    return CC_QUEST_STATE_COMPLETED;
                case Milestone.STATE_CLAIMED:
                    return CC_QUEST_STATE_CLAIMED;
            }            
        }
        switch (quest.getState())
        {
            case Quest.QUEST_STATE_UPCOMING:
                return CC_QUEST_STATE_UPCOMING;
            case Quest.QUEST_STATE_OPEN:
                return CC_QUEST_STATE_OPEN;
            case Quest.QUEST_STATE_ACCEPTED:
                return CC_QUEST_STATE_ACCEPTED;
            case Quest.QUEST_STATE_COMPLETED:
                // Quest has been completed but has not fulfilled a milestone
                return CC_QUEST_STATE_COMPLETED;
            case Quest.QUEST_STATE_EXPIRED:
                return CC_QUEST_STATE_EXPIRED;
            case Quest.QUEST_STATE_FAILED:
                return CC_QUEST_STATE_FAILED;
            default:
                return CC_QUEST_STATE_UNKNOWN;
        }
    }

    /**
     * A single Play Games quest-update listener that forwards each completion to all QuestHelper
     * instances attached to it, so one registration can serve several helpers.
     */
    public static class UpdateListener implements QuestUpdateListener
    {
        public static boolean isAttached = false;
        
        private ArrayList<QuestHelper>    mAttachedListeners;
        
        public UpdateListener()
        {
            mAttachedListeners = new ArrayList<QuestHelper>();
        }
        
        /**
         * Null and already-attached helpers are ignored, so each helper is notified at most once
         * per completion.
         */
        public void attachListener(QuestHelper listener)
        {
            if (!mAttachedListeners.contains(listener) && listener != null)
            {
                mAttachedListeners.add(listener);                
            }
        }
        
        /**
         * Removing a helper that isn't attached leaves the list unchanged.
         */
        public void removeListener(QuestHelper listener)
        {
            mAttachedListeners.remove(listener);
        }
        
        public int getListenerCount()
        {
            return mAttachedListeners.size();
        }
        
        /**
         * Null quests are dropped; otherwise each attached helper receives the quest, in the order
         * the helpers were attached.
         */
        @Override
        public void onQuestCompleted(Quest quest)
        {
            if (quest != null)
            {
                if (SocialGamingManager.enableLogs)
                {
                    Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(): onQuestCompleted");
                    Log.i("SocialGamingManager", "    QuestID: " + quest.getQuestId());
                    Log.i("SocialGamingManager", "    Name: " + quest.getName());
                    Log.i("SocialGamingManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                for (QuestHelper questHelper : mAttachedListeners)
                {
                    questHelper.onQuestCompleted(quest);
                }
            }
        }
        
    }
    
}
