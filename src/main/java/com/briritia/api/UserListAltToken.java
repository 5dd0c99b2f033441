/*
 * Captures the generic type List<User> through Gson's TypeToken subclassing, so a JSON array can
 * be parsed into a typed list.
 */
package com.briritia.api;

import com.google.gson.reflect.TypeToken;
import com.briritia.model.User;

import java.util.List;

class UserListAltToken extends TypeToken<List<User>>
{
    final BririTiaApiClient api;
    
    UserListAltToken(BririTiaApiClient client)
    {
        super();
        api = client;
    }
}
