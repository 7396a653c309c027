/*
 * Bridges Google Play Games gift and wish requests to the native game layer through
 * SocialGamingManager events. Sending and the inbox go through Play Games activities, whose
 * results are unpacked by onSendRequestUIClosed and onRequestInboxClosed. Loading, accepting and
 * dismissing run as asynchronous API calls with result callbacks. Every GameRequest that reaches
 * the native side is converted by createRequest, which also registers the sender and first
 * recipient as native players. Request types cross the boundary as 1 for gift and 2 for wish.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.Requests;
import com.hg.android.cocos2dx.Application;

import java.util.ArrayList;
import java.util.Set;

public class RequestHelper
{
    /**
     * Owning backend; it supplies the API client, module identifier and request codes, and creates
     * the native players.
     */
    private SocialGamingBackendGooglePlay   mBackend;
    
    public RequestHelper(SocialGamingBackendGooglePlay backend)
    {
        mBackend = backend;
    }
    
    /**
     * Opens the Play Games request inbox under the backend's inbox request code;
     * onRequestInboxClosed is the method here that unpacks that activity's result.
     */
    public void showRequests()
    {
        Intent intent = Games.Requests.getInboxIntent(mBackend.getApiClient());
        Application.getInstance().startActivityForResult(intent, mBackend.getShowRequestInboxRequestCode());
    }

    /**
     * A requestType of 1 sends a gift and any other value sends a wish, so 2 maps back to 2
     * through mapRequestType. A null payload becomes an empty array and therefore always passes
     * the size check. The icon falls back to the app icon when none is given or the bytes don't
     * decode, since BitmapFactory returns null for undecodable data.
     */
    public void sendRequest(int requestType, byte[] requestData, byte[] iconData, String description)
    {
        int type;
        if (requestType == 1)
        {
            type = GameRequest.TYPE_GIFT;
        }
        else
        {
            type = GameRequest.TYPE_WISH;
        }
        if (requestData == null)
        {
            requestData = new byte[0];
        }
        Bitmap icon = null;
        if (iconData != null)
        {
            Log.e("cc", "Decode Icon Data: " + iconData.length);
            icon = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
        }
        if (icon == null)
        {
            icon = BitmapFactory.decodeResource(Application.getInstance().getResources(), R.drawable.icon);
        }
        // An oversized payload fails before any UI opens. The false flag here contrasts with
        // onSendRequestUIClosed, which passes true only when the user cancelled.
        if (requestData.length > Games.Requests.getMaxPayloadSize(mBackend.getApiClient()))
        {
            SocialGamingManager.fireOnFailedToSendRequest(mBackend.getModuleIdentifier(), false);
            return;
        }
        Intent intent = Games.Requests.getSendIntent(mBackend.getApiClient(),
                type,
                requestData,
                -1,
                icon,
                description);
        // No sent event fires here; success is reported only once the send UI closes.
        Application.getInstance().startActivityForResult(intent, mBackend.getSendRequestRequestCode());
    }
    
    /**
     * Loads inbound or outbound requests. On STATUS_OK it reads the gift buffer and then the wish
     * buffer into one list, so gifts always come before wishes. A missing buffer is skipped, and a
     * single received event carries the combined list, which may be empty.
     */
    public void getRequests(boolean incoming)
    {
        PendingResult<Requests.LoadRequestsResult> pendingResult = Games.Requests.loadRequests(
                mBackend.getApiClient(),
                (incoming ? Requests.REQUEST_DIRECTION_INBOUND : Requests.REQUEST_DIRECTION_OUTBOUND),
                65535,
                1);
        pendingResult.setResultCallback(new ResultCallback<Requests.LoadRequestsResult>() {
            @Override
            public void onResult(Requests.LoadRequestsResult result)
            {
                if (SocialGamingManager.enableLogs)
                {
                    Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onRequestsLoaded()");
                    Log.i("SocialGamingManager", "    StatusCode: " + result.getStatus().getStatusCode());
                    Log.i("SocialGamingManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                int statusCode = result.getStatus().getStatusCode();
                if (statusCode != GamesStatusCodes.STATUS_OK)
                {
                    SocialGamingManager.fireOnFailedToReceiveRequests(mBackend.getModuleIdentifier());
                    return;
                }
                ArrayList<SocialGamingRequest> requests = new ArrayList<SocialGamingRequest>();
                for (int i = 0; i < 2; i++)
                {
                    GameRequestBuffer buffer;
                    if (i == 0)
                    {
                        buffer = result.getRequests(GameRequest.TYPE_GIFT);
                    }
                    else
                    {
                        buffer = result.getRequests(GameRequest.TYPE_WISH);
                    }
                    if (buffer == null)
                    {
                        continue;
                    }                
                    int requestCount = buffer.getCount();
                    if (SocialGamingManager.enableLogs)
                    {
                        Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): RequestCount: " + requestCount);
                    }
                    for (int j = 0; j < requestCount; j++)
                    {
                        GameRequest request = buffer.get(j);
                        if (SocialGamingManager.enableLogs)
                        {
                            Log.i("SocialGamingManager", "Request: " + request.getRequestId());
                            Log.i("SocialGamingManager", "    Type: " + (request.getType() == GameRequest.TYPE_GIFT ? "Gift" : "Wish"));
                            Log.i("SocialGamingManager", "    Sender: " + request.getSender().getDisplayName() + " (" + request.getSender().getPlayerId() + ")");
                            Log.i("SocialGamingManager", "    Data Size: " + (request.getData() == null ? "0" : request.getData().length));
                            Log.i("SocialGamingManager", "    Consumed: " + request.isConsumed(request.getRecipients().get(0).getPlayerId()));
                        }
                        requests.add(createRequest(request));
                    }
                    // Each buffer is closed only after all of its requests have been converted,
                    // because createRequest reads from the buffer's entries.
                    buffer.close();
                }
                SocialGamingManager.fireOnReceivedRequests(mBackend.getModuleIdentifier(), requests);                
            }
        });
    }

    /**
     * A null or blank id fails immediately. Otherwise one event fires for each id listed in the
     * update result, success or failure depending on that id's outcome. Each event carries the id
     * the caller passed, not the id from the result.
     */
    public void acceptRequest(final String requestIdentifier)
    {
        if (requestIdentifier == null || requestIdentifier.trim().length() == 0)
        {
            SocialGamingManager.fireOnFailedToAcceptRequest(mBackend.getModuleIdentifier(), requestIdentifier);
            return;
        }
        Games.Requests.acceptRequest(mBackend.getApiClient(), requestIdentifier).setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
            @Override
            public void onResult(Requests.UpdateRequestsResult result)
            {
                Set<String> requestIds = result.getRequestIds();
                for (String requestId : requestIds)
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
    
    /**
     * Works like acceptRequest: blank ids fail at once, and each id in the result produces a
     * dismissed or failed event according to its outcome.
     */
    public void dismissRequest(final String requestIdentifier)
    {
        if (requestIdentifier == null || requestIdentifier.trim().length() == 0)
        {
            SocialGamingManager.fireOnFailedToDismissRequest(mBackend.getModuleIdentifier(), requestIdentifier);
            return;
        }
        Games.Requests.dismissRequest(mBackend.getApiClient(), requestIdentifier).setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
            @Override
            public void onResult(Requests.UpdateRequestsResult result)
            {
                Set<String> requestIds = result.getRequestIds();
                for (String requestId : requestIds)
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

    /**
     * The closed-UI event fires for any result. Only RESULT_OK with non-null data extracts the
     * chosen requests, which are then forwarded as a non-silent selection.
     */
    public void onRequestInboxClosed(int statusCode, Intent data)
    {
        if (SocialGamingManager.enableLogs)
        {
            Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onActivityResult()");
            Log.i("SocialGamingManager", "    StatusCode: " + statusCode);
            Log.i("SocialGamingManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        SocialGamingManager.fireOnClosedUI(mBackend.getModuleIdentifier());
        if (statusCode == Activity.RESULT_OK && data != null)
        {
            ArrayList<GameRequest> requests = Games.Requests.getGameRequestsFromInboxResponse(data);
            onRequestsSelected(requests, false);
        }
    }
    
    /**
     * Any result other than a cancel or the failure code counts as sent. The flag passed with a
     * failure is true only for a cancel, which lets the native side tell a user cancel from a
     * failed send.
     */
    public void onSendRequestUIClosed(int statusCode, Intent data)
    {
        if (SocialGamingManager.enableLogs)
        {
            Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onSendRequestUIClosed()");
            Log.i("SocialGamingManager", "    StatusCode: " + statusCode);
            Log.i("SocialGamingManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        SocialGamingManager.fireOnClosedUI(mBackend.getModuleIdentifier());
        // 10007: sending the request failed
        if (statusCode == Activity.RESULT_CANCELED || statusCode == 10007)
        {
            SocialGamingManager.fireOnFailedToSendRequest(mBackend.getModuleIdentifier(), statusCode == Activity.RESULT_CANCELED);
            return;
        }
        SocialGamingManager.fireOnRequestSent(mBackend.getModuleIdentifier());
    }

    public void onRequestRemoved(String requestId)
    {
        SocialGamingManager.fireOnRequestRemoved(mBackend.getModuleIdentifier(), requestId);
    }

    /**
     * A single pushed request is converted the same way as loaded ones, so its sender and first
     * recipient are also registered as native players.
     */
    public void onRequestReceived(GameRequest request)
    {
        SocialGamingManager.fireOnRequestReceived(mBackend.getModuleIdentifier(), createRequest(request));
    }
    
    /**
     * A null or empty selection returns without firing any event. Each request is converted in
     * order, and the silent flag is passed through unchanged.
     */
    public void onRequestsSelected(ArrayList<GameRequest> requests, boolean silent)
    {
        if (SocialGamingManager.enableLogs)
        {
            Log.i("SocialGamingManager", "SocialGamingBackendGooglePlay(" + mBackend.getModuleIdentifier() + "): onRequestsSelected: " + (requests != null ? requests.size() : "0"));
        }
        if (requests == null || requests.size() <= 0)
        {
            return;
        }
        ArrayList<SocialGamingRequest> sgRequests = new ArrayList<SocialGamingRequest>();
        for (GameRequest request : requests)
        {
            if (SocialGamingManager.enableLogs)
            {
                Log.i("SocialGamingManager", "Request: " + request.getRequestId());
                Log.i("SocialGamingManager", "    Type: " + (request.getType() == GameRequest.TYPE_GIFT ? "Gift" : "Wish"));
                Log.i("SocialGamingManager", "    Sender: " + request.getSender().getDisplayName() + " (" + request.getSender().getPlayerId() + ")");
                Log.i("SocialGamingManager", "    Data Size: " + (request.getData() == null ? "0" : request.getData().length));
                Log.i("SocialGamingManager", "    Consumed: " + request.isConsumed(request.getRecipients().get(0).getPlayerId()));
            }
            sgRequests.add(createRequest(request));
        }
        SocialGamingManager.fireOnRequestsSelected(mBackend.getModuleIdentifier(), sgRequests, silent);
    }

    /**
     * Only the first recipient is used, both for the recipient id and for the consumed flag. The
     * sender and that recipient are handed to the backend as native players after the request
     * object is built.
     */
    private SocialGamingRequest createRequest(GameRequest request)
    {
        SocialGamingRequest req = new SocialGamingRequest(
                mBackend.getModuleIdentifier(),
                request.getRequestId(),
                request.getSender().getPlayerId(),
                request.getRecipients().get(0).getPlayerId(),
                mapRequestType(request.getType()),
                request.getData(),
                request.isConsumed(request.getRecipients().get(0).getPlayerId()));
        mBackend.createNativePlayer(request.getSender());
        mBackend.createNativePlayer(request.getRecipients().get(0));
        return req;
    }
    
    /**
     * Converts Play Games request types to the native codes: gift becomes 1, wish becomes 2, and
     * anything else becomes 0.
     */
    private int mapRequestType(int type)
    {
        switch (type)
        {
            case GameRequest.TYPE_GIFT:
                return 1;
            case GameRequest.TYPE_WISH:
                return 2;
            default:
                return 0;
        }
    }
    
}
