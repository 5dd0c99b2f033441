/*
 * Holds one text id, which Gson writes as {"friend_id":"12"}.
 */
package com.briritia.api.request;

public class RemoveFriendPayload
{
    public String friend_id;
    
    public RemoveFriendPayload(String newID)
    {
        friend_id = newID;
    }
}
