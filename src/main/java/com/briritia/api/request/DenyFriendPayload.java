/*
 * Holds a text status and an int id, which Gson writes as {"status":"...","theID":4}. The status
 * is quoted here, unlike a boolean field.
 */
package com.briritia.api.request;

public class DenyFriendPayload
{
    public String status;
    public int theID;
    
    public DenyFriendPayload(String newStatus, int newID)
    {
        status = newStatus;
        theID = newID;
    }
}
