/*
 * Captures the generic type List<Token> through Gson's TypeToken subclassing, so a JSON array can
 * be parsed into a typed list.
 */
package com.briritia.api;

import com.google.gson.reflect.TypeToken;
import com.briritia.model.Token;

import java.util.List;

class TokenListToken extends TypeToken<List<Token>>
{
    final BririTiaApiClient api;
    
    TokenListToken(BririTiaApiClient client)
    {
        super();
        api = client;
    }
}
