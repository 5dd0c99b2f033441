/*
 * Captures the generic type List<FriendRequest> through Gson's TypeToken subclassing, so a JSON
 * array can be parsed into a typed list.
 */
package com.briritia.api;

import com.google.gson.reflect.TypeToken;
import com.briritia.model.FriendRequest;

import java.util.List;

class FriendRequestListAltToken extends TypeToken<List<FriendRequest>>
{
    final BririTiaApiClient api;
    
    FriendRequestListAltToken(BririTiaApiClient client)
    {
        super();
        api = client;
    }
}
