/*
 * Holds a Long array that Gson writes as {"uids":[1,2]}. A null array drops the key under default
 * Gson settings.
 */
package com.briritia.api.request;

public class FacebookSuggestionsRequest
{
    
    public Long [] uids;
    
    public FacebookSuggestionsRequest(Long [] newIds)
    {
        uids = newIds;
    }
    
}
