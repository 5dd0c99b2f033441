/*
 * Captures the generic type List<CheckIn> through Gson's TypeToken subclassing, so a JSON array
 * can be parsed into a typed list.
 */
package com.briritia.api;

import com.google.gson.reflect.TypeToken;
import com.briritia.model.CheckIn;

import java.util.List;

class CheckInListAltToken extends TypeToken<List<CheckIn>>
{
    final BririTiaApiClient api;
    
    CheckInListAltToken(BririTiaApiClient client)
    {
        super();
        api = client;
    }
}
