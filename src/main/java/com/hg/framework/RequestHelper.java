package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.request.Requests.LoadRequestsResult;
import com.google.android.gms.games.request.Requests.UpdateRequestsResult;

import java.util.ArrayList;

/**
 * Bridges Google Play Games gift and wish requests to SocialGamingManager events, each tagged with
 * the backend's module identifier.
 */
public class RequestHelper
{
	/** The platform specific backend helper */
	private SocialGamingBackendGooglePlay mBackend = null;
	
	/** Activates the debug logs */
	private boolean mEnableDebugLogs = false;
	
	/** Creates a new RequestHelper */
	public RequestHelper(SocialGamingBackendGooglePlay backend, boolean debugLogs)
	{
		mBackend = backend;
		mEnableDebugLogs = debugLogs;
	}
	
	/** Helper function which creates a native SocialGamingRequest from a passed GameRequest object */
	private SocialGamingRequest createRequest(GameRequest request)
	{
		// Builds the native request and registers the sender and every recipient as native
		// players. Each recipient's status and consumed flag are read by player id.
		SocialGamingRequest result = new SocialGamingRequest(mBackend.getModuleIdentifier(),
															 request.getRequestId(),
															 request.getSender().getPlayerId(),
															 mapRequestType(request.getType()),
															 request.getData());
		
		mBackend.createNativePlayer(request.getSender());
		
		for (Player recipient : request.getRecipients())
		{
			String playerIdentifier = recipient.getPlayerId();
			
			mBackend.createNativePlayer(recipient);
			
			result.addRecipient(playerIdentifier,
								mapRecipientStatus(request.getRecipientStatus(playerIdentifier)),
								request.isConsumed(playerIdentifier));
		}
		
		return result;
	}
	
	/** Helper function which maps the internal Google Play recipient status to the native ones */
	private SocialGamingRequest.RecipientStatus mapRecipientStatus(int status)
	{
		switch (status)
		{
			case GameRequest.RECIPIENT_STATUS_ACCEPTED:
				return SocialGamingRequest.RecipientStatus.RECIPIENT_STATUS_ACCEPTED;
				
			case GameRequest.RECIPIENT_STATUS_PENDING:
				return SocialGamingRequest.RecipientStatus.RECIPIENT_STATUS_PENDING;
		}
		
		// Only accepted and pending are mapped. Any other status throws, which aborts
		// createRequest and the loop that called it.
		throw new IllegalArgumentException("Invalid recipient status specified: " + status);
	}
	
	/** Helper function which maps the internal Google Play request type to the native ones */
	private SocialGamingRequest.RequestType mapRequestType(int type)
	{
		switch (type)
		{
			case GameRequest.TYPE_GIFT:
				return SocialGamingRequest.RequestType.GIFT;
				
			case GameRequest.TYPE_WISH:
				return SocialGamingRequest.RequestType.WISH;
		}
		
		// Only gifts and wishes are mapped; any other type throws out of createRequest.
		throw new IllegalArgumentException("Invalid request type specified: " + type);
	}
	
	/** Accept requests sent to the current user (can contain multiple requests) */
	public void acceptRequest(final String requestIdentifier)
	{
		// trim() makes a whitespace-only identifier fail too, without contacting the API.
		if (requestIdentifier == null || requestIdentifier.trim().length() == 0)
		{
			SocialGamingManager.fireOnFailedToAcceptRequest(mBackend.getModuleIdentifier(), requestIdentifier);
		}
		else
		{
			PendingResult<UpdateRequestsResult> acceptRequestsResult = Games.Requests.acceptRequest(mBackend.getApiClient(), requestIdentifier);
			acceptRequestsResult.setResultCallback(new ResultCallback<UpdateRequestsResult>()
			{
				@Override
				public void onResult(UpdateRequestsResult result)
				{
					// One event fires per identifier in the result, and each reports the
					// identifier the caller passed, not requestId. A result with no identifiers
					// (the call failed as a whole, e.g. without network) fires one failure. An
					// outcome of 0 counts as accepted, any other as failed.
					if (result.getRequestIds().isEmpty())
					{
						SocialGamingManager.fireOnFailedToAcceptRequest(mBackend.getModuleIdentifier(), requestIdentifier);
					}
					for (String requestId : result.getRequestIds())
					{
						if (result.getRequestOutcome(requestId) == Requests.REQUEST_UPDATE_OUTCOME_SUCCESS)
						{
							SocialGamingManager.fireOnRequestAccepted(mBackend.getModuleIdentifier(), requestIdentifier);
						}
						else
						{
							SocialGamingManager.fireOnFailedToAcceptRequest(mBackend.getModuleIdentifier(), requestIdentifier);
						}
					}
				}
			});
		}
	}
	
