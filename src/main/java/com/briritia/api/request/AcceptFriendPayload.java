/*
 * Holds a boolean status and an int id as public fields, which Gson turns into a JSON object such
 * as {"status":true,"theID":4}.
 */
package com.briritia.api.request;

public class AcceptFriendPayload
{
    public boolean status;
    public int theID;
    
    public AcceptFriendPayload(boolean newStatus, int newID)
    {
        status = newStatus;
        theID = newID;
    }
}
