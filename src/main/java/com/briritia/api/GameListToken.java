/*
 * Captures the generic type List<Game> through Gson's TypeToken subclassing, so a JSON array can
 * be parsed into a typed list.
 */
package com.briritia.api;

import com.google.gson.reflect.TypeToken;
import com.briritia.model.Game;

import java.util.List;

class GameListToken extends TypeToken<List<Game>>
{
    final BririTiaApiClient api;
    
    GameListToken(BririTiaApiClient client)
    {
        super();
        api = client;
    }
}