	/** Dismiss a request */
	public void dismissRequest(final String requestIdentifier)
	{
		if (requestIdentifier == null || requestIdentifier.trim().length() == 0)
		{
			SocialGamingManager.fireOnFailedToDismissRequest(mBackend.getModuleIdentifier(), requestIdentifier);
		}
		else
		{
			PendingResult<UpdateRequestsResult> dismissRequestsResult = Games.Requests.dismissRequest(mBackend.getApiClient(), requestIdentifier);
			dismissRequestsResult.setResultCallback(new ResultCallback<UpdateRequestsResult>()
			{
				@Override
				public void onResult(UpdateRequestsResult result)
				{
					// Same rule as for accepting: one event per returned identifier, each carrying
					// the caller's identifier, and one failure when the result is empty.
					if (result.getRequestIds().isEmpty())
					{
						SocialGamingManager.fireOnFailedToDismissRequest(mBackend.getModuleIdentifier(), requestIdentifier);
					}
					for (String requestId : result.getRequestIds())
					{
						if (result.getRequestOutcome(requestId) == Requests.REQUEST_UPDATE_OUTCOME_SUCCESS)
						{
							SocialGamingManager.fireOnRequestDismissed(mBackend.getModuleIdentifier(), requestIdentifier);
						}
						else
						{
							SocialGamingManager.fireOnFailedToDismissRequest(mBackend.getModuleIdentifier(), requestIdentifier);
						}
					}
				}
			});
		}
	}
	
