/*
 * Holds one text user id, which Gson writes as {"user_id":"5"}.
 */
package com.briritia.api.request;

public class RequestFriendPayload
{
    public String user_id;
    
    public RequestFriendPayload(String id)
    {
        user_id = id;
    }
}
