/*
 * Collects a request and its recipients on the Java side, then replays them to the native game in
 * order. The constructor fixes the request data, and addRecipient appends recipients in call
 * order. createNativeRequest fires one create callback, then one recipient callback per entry, all
 * tagged with the module and request identifiers.
 */
package com.hg.framework;

import java.util.ArrayList;

/**
 * A gift or wish request with its recipients. createNativeRequest hands the request and then each
 * recipient to the native game through SocialGamingManager.
 */
public class SocialGamingRequest 
{
    public enum RequestType 
    {
        GIFT, WISH
    }

    public enum RecipientStatus 
    {
        RECIPIENT_STATUS_ACCEPTED, RECIPIENT_STATUS_PENDING
    }

    /**
     * Mutable record that only addRecipient writes; nothing outside this class can see it.
     */
    private static class Recipient 
    {
        String playerIdentifier;
        RecipientStatus status;
        boolean consumed;
    }

    private final String mModuleIdentifier;
    private final String mRequestIdentifier;
    private final String mSenderPlayerIdentifier;
    private final RequestType mRequestType;
    private final byte[] mData;
    /**
     * ArrayList keeps insertion order, which is the order in which recipients are sent to the
     * native side. Duplicates are kept as separate entries.
     */
    private final ArrayList<Recipient> mRecipients = new ArrayList<Recipient>();

    public SocialGamingRequest(String moduleIdentifier, String requestIdentifier, String senderPlayerIdentifier, RequestType requestType, byte[] data) 
    {
        mModuleIdentifier = moduleIdentifier;
        mRequestIdentifier = requestIdentifier;
        mSenderPlayerIdentifier = senderPlayerIdentifier;
        mRequestType = requestType;
        mData = data;
    }

    public void addRecipient(String playerIdentifier, RecipientStatus status, boolean consumed) 
    {
        Recipient recipient = new Recipient();
        recipient.playerIdentifier = playerIdentifier;
        recipient.status = status;
        recipient.consumed = consumed;
        mRecipients.add(recipient);
    }

    public String getRequestIdentifier() 
    {
        return mRequestIdentifier;
    }

    public void createNativeRequest() 
    {
        // The request goes first, so the native side has it before any recipient for the same
        // request identifier arrives. With no recipients only this call is made; with two
        // recipients there are three calls in all.
        SocialGamingManager.fireOnCreateNativeRequest(mModuleIdentifier, mRequestIdentifier, mSenderPlayerIdentifier, mRequestType, mData);
        for (Recipient recipient : mRecipients) 
        {
            SocialGamingManager.fireOnAddNativeRequestRecipient(mModuleIdentifier, mRequestIdentifier, recipient.playerIdentifier, recipient.status, recipient.consumed);
        }
    }
}
