/*
 * Connects a native game layer to pluggable social gaming backends in both directions. Backends
 * are built by reflection from a class name and kept in a static map under a caller-chosen
 * identifier. Each command method looks that backend up on the calling thread and posts the call
 * to the activity's UI thread, doing nothing when the identifier is unknown. The fire methods go
 * the other way: they flatten results into string arrays, with an optional byte array, and pass
 * them to NativeMessageHandler with the handle stored by configure and a CallbackMethods ordinal
 * as the method number. So configure should run before any fire method, and create before any
 * command for that identifier.
 */
package com.hg.framework;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class SocialGamingManager 
{
    /**
     * requestImage turns an int into a constant through values()[n], and fireOnImageLoaded sends
     * ordinal(), so the constant order is the numeric contract: PLAYER_AVATAR is 0, QUEST_ICON 1
     * and QUEST_BANNER 2. Reordering or inserting constants changes which image type each number
     * means.
     */
    public enum ImageRequestType 
    {
        PLAYER_AVATAR, QUEST_ICON, QUEST_BANNER
    }
    
    /**
     * Only ordinal() of these constants is ever used, as the method number passed to
     * fireNativeCallback, so their position is the contract with the receiving side.
     * CALLBACK_FIRE_ON_LOGIN is 0 and CALLBACK_FIRE_ON_IMAGE_LOADED is 4; inserting a constant in
     * the middle shifts every number after it.
     */
    private static enum CallbackMethods
    {
        CALLBACK_FIRE_ON_LOGIN,
        CALLBACK_FIRE_ON_LOGIN_FAILED,
        CALLBACK_FIRE_ON_LOGOUT,
        CALLBACK_FIRE_ON_CREATE_PLAYER,
        CALLBACK_FIRE_ON_IMAGE_LOADED,
        CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED,
        CALLBACK_FIRE_ON_SCORE_SUBMITTED,
        CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE,
        CALLBACK_FIRE_ON_SCORES_RECEIVED,
        CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES,
        CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED,
        CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS,
        CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED,
        CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED,
        CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT,
        
        CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST,
        CALLBACK_FIRE_ON_ADD_NATIVE_REQUEST_RECIPIENT,
        CALLBACK_FIRE_ON_REQUEST_SENT,
        CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST,
        CALLBACK_FIRE_ON_REQUEST_ACCEPTED,
        CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST,
        CALLBACK_FIRE_ON_REQUEST_DISMISSED,
        CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST,
        CALLBACK_FIRE_ON_RECEIVED_REQUESTS,
        CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS,
        CALLBACK_FIRE_ON_REQUEST_RECEIVED,
        CALLBACK_FIRE_ON_REQUEST_REMOVED,
        CALLBACK_FIRE_ON_REQUESTS_SELECTED,
        
        CALLBACK_FIRE_ON_QUEST_ACCEPTED,
        CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST,
        CALLBACK_FIRE_ON_QUEST_CLAIMED,
        CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST,
        CALLBACK_FIRE_ON_QUEST_RECEIVED,
        CALLBACK_FIRE_ON_QUESTS_LOADED,
        CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS,
        CALLBACK_FIRE_ON_QUEST_COMPLETED
    };
    
    /**
     * Opaque handle passed unchanged as the first argument of every fire call; it stays 0 until
     * configure sets it.
     */
    private static int sCallbackObject = 0;
    /**
     * Keyed by the identifier given to create. Lookups happen on the thread that calls the static
     * method, while the posted runnables keep the backend reference they captured, so a later
     * change to the map does not affect work already queued.
     */
    private static HashMap<String, SocialGamingBackend> sBackends = new HashMap<String, SocialGamingBackend>();

    /**
     * Callbacks fired before this runs carry the handle 0.
     */
    public static void configure(int callbackObject) 
    {
        sCallbackObject = callbackObject;
    }

    /**
     * Returns true only when reflection produced an instance; on false the map is left as it was.
     * A second create with an identifier already in use replaces the stored backend, and this
     * method does not dispose the one it replaces.
     */
    public static boolean create(String identifier, String socialGamingBackend, HashMap<String, String> keys) 
    {
        boolean result = false;
        SocialGamingBackend backend = createBackend(identifier, socialGamingBackend, keys);
        
        if (backend != null) 
        {
            sBackends.put(identifier, backend);
            result = true;
        }
        
        return result;
    }

    /**
     * socialGamingBackend must be a fully qualified class name whose class has a public
     * constructor taking exactly (String, HashMap); getConstructor matches declared parameter
     * types, so a constructor taking Map is not found. Every failure, whether the class is
     * missing, the constructor is absent or throws, or the cast fails, is caught and printed, and
     * null is returned.
     */
    private static SocialGamingBackend createBackend(String identifier, String socialGamingBackend, HashMap<String,
            String> keys) 
    {
        SocialGamingBackend result = null;
        Class<?> backendClass;
        
        try
        {
            backendClass = Class.forName(socialGamingBackend);
            Constructor<?> constructor = backendClass.getConstructor(String.class, HashMap.class);
            result = (SocialGamingBackend) constructor.newInstance(identifier, keys);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sets the pattern for the command methods that follow: the backend is looked up now, the
     * arguments are copied into finals that the anonymous Runnable can capture, and the call runs
     * later on the UI thread. An unknown identifier is ignored without any callback.
     */
    public static void acceptQuest(String identifier, String questIdentifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aQuestIdentifier = questIdentifier;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.acceptQuest(aQuestIdentifier);
        		}
        	});
        }
    }

    public static void acceptRequest(String identifier, String requestIdentifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aRequestIdentifier = requestIdentifier;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.acceptRequest(aRequestIdentifier);
        		}
        	});
        }
    }

    /**
     * Both the quest and milestone identifiers are passed through unchanged; neither is checked
     * here.
     */
    public static void claimQuest(String identifier, String questIdentifier, String milestoneIdentifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aQuestIdentifier = questIdentifier;
    	final String aMilestoneIdentifier = milestoneIdentifier;
        if (backend != null)
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.claimQuest(aQuestIdentifier, aMilestoneIdentifier);
        		}
        	});
        }
    }

    public static void dismissRequest(String identifier, String requestIdentifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aRequestIdentifier = requestIdentifier;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.dismissRequest(aRequestIdentifier);
        		}
        	});
        }
    }

    /**
     * The entry is removed from the map at once on the calling thread, so commands issued for this
     * identifier after this returns are ignored, even before backend.dispose() has run on the UI
     * thread. Runnables posted earlier still hold their own reference to the backend.
     */
    public static void dispose(String identifier) 
    {
    	final SocialGamingBackend backend = sBackends.remove(identifier);
    	if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.dispose();
        		}
        	});
        }
    }

    /**
     * The fire methods run on whichever thread calls them and, unlike the command methods, do not
     * switch to the UI thread. Here the one string slot holds the achievement identifier.
     */
    public static void fireOnAchievementSubmitted(String identifier, String achievementIdentifier) 
    {
        String[] paramStrings = { achievementIdentifier };
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED.ordinal(), identifier, paramStrings);
    }

    public static void fireOnAchievementUnlocked(String identifier, String achievementIdentifier) 
    {
        String[] paramStrings = { achievementIdentifier };
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED.ordinal(), identifier, paramStrings);
    }

    /**
     * Each achievement takes three consecutive slots: identifier, progress and an unlocked flag of
     * "1" or "0". For two achievements the array has 6 slots and the second one starts at index 3.
     * An empty list sends an empty array rather than null.
     */
    public static void fireOnAchievementsReceived(String identifier, ArrayList<SocialGamingAchievement> achievements) 
    {
        String[] paramStrings = new String[achievements.size() * 3];

        int count = achievements.size();
        for (int i = 0; i < count; i++) 
        {
            SocialGamingAchievement achievement = achievements.get(i);
            paramStrings[i * 3 + 0] = achievement.achievementIdentifier;
            paramStrings[i * 3 + 1] = String.valueOf(achievement.currentProgress);
            paramStrings[i * 3 + 2] = String.valueOf(achievement.isUnlocked ? 1 : 0);
        }

        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED.ordinal(), identifier, paramStrings);
    }

	public static void fireOnAddNativeRequestRecipient(String identifier, String requestIdentifier, String recipientIdentifier,
			SocialGamingRequest.RecipientStatus recipientStatus, boolean consumed) 
	{
		// Recipient status is sent as its RecipientStatus ordinal and consumed as "1" or "0", so
		// the constant order of that enum is part of this callback too.
		String[] paramStrings = new String[4];

		paramStrings[0] = requestIdentifier;
		paramStrings[1] = recipientIdentifier;
		paramStrings[2] = String.valueOf(recipientStatus.ordinal());
		paramStrings[3] = consumed ? "1" : "0";

		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_ADD_NATIVE_REQUEST_RECIPIENT.ordinal(), identifier, paramStrings);
	}

	/**
	 * fireNativeCallback is called with the extra byte array argument here, so the request payload
	 * travels beside the string slots rather than inside them.
	 */
	public static void fireOnCreateNativeRequest(String identifier, String requestIdentifier, String senderIdentifier,
			SocialGamingRequest.RequestType requestType, byte[] requestData) 
	{
		// The byte array is forwarded as its own argument; only the identifier, the sender and the
		// RequestType ordinal go into the string slots.
		String[] paramStrings = new String[3];

		paramStrings[0] = requestIdentifier;
		paramStrings[1] = senderIdentifier;
		paramStrings[2] = String.valueOf(requestType.ordinal());

		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST.ordinal(), identifier, paramStrings, requestData);
	}

	/**
	 * Three slots in fixed order: friendly identifier, name and HTTP URL.
	 */
	public static void fireOnCreatePlayer(String identifier, String friendlyIdentifier,	String friendlyName, String friendlyHttpUrl)
	{
	    String[] arg = new String[3];
	    arg[0] = friendlyIdentifier;
	    arg[1] = friendlyName;
	    arg[2] = friendlyHttpUrl;
	    NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_CREATE_PLAYER.ordinal(), identifier, arg);
	}

    /**
     * The one slot carries the quest identifier whose acceptance failed.
     */
    public static void fireOnFailedToAcceptQuest(String identifier, String questIdentifier)
    {
        String[] arg = new String[1];
        arg[0] = questIdentifier;
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST.ordinal(), identifier, arg);
    }

    public static void fireOnFailedToAcceptRequest(String identifier, String requestIdentifier)
    {
    	String[] paramStrings = { requestIdentifier };
    	NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST.ordinal(), identifier, paramStrings);
    }

    /**
     * Two slots: quest identifier first, milestone identifier second.
     */
    public static void fireOnFailedToClaimQuest(String identifier, String questIdentifier,
            String milestoneIdentifier)
    {
        String[] arg = new String[2];
        arg[0] = questIdentifier;
        arg[1] = milestoneIdentifier;
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST.ordinal(), identifier, arg);
    }

    public static void fireOnFailedToDismissRequest(String identifier, String requestIdentifier)
    {
        String[] arg = new String[1];
        arg[0] = requestIdentifier;
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST.ordinal(), identifier, arg);
    }

    /**
     * Passes null instead of an array because this callback has no payload; compare
     * fireOnLoginFailed, which uses the overload without a parameter array.
     */
    public static void fireOnFailedToLoadQuests(String identifier)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS.ordinal(), identifier, null);
    }

    public static void fireOnFailedToReceiveAchievements(String identifier) 
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS.ordinal(), identifier, null);
    }

    /**
     * The one slot is the direction flag, "1" for incoming and "0" otherwise, the same encoding
     * used at slot 0 of fireOnReceivedRequests.
     */
    public static void fireOnFailedToReceiveRequests(String identifier, boolean isIncoming)
    {
        String[] arg = new String[1];
        arg[0] = isIncoming ? "1" : "0";
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS.ordinal(), identifier, arg);
    }

    public static void fireOnFailedToReceiveScores(String identifier, String leaderboardIdentifier) 
    {
        String[] paramStrings = { leaderboardIdentifier };
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES.ordinal(), identifier, paramStrings);
    }

    /**
     * The one slot is "1" when the send was cancelled and "0" for any other failure reported here.
     */
    public static void fireOnFailedToSendRequest(String identifier, boolean cancelled) 
    {
        String[] paramStrings = { cancelled ? "1" : "0" };
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST.ordinal(), identifier, paramStrings);
    }

    public static void fireOnFailedToSubmitAchievement(String identifier, String achievementIdentifier) 
    {
        String[] paramStrings = { achievementIdentifier };
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT.ordinal(), identifier, paramStrings);
    }

    /**
     * The score goes out as the decimal text of the long, so 1234567890123 becomes "1234567890123"
     * and a negative value keeps its minus sign.
     */
    public static void fireOnFailedToSubmitScore(String identifier, String leaderboardIdentifier, long score)
    {
        String[] paramStrings = new String[2];
        paramStrings[0] = leaderboardIdentifier;
        paramStrings[1] = String.valueOf(score);
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE.ordinal(), identifier, paramStrings);
    }

	/**
	 * Four string slots: object identifier, request type ordinal, width and height as decimal
	 * text. The pixel data goes in the separate byte array argument. The ordinal matches the
	 * number that requestImage decoded, because both use ImageRequestType's order.
	 */
	public static void fireOnImageLoaded(String identifier, String objectIdentifier, ImageRequestType requestType, int width, int height, byte[] imageData) 
	{
		String[] paramStrings = new String[4];

		paramStrings[0] = objectIdentifier;
		paramStrings[1] = String.valueOf(requestType.ordinal());
		paramStrings[2] = String.valueOf(width);
		paramStrings[3] = String.valueOf(height);

		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackMethods.CALLBACK_FIRE_ON_IMAGE_LOADED.ordinal(),
				identifier, paramStrings, imageData);
	}

	public static void fireOnLogin(String identifier, String friendlyIdentifier)
	{
	    String[] arg = new String[1];
	    arg[0] = friendlyIdentifier;
	    NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_LOGIN.ordinal(), identifier, arg);
	}

    /**
     * Uses the fireNativeCallback overload without a parameter array, as fireOnLogout below does.
     */
    public static void fireOnLoginFailed(String identifier)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_LOGIN_FAILED.ordinal(), identifier);
    }

    public static void fireOnLogout(String identifier)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_LOGOUT.ordinal(), identifier);
    }

    /**
     * The one slot carries the accepted quest's identifier.
     */
    public static void fireOnQuestAccepted(String identifier, String questIdentifier) 
    {
        String[] arg = new String[1];
        arg[0] = questIdentifier;
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_QUEST_ACCEPTED.ordinal(), identifier, arg);
    }

    public static void fireOnQuestClaimed(String identifier, String questIdentifier) 
    {
        String[] arg = new String[1];
        arg[0] = questIdentifier;
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_QUEST_CLAIMED.ordinal(), identifier, arg);
    }

    /**
     * Two slots: quest identifier then milestone identifier, the same order as
     * fireOnFailedToClaimQuest.
     */
    public static void fireOnQuestCompleted(String identifier, String questIdentifier, String milestoneIdentifier) 
    {
        String[] paramStrings = { questIdentifier, milestoneIdentifier };
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_QUEST_COMPLETED.ordinal(), identifier, paramStrings);
    }

    /**
     * Eleven string slots in fixed order: four identifiers and texts, the two progress values, the
     * icon and banner URLs, start and end times, and state. Numbers become decimal text. The
     * reward bytes travel in the separate byte array argument, so changing the slot order or count
     * changes how every slot is read.
     */
    public static void fireOnQuestReceived(String identifier, String questIdentifier, String questName, String questDescription, String milestoneIdentifier,
            long currentProgress, long targetProgress, String questIconUrl, String questBannerUrl, long startTime, long endTime, int state, byte[] rewardData) 
    {
        String[] paramStrings = new String[11];

        paramStrings[0] = questIdentifier;
        paramStrings[1] = questName;
        paramStrings[2] = questDescription;
        paramStrings[3] = milestoneIdentifier;
        paramStrings[4] = String.valueOf(currentProgress);
        paramStrings[5] = String.valueOf(targetProgress);
        paramStrings[6] = questIconUrl;
        paramStrings[7] = questBannerUrl;
        paramStrings[8] = String.valueOf(startTime);
        paramStrings[9] = String.valueOf(endTime);
        paramStrings[10] = String.valueOf(state);

        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_QUEST_RECEIVED.ordinal(), identifier, paramStrings, rewardData);
    }

    public static void fireOnQuestsLoaded(String identifier) 
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_QUESTS_LOADED.ordinal(), identifier, null);
    }

    /**
     * Slot 0 is the direction flag and each request's identifier follows it, so three requests
     * give four slots with the last identifier at index 3. An empty list still sends the one-slot
     * array holding only the flag.
     */
    public static void fireOnReceivedRequests(String identifier, boolean isIncoming, ArrayList<SocialGamingRequest> requests) 
    {
        String[] paramStrings = new String[requests.size() + 1];
        paramStrings[0] = isIncoming ? "1" : "0";

        SocialGamingRequest request;
        int i, count = requests.size();
        for (i = 0; i < count; i++) 
        {
            request = requests.get(i);
            // createNativeRequest runs for each request in list order before its identifier is
            // read, and all of them run before the summary callback is fired.
            request.createNativeRequest();
            paramStrings[i + 1] = request.getRequestIdentifier();
        }

        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_RECEIVED_REQUESTS.ordinal(), identifier, paramStrings);
    }

    public static void fireOnRequestAccepted(String identifier, String requestIdentifier) 
    {
    	String[] paramStrings = { requestIdentifier };
    	NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_ACCEPTED.ordinal(), identifier, paramStrings);
    }

    public static void fireOnRequestDismissed(String identifier, String requestIdentifier) 
    {
    	String[] paramStrings = { requestIdentifier };
    	NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_DISMISSED.ordinal(), identifier, paramStrings);
    }

    /**
     * As in the list variants, createNativeRequest runs before the identifier is read and before
     * the callback is fired.
     */
    public static void fireOnRequestReceived(String identifier, SocialGamingRequest request) 
    {
        request.createNativeRequest();
        String[] paramStrings = { request.getRequestIdentifier() };
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_RECEIVED.ordinal(), identifier, paramStrings);
    }

    public static void fireOnRequestRemoved(String identifier, String requestIdentifier) 
    {
        String[] paramStrings = { requestIdentifier };
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_REMOVED.ordinal(), identifier, paramStrings);
    }

    public static void fireOnRequestSent(String identifier) 
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_SENT.ordinal(), identifier, null);
    }

    /**
     * Same layout as fireOnReceivedRequests, flag first and then one identifier per request,
     * though here the flag is the last parameter in the signature.
     */
    public static void fireOnRequestsSelected(String identifier, ArrayList<SocialGamingRequest> requests, boolean incoming)
    {
        String[] paramStrings = new String[requests.size() + 1];
        paramStrings[0] = incoming ? "1" : "0";

        SocialGamingRequest request;
        int i, count = requests.size();
        for (i = 0; i < count; i++)
        {
            request = requests.get(i);
            request.createNativeRequest();
            paramStrings[i + 1] = request.getRequestIdentifier();
        }

        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUESTS_SELECTED.ordinal(), identifier, paramStrings);
    }


    public static void fireOnScoreSubmitted(String identifier, String leaderboardIdentifier, long score)
    {
        String[] paramStrings = new String[2];
        paramStrings[0] = leaderboardIdentifier;
        paramStrings[1] = String.valueOf(score);
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_SCORE_SUBMITTED.ordinal(), identifier, paramStrings);
    }

    /**
     * Slot 0 is the leaderboard identifier, followed by a pair of slots per score: player
     * identifier at 2i+1 and score text at 2i+2. Two scores give five slots, with the second
     * player at index 3 and that player's score at index 4. An empty list sends only the
     * leaderboard slot.
     */
    public static void fireOnScoresReceived(String identifier, String leaderboardIdentifier, ArrayList<SocialGamingScore> scores) 
    {
        String[] paramStrings = new String[scores.size() * 2 + 1];
        paramStrings[0] = leaderboardIdentifier;

        SocialGamingScore score;

        int i, count = scores.size();
        for (i = 0; i < count; i++) 
        {
            score = scores.get(i);
            paramStrings[i * 2 + 1 + 0] = score.playerIdentifier;
            paramStrings[i * 2 + 1 + 1] = String.valueOf(score.score);
        }

        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_SCORES_RECEIVED.ordinal(), identifier, paramStrings);
    }

    public static void fireOnSocialGamingUIClosed(String identifier) 
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED.ordinal(), identifier, null);
    }

    /**
     * The direction flag is copied into a final so that the Runnable can forward it.
     */
    public static void getRequests(String identifier, boolean incoming) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final boolean aIncoming = incoming;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.getRequests(aIncoming);
        		}
        	});
        }
    }

    /**
     * Like every command here, this does nothing when create has not registered the identifier; no
     * failure callback is fired.
     */
    public static void init(String identifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.init();
        		}
        	});
        }
    }

    public static void loadQuests(String identifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.loadQuests();
        		}
        	});
        }
    }

    public static void login(String identifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
        if (backend != null)
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.login();
        		}
        	});
        }
    }

    public static void logout(String identifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.logout();
        		}
        	});
        }
    }

    public static void requestAchievements(String identifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.requestAchievements();
        		}
        	});
        }
    }

    /**
     * The int is turned into an ImageRequestType inside run(), so an out-of-range number throws
     * ArrayIndexOutOfBoundsException later on the UI thread, not in the caller. For example, 1
     * selects QUEST_ICON.
     */
    public static void requestImage(String identifier, String objectIdentifier, int requestType, String pictureUrl) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aObjectIdentifier = objectIdentifier;
    	final int aRequestType = requestType;
    	final String aPictureUrl = pictureUrl;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.requestImage(aObjectIdentifier, ImageRequestType.values()[aRequestType], aPictureUrl);
        		}
        	});
        }
    }

    /**
     * Context and Timescope are decoded by position inside run(), so the ints must follow those
     * enums' constant order, and a bad index fails on the UI thread rather than here.
     */
    public static void requestScores(String identifier, String leaderboardIdentifier, int scoreContext, int scoreTimespan, boolean includeLocalPlayer) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aLeaderboardIdentifier = leaderboardIdentifier;
    	final int aScoreContext = scoreContext;
    	final int aScoreTimespan = scoreTimespan;
    	final boolean aIncludeLocalPlayer = includeLocalPlayer;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.requestScores(aLeaderboardIdentifier, SocialGamingScore.Context.values()[aScoreContext],
        					SocialGamingScore.Timescope.values()[aScoreTimespan], aIncludeLocalPlayer);
        		}
        	});
        }
    }

    /**
     * Java picks this overload only when the argument's static type is float; int arguments go to
     * the overload below.
     */
    public static void sendQuestEvent(String identifier, String questIdentifier, float value) 
    {
        // Ignored; only integer increments are forwarded to the backend.
    }

    /**
     * The quest identifier and the int increment are forwarded unchanged.
     */
    public static void sendQuestEvent(String identifier, String questIdentifier, int value) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aQuestIdentifier = questIdentifier;
    	final int aValue = value;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.sendQuestEvent(aQuestIdentifier, aValue);
        		}
        	});
        }
    }

    /**
     * The request type is decoded by RequestType's constant order inside run(). Both byte arrays
     * are captured by reference, so if the caller changes them before the UI thread runs the task,
     * the backend sees the changed contents.
     */
    public static void sendRequest(String identifier, int requestType, byte[] requestData, byte[] picture, String message) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final int aRequestType = requestType;
    	final byte[] aRequestData = requestData;
    	final byte[] aPicture = picture;
    	final String aMessage = message;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.sendRequest(SocialGamingRequest.RequestType.values()[aRequestType], aRequestData, aPicture, aMessage);
        		}
        	});
        }
    }

    /**
     * The long score is passed to the backend unchanged; it is only turned into text on the way
     * back, in the fire methods.
     */
    public static void sendScore(String identifier, String leaderboardIdentifier, long score) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aLeaderboardIdentifier = leaderboardIdentifier;
    	final long aScore = score;
        if (backend != null)
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.sendScore(aLeaderboardIdentifier, aScore);
        		}
    		});
        }
    }

    /**
     * The step counts and forceSend flag are passed through as given; nothing here checks that
     * currentSteps lies within totalSteps.
     */
    public static void setAchievementProgress(String identifier, String achievementIdentifier, int currentSteps, int totalSteps, boolean forceSend) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aAchievementIdentifier = achievementIdentifier;
    	final int aCurrentSteps = currentSteps;
    	final int aTotalSteps = totalSteps;
    	final boolean aForceSend = forceSend;
        if (backend != null)
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.setAchievementProgress(aAchievementIdentifier, aCurrentSteps, aTotalSteps, aForceSend);
        		}
        	});
        }
    }

    /**
     * The achievements UI is opened on the UI thread by the backend.
     */
    public static void showAchievements(String identifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.showAchievements();
        		}
        	});
        }
    }

    /**
     * Context and Timescope are decoded by position inside run(), the same way requestScores
     * decodes them.
     */
    public static void showLeaderboard(String identifier, String leaderboardIdentifier, int scoreContext, int scoreTimespan) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aLeaderboardIdentifier = leaderboardIdentifier;
    	final int aScoreContext = scoreContext;
    	final int aScoreTimespan = scoreTimespan;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.showLeaderboard(aLeaderboardIdentifier, SocialGamingScore.Context.values()[aScoreContext],
        					SocialGamingScore.Timescope.values()[aScoreTimespan]);
        		}
        	});
        }
    }

    /**
     * The quest identifier is forwarded as given to the backend.
     */
    public static void showQuests(String identifier, String questIdentifier) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aQuestIdentifier = questIdentifier;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.showQuests(aQuestIdentifier);
        		}
        	});
        }
    }

    /**
     * No arguments are copied here; only the backend reference is captured.
     */
    public static void showRequests(String identifier)
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.showRequests();
        		}
        	});
        }
    }

    /**
     * The forceSend flag is copied into a final and forwarded unchanged along with the achievement
     * identifier.
     */
    public static void unlockAchievement(String identifier, String achievementIdentifier, boolean forceSend) 
    {
    	final SocialGamingBackend backend = sBackends.get(identifier);
    	final String aAchievementIdentifier = achievementIdentifier;
    	final boolean aForceSend = forceSend;
        if (backend != null) 
        {
        	FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        	{
        		public void run()
        		{
        			backend.unlockAchievement(aAchievementIdentifier, aForceSend);
        		}
        	});
        }
    }
}
