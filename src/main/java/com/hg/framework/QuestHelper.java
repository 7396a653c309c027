/*
 * Bridges Google Play Games quests to SocialGamingManager events. Accepting, claiming and loading
 * quests are asynchronous calls made through the backend's API client. Each result callback first
 * publishes any returned quest through updateNativeQuest, then fires a success or failure event.
 * UpdateListener relays quest-completion notifications to every attached QuestHelper, which
 * publishes the quest again with its milestone. The UI entry points open the quest screens, and a
 * quest picked there or selected while in the completed state is claimed automatically through
 * claimQuest.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests.AcceptQuestResult;
import com.google.android.gms.games.quest.Quests.ClaimMilestoneResult;
import com.google.android.gms.games.quest.Quests.LoadQuestsResult;

import java.util.ArrayList;

public class QuestHelper
{
	/**
	 * Native state codes returned by mapQuestState; 0 covers a null quest and any state that
	 * neither of its switches handles.
	 */
	private static final int CC_QUEST_STATE_UNKNOWN = 0;
	private static final int CC_QUEST_STATE_UPCOMING = 1;
	private static final int CC_QUEST_STATE_OPEN = 2;
	private static final int CC_QUEST_STATE_ACCEPTED = 3;
	private static final int CC_QUEST_STATE_COMPLETED = 4;
	private static final int CC_QUEST_STATE_CLAIMED = 5;
	private static final int CC_QUEST_STATE_EXPIRED = 6;
	private static final int CC_QUEST_STATE_FAILED = 7;
	
	/**
	 * Handles quest state updates for {@link QuestHelper}s
	 */
	public static class UpdateListener implements QuestUpdateListener
	{
		/** All {@link QuestHelper} which have been attached */
		private ArrayList<QuestHelper> mAttachedListeners = new ArrayList<QuestHelper>();
		
		/** Tracks whether debug logging is enabled or not */
		private boolean mEnableDebugLogs = false;
		
		/**
		 * Stores whether this QuestUpdate listener has already been attached to the API or not.
		 */
		public static boolean isAttached = false;

		/** Creates a new UpdateListener */
		public UpdateListener(boolean enableDebugLogs)
		{
			mEnableDebugLogs = enableDebugLogs;
		}
		
		/** Attaches a listener to the update listener */
		public void attachListener(QuestHelper listener)
		{
			// Make sure the quest helper is only added once
			if (!mAttachedListeners.contains(listener) && listener != null)
			{
				// The contains check keeps duplicates out and the null check keeps out nulls, so
				// each attached helper is notified once per completion.
				mAttachedListeners.add(listener);
			}
		}
		
		/** Returns the number of listeners attached to this update listener */
		public int getListenerCount()
		{
			return mAttachedListeners.size();
		}
		
		/* (non-Javadoc)
		 * @see com.google.android.gms.games.quest.QuestUpdateListener#onQuestCompleted(com.google.android.gms.games.quest.Quest)
		 */
		@Override
		public void onQuestCompleted(Quest quest)
		{
			// Null quests are dropped here, so QuestHelper.onQuestCompleted, which dereferences
			// its argument without a check, only receives non-null quests by this route.
			if (quest != null)
			{
				if (mEnableDebugLogs)
				{
					StringBuffer logString = new StringBuffer();
					logString.append("SocialGamingBackendGooglePlay(): onQuestCompleted()\n");
					logString.append("    QuestID: ").append(quest.getQuestId()).append("\n");
					logString.append("    Name: ").append(quest.getName()).append("\n");
					logString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
					FrameworkWrapper.logDebug(logString.toString());
				}
				
				// Helpers are notified in the order they were attached.
				for (QuestHelper attachedListener : mAttachedListeners)
				{
					attachedListener.onQuestCompleted(quest);
				}
			}
		}
		
		/** Removes an attached listener from the update listener */
		public void removeListener(QuestHelper listener)
		{
			// Removing a helper that was never attached leaves the list unchanged.
			mAttachedListeners.remove(listener);
		}
	}
	
	/** The backend which is being used as bridge */
	private SocialGamingBackendGooglePlay mBackend = null;
	
	/**
	 * When true, callbacks build a multi-line summary of the result and the calling thread and
	 * pass it to FrameworkWrapper.logDebug.
	 */
	private boolean mEnableDebugLogs = false;
	
	/** Creates a new QuestHelper */
	public QuestHelper(SocialGamingBackendGooglePlay backend, boolean enableDebugLogs)
	{
		mBackend = backend;
		mEnableDebugLogs = enableDebugLogs;
	}
	
	/** Helper function which creates a native quest object and registers it with the manager */
	private void updateNativeQuest(Quest quest)
	{
		// The current milestone supplies the milestone id, the current and target progress, and
		// the reward data that go out alongside the quest's own fields.
		Milestone milestone = quest.getCurrentMilestone();
		
		// The state argument is the native code from mapQuestState, so milestone state takes
		// priority over quest state in what listeners see.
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
	
	/** Accept a quest */
	public void acceptQuest(final String questIdentifier)
	{
		// A null or empty id fails at once without contacting the service; the failure event
		// carries the id exactly as passed, which may be null.
		if (questIdentifier == null || questIdentifier.length() == 0)
		{
			SocialGamingManager.fireOnFailedToAcceptQuest(mBackend.getModuleIdentifier(), questIdentifier);
			return;
		}
		
		// The call returns immediately; the outcome arrives later through the callback below.
		PendingResult<AcceptQuestResult> acceptQuestResult = Games.Quests.accept(mBackend.getApiClient(), questIdentifier);
		acceptQuestResult.setResultCallback(new ResultCallback<AcceptQuestResult>()
		{
			@Override
			public void onResult(AcceptQuestResult result)
			{
				if (mEnableDebugLogs)
				{
					StringBuffer logString = new StringBuffer();
					logString.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): onQuestAccepted()\n");
					logString.append("    StatusCode: ").append(result.getStatus().getStatusCode()).append("\n");
					logString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
					FrameworkWrapper.logDebug(logString.toString());
				}
				
				int resultCode = result.getStatus().getStatusCode();
				Quest quest = result.getQuest();
				
				// Success needs both STATUS_OK and a returned quest. The quest is published before
				// the accepted event, so listeners already hold its new state when the acceptance
				// is reported.
				if (resultCode == GamesStatusCodes.STATUS_OK && quest != null)
				{
					updateNativeQuest(quest);
					
					SocialGamingManager.fireOnQuestAccepted(mBackend.getModuleIdentifier(),
															quest.getQuestId());
				}
				else
				{
					// Failures report the caller's identifier, because the result may carry no
					// quest to take an id from.
					SocialGamingManager.fireOnFailedToAcceptQuest(mBackend.getModuleIdentifier(), questIdentifier);
				}
			}
		});
	}
	
	/** Claim the rewards for a quest */
	public void claimQuest(final String questIdentifier, final String milestoneIdentifier)
	{
		// Both the quest id and the milestone id must be non-empty; otherwise a failure fires
		// synchronously with the values as given.
		if (questIdentifier == null || questIdentifier.length() == 0
				|| milestoneIdentifier == null || milestoneIdentifier.length() == 0)
		{
			SocialGamingManager.fireOnFailedToClaimQuest(mBackend.getModuleIdentifier(), questIdentifier, milestoneIdentifier);
			return;
		}
		
		PendingResult<ClaimMilestoneResult> claimMilestoneResult = Games.Quests.claim(mBackend.getApiClient(),
																					  questIdentifier,
																					  milestoneIdentifier);
		claimMilestoneResult.setResultCallback(new ResultCallback<ClaimMilestoneResult>()
		{
			@Override
			public void onResult(ClaimMilestoneResult result)
			{
				if (mEnableDebugLogs)
				{
					StringBuffer logString = new StringBuffer();
					logString.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): onQuestClaimed()\n");
					logString.append("    StatusCode: ").append(result.getStatus().getStatusCode()).append("\n");
					logString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
					FrameworkWrapper.logDebug(logString.toString());
				}
				
				int resultCode = result.getStatus().getStatusCode();
				Quest quest = result.getQuest();
				Milestone milestone = result.getMilestone();
				
				// A claim counts only when the status is OK and both the quest and the claimed
				// milestone are returned; if any one is missing, the failure branch runs.
				if (resultCode == GamesStatusCodes.STATUS_OK && quest != null && milestone != null)
				{
					updateNativeQuest(quest);
					
					SocialGamingManager.fireOnQuestClaimed(mBackend.getModuleIdentifier(),
														   quest.getQuestId());
				}
				else
				{
					SocialGamingManager.fireOnFailedToClaimQuest(mBackend.getModuleIdentifier(),
																 questIdentifier,
																 milestoneIdentifier);
				}
			}
		});
	}
	
	/** Load all quest information for the current user */
	public void loadQuests()
	{
		// Requests quests in every state. The final false means the service is not forced to
		// reload and may answer from cached data.
		PendingResult<LoadQuestsResult> loadQuestResult = Games.Quests.load(mBackend.getApiClient(),
																			Quest.QUEST_STATE_ALL,
																			1,
																			false);
		loadQuestResult.setResultCallback(new ResultCallback<LoadQuestsResult>()
		{
			@Override
			public void onResult(LoadQuestsResult result)
			{
				// Stays null when logging is off; every append below is guarded by the same flag,
				// so it is never dereferenced while null.
				StringBuffer logString = null;
				if (mEnableDebugLogs)
				{
					logString = new StringBuffer();
					logString.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): onQuestsLoaded()\n");
					logString.append("    StatusCode: ").append(result.getStatus().getStatusCode()).append("\n");
					logString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				}
				
				// On a non-OK status only the failure event fires; the collected log text is not
				// written on this path.
				if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK)
				{
					SocialGamingManager.fireOnFailedToLoadQuests(mBackend.getModuleIdentifier());
				}
				else
				{
					QuestBuffer questBuffer = result.getQuests();
					int questCount = questBuffer.getCount();
					
					// Each quest fires its own quest-received event. fireOnQuestsLoaded follows
					// after the loop, so an empty buffer still produces a loaded event with no
					// quests before it.
					for (int i = 0; i < questCount; i++)
					{
						Quest quest = questBuffer.get(i);
						if (mEnableDebugLogs)
						{
							logString.append("\n    Quest: ").append(quest.getQuestId());
							logString.append("\n      Name: ").append(quest.getName());
							logString.append("\n      Description: ").append(quest.getDescription());
							logString.append("\n      State: ").append(mapQuestState(quest));
						}
						
						updateNativeQuest(quest);
					}

					if (mEnableDebugLogs)
					{
						FrameworkWrapper.logDebug(logString.toString());
					}
					
					// Closing releases the buffer's data. Quests taken from it must not be used
					// afterwards, so the close comes only after every quest has been published.
					questBuffer.close();
					
					SocialGamingManager.fireOnQuestsLoaded(mBackend.getModuleIdentifier());
				}
			}
		});
	}
	
	/** Maps the quest state to native values */
	public int mapQuestState(Quest quest)
	{
		if (quest != null)
		{
			// The milestone is checked first. For example, a quest in QUEST_STATE_ACCEPTED whose
			// current milestone is STATE_CLAIMED maps to 5, not 3.
			Milestone currentMilestone = quest.getCurrentMilestone();
			if (currentMilestone != null)
			{
				switch (currentMilestone.getState())
				{
					case Milestone.STATE_COMPLETED_NOT_CLAIMED:
						return CC_QUEST_STATE_COMPLETED;
						
					case Milestone.STATE_CLAIMED:
						return CC_QUEST_STATE_CLAIMED;
				}
			}
			
			// Reached when there is no milestone or its state is neither completed-unclaimed nor
			// claimed; states missing from this switch fall through to 0.
			switch (quest.getState())
			{
				case Quest.QUEST_STATE_UPCOMING:
					return CC_QUEST_STATE_UPCOMING;
					
				case Quest.QUEST_STATE_OPEN:
					return CC_QUEST_STATE_OPEN;
					
				case Quest.QUEST_STATE_ACCEPTED:
					return CC_QUEST_STATE_ACCEPTED;
					
				case Quest.QUEST_STATE_COMPLETED:
					return CC_QUEST_STATE_COMPLETED;
					
				case Quest.QUEST_STATE_EXPIRED:
					return CC_QUEST_STATE_EXPIRED;
					
				case Quest.QUEST_STATE_FAILED:
					return CC_QUEST_STATE_FAILED;
			}
		}
		
		return CC_QUEST_STATE_UNKNOWN;
	}
	
	/** Event handler which is called when a quest is completed */
	public void onQuestCompleted(Quest quest)
	{
		// The quest is published first, then the completion event carries the quest id and the
		// current milestone's id.
		updateNativeQuest(quest);
		
		SocialGamingManager.fireOnQuestCompleted(mBackend.getModuleIdentifier(),
												 quest.getQuestId(),
												 quest.getCurrentMilestone().getMilestoneId());
	}
	
	/** Event handler which is called when the user clicks on a quest card or banner */
	public void onQuestSelected(Quest quest)
	{
		if (quest != null)
		{
			updateNativeQuest(quest);
			
			// An accepted quest has its acceptance reported again. A completed one is claimed, and
			// the claim callback later fires the claimed or failed event. Any other state only
			// publishes the quest.
			if (quest.getState() == Quest.QUEST_STATE_ACCEPTED)
			{
				SocialGamingManager.fireOnQuestAccepted(mBackend.getModuleIdentifier(), quest.getQuestId());
			}
			else if (quest.getState() == Quest.QUEST_STATE_COMPLETED)
			{
				claimQuest(quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
			}
		}
	}
	
	/** Event handler which is called after the Google Play services quest UI has been closed */
	public void onQuestsUIClosed(int resultCode, Intent data)
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logString = new StringBuffer();
			logString.append("SocialGamingBackendGooglePlay(").append(mBackend.getModuleIdentifier()).append("): onActivityResult()\n");
			logString.append("    StatusCode: ").append(resultCode).append("\n");
			logString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logString.toString());
		}
		
		// The UI-closed event fires for every result code before the returned data is examined.
		SocialGamingManager.fireOnSocialGamingUIClosed(mBackend.getModuleIdentifier());
		
		// Only RESULT_OK reads the "quest" parcelable from the extras and casts it to QuestEntity.
		// The accepted and completed branches that follow mirror onQuestSelected.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle extras = data.getExtras();
			QuestEntity questEntity = (QuestEntity)(extras.getParcelable("quest"));
			
			if (questEntity.getState() == Quest.QUEST_STATE_ACCEPTED)
			{
				updateNativeQuest(questEntity);
				
				SocialGamingManager.fireOnQuestAccepted(mBackend.getModuleIdentifier(), questEntity.getQuestId());
			}
			else if (questEntity.getState() == Quest.QUEST_STATE_COMPLETED)
			{
				claimQuest(questEntity.getQuestId(), questEntity.getCurrentMilestone().getMilestoneId());
			}
		}
	}
	
	/** Send a quest event increment to the Google Play services */
	public void sendQuestEvent(String eventIdentifier, int incrementDelta)
	{
		// No result callback is attached, so no success or failure event is raised for the
		// increment.
		Games.Events.increment(mBackend.getApiClient(), eventIdentifier, incrementDelta);
	}
	
	/** Event handler for displaying quests */
	public void showQuests(String questIdentifier)
	{
		Intent questIntent = null;
		
		// A null or empty id opens the list of quests in all states; any other id opens that
		// single quest's screen.
		if (questIdentifier == null || questIdentifier.length() == 0)
		{
			questIntent = Games.Quests.getQuestsIntent(mBackend.getApiClient(), Quest.QUEST_STATE_ALL);
		}
		else
		{
			questIntent = Games.Quests.getQuestIntent(mBackend.getApiClient(), questIdentifier);
		}
		
		// The result returns to the activity under the backend's show-quests request code, which
		// is how it can be matched to this screen.
		FrameworkWrapper.getActivity().startActivityForResult(questIntent, mBackend.getShowQuestsRequestCode());
	}
}