	/** Load the requests of the current player's inbox or outbox */
	public void getRequests(final boolean queryInbox)
	{
		// 0 queries the inbox, 1 the outbox
		int requestDirection = Requests.REQUEST_DIRECTION_INBOUND;
		
		if (!queryInbox)
		{
			requestDirection = Requests.REQUEST_DIRECTION_OUTBOUND;
		}
		
		PendingResult<LoadRequestsResult> loadRequestResult = Games.Requests.loadRequests(mBackend.getApiClient(),
																						  requestDirection,
																						  65535,
																						  1);
		loadRequestResult.setResultCallback(new ResultCallback<LoadRequestsResult>()
		{
			@Override
			public void onResult(LoadRequestsResult result)
			{
				// Always allocated here, but only written to when debug logging is on.
				StringBuffer logString = new StringBuffer();
				if (mEnableDebugLogs)
				{
					logString.append("SocialGamingBackendGooglePlay(): onRequestsLoaded()\n");
					logString.append("    StatusCode: ").append(result.getStatus().getStatusCode()).append("\n");
					logString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				}
				
				// On failure the log is written at once; on success it is written after all
				// requests are converted.
				if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK)
				{
					SocialGamingManager.fireOnFailedToReceiveRequests(mBackend.getModuleIdentifier(), queryInbox);
					
					if (mEnableDebugLogs)
					{
						FrameworkWrapper.logDebug(logString.toString());
					}
				}
				else
				{
					ArrayList<SocialGamingRequest> requestResult = new ArrayList<SocialGamingRequest>();
					
					// Two passes, gifts first and then wishes, so the result list holds all gifts
					// before any wish.
					for (int i = 0; i < 2; i++)
					{
						GameRequestBuffer requestBuffer = null;
						if (i == 0)
						{
							// Get the requests of type gift
							requestBuffer = result.getRequests(GameRequest.TYPE_GIFT);
						}
						else
						{
							// Get the requests of type "wish"
							requestBuffer = result.getRequests(GameRequest.TYPE_WISH);
						}
						
						// A type with no buffer is skipped.
						if (requestBuffer != null)
						{
							int requestCount = requestBuffer.getCount();
							if (mEnableDebugLogs)
							{
								logString.append("\n    RequestCount (").append(i == 0 ? "Gifts): " : "Wishes): ").append(requestCount);
							}
							
							for (int n = 0; n < requestCount; n++)
							{
								GameRequest request = requestBuffer.get(n);
								if (mEnableDebugLogs)
								{
									logString.append("\n    Request: ").append(request.getRequestId());
									logString.append("\n      Type: ").append(request.getType() == GameRequest.TYPE_GIFT ? "Gift" : "Wish");
									logString.append("\n      Sender: ").append(request.getSender().getDisplayName()).append("(").append(request.getSender().getPlayerId()).append(")");
									logString.append("\n      Data Size: ").append(request.getData() == null ? "0" : request.getData().length);
									// With logging on, every request needs at least one recipient,
									// because the consumed flag is read for the first one.
									logString.append("\n      Consumed: ").append(request.isConsumed(request.getRecipients().get(0).getPlayerId()));
								}
								
								requestResult.add(createRequest(request));
							}
							
							// The buffer is closed only after all of its requests are converted
							// into native objects.
							requestBuffer.close();
						}
					}
					
					if (mEnableDebugLogs)
					{
						FrameworkWrapper.logDebug(logString.toString());
					}
					
					SocialGamingManager.fireOnReceivedRequests(mBackend.getModuleIdentifier(),
															   queryInbox,
															   requestResult);
				}
			}
		});
	}
	
	/** Event handler which is called after the request inbox UI of the Google Play services has been closed */
	public void onRequestInboxClosed(int resultCode, Intent data)
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logString = new StringBuffer();
			logString.append("SocialGamingBackendGooglePlay(): onRequestInboxClosed()\n");
			logString.append("    StatusCode: ").append(resultCode).append("\n");
			logString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logString.toString());
		}
		
		// The UI-closed event fires for every result code, before any selection handling.
		SocialGamingManager.fireOnSocialGamingUIClosed(mBackend.getModuleIdentifier());
		
		// Selections from the inbox are forwarded with giftOnly false; a null intent is skipped.
		if (resultCode == Activity.RESULT_OK && data != null)
		{
			ArrayList<GameRequest> gameRequests = Games.Requests.getGameRequestsFromInboxResponse(data);
			onRequestsSelected(gameRequests, false);
		}
	}
	
	/** Event handler which is called when the Google Play services sends a request received events */
	public void onRequestReceived(GameRequest request)
	{
		// createRequest may throw for an unknown type or recipient status, in which case no event
		// fires.
		SocialGamingManager.fireOnRequestReceived(mBackend.getModuleIdentifier(),
												  createRequest(request));
	}
	
	/** Event handler which is called when the Google Play services sends a request removed events */
	public void onRequestRemoved(String requestId)
	{
		SocialGamingManager.fireOnRequestRemoved(mBackend.getModuleIdentifier(),
												 requestId);
	}
	
	/** Event handler for selected requests */
	public void onRequestsSelected(ArrayList<GameRequest> requests, boolean giftOnly)
	{
		// Null unless debug logging is on; each use checks the same flag.
		StringBuffer logString = null;
		
		if (mEnableDebugLogs)
		{
			logString = new StringBuffer();
			logString.append("SocialGamingBackendGooglePlay(): onRequestsSelected()\n");
			logString.append("    Request Count: ").append(requests == null ? 0 : requests.size()).append("\n");
			logString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
		}
		
		// A null or empty list fires no event; only the log is written.
		if (requests != null && requests.size() > 0)
		{
			ArrayList<SocialGamingRequest> nativeRequests = new ArrayList<SocialGamingRequest>();
			
			for (GameRequest request : requests)
			{
				if (mEnableDebugLogs)
				{
					logString.append("\n    Request: ").append(request.getRequestId());
					logString.append("\n      Type: ").append(request.getType() == GameRequest.TYPE_GIFT ? "Gift" : "Wish");
					logString.append("\n      Sender: ").append(request.getSender().getDisplayName()).append("(").append(request.getSender().getPlayerId()).append(")");
					logString.append("\n      Data Size: ").append(request.getData() == null ? "0" : request.getData().length);
					logString.append("\n      Consumed: ").append(request.isConsumed(request.getRecipients().get(0).getPlayerId()));
				}
				
				nativeRequests.add(createRequest(request));
			}
			
			SocialGamingManager.fireOnRequestsSelected(mBackend.getModuleIdentifier(),
													   nativeRequests,
													   giftOnly);
		}
		
		if (mEnableDebugLogs)
		{
			FrameworkWrapper.logDebug(logString.toString());
		}
	}
	
	/** Event handler which is called after the send request UI of the Google Play services has been closed */
	public void onSendRequestUIClosed(int resultCode, Intent data)
	{
		if (mEnableDebugLogs)
		{
			StringBuffer logString = new StringBuffer();
			logString.append("SocialGamingBackendGooglePlay(): onSendRequestUIClosed()\n");
			logString.append("    StatusCode: ").append(resultCode).append("\n");
			logString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logString.toString());
		}
		
		SocialGamingManager.fireOnSocialGamingUIClosed(mBackend.getModuleIdentifier());
		
		// Only RESULT_OK counts as sent. Every other code, such as a cancel, a failed send (10007),
		// a network failure or a required reconnect, is a failure; the flag is true only for a cancel.
		if (resultCode != Activity.RESULT_OK)
		{
			SocialGamingManager.fireOnFailedToSendRequest(mBackend.getModuleIdentifier(), resultCode == Activity.RESULT_CANCELED);
		}
		else
		{
			SocialGamingManager.fireOnRequestSent(mBackend.getModuleIdentifier());
		}
	}
	
	/** Send a request to other players of the game */
	public void sendRequest(SocialGamingRequest.RequestType type, byte[] requestData, byte[] iconData, String requestDescription)
	{
		// GIFT becomes 1; every other value, including null, becomes 2.
		int requestType = GameRequest.TYPE_WISH;
		if (type == SocialGamingRequest.RequestType.GIFT)
		{
			requestType = GameRequest.TYPE_GIFT;
		}
		
		// Ensure the payload is not null
		if (requestData == null)
		{
			// An empty payload is sent instead of null, and it passes the size check below.
			requestData = new byte[0];
		}
		
		// Load the notification icon
		Bitmap notificationIcon = null;
		if (iconData != null)
		{
			notificationIcon = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
			// A decode failure is only logged; the app icon below takes its place.
			if (notificationIcon == null)
			{
				FrameworkWrapper.logError("SocialGamingBackendGooglePlay: Failed to decode Icon Data: " + iconData.length);
			}
		}
		
		// Activity used to display the send request UI; falls back to the app icon if no icon could be decoded
		Activity activity = FrameworkWrapper.getActivity();
		if (notificationIcon == null)
		{
			// getIdentifier returns 0 when no drawable named "icon" exists in the package.
			int resId = activity.getResources().getIdentifier("icon", "drawable", activity.getPackageName());
			notificationIcon = BitmapFactory.decodeResource(activity.getResources(), resId);
		}
		
		// The size check runs after the icon is prepared. An oversized payload fails with false,
		// meaning not a cancel, and no UI opens.
		if (requestData.length > Games.Requests.getMaxPayloadSize(mBackend.getApiClient()))
		{
			SocialGamingManager.fireOnFailedToSendRequest(mBackend.getModuleIdentifier(), false);
		}
		else
		{
			Intent sendRequestIntent = Games.Requests.getSendIntent(mBackend.getApiClient(),
																	requestType,
																	requestData,
																	-1,
																	notificationIcon,
																	requestDescription);
			
			// The request code lets the activity result be matched to the send screen.
			activity.startActivityForResult(sendRequestIntent, mBackend.getSendRequestRequestCode());
		}
	}
	
	/** Event handler for displaying the request inbox */
	public void showRequests()
	{
		// The inbox result comes back under the inbox request code.
		Intent requestInboxIntent = Games.Requests.getInboxIntent(mBackend.getApiClient());
		FrameworkWrapper.getActivity().startActivityForResult(requestInboxIntent, mBackend.getShowRequestInboxRequestCode());
	}
}
