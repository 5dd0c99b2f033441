/*
 * Captures the generic type List<Comment> through Gson's TypeToken subclassing, so a JSON array
 * can be parsed into a typed list.
 */
package com.briritia.api;

import com.google.gson.reflect.TypeToken;
import com.briritia.model.Comment;

import java.util.List;

class CommentListToken extends TypeToken<List<Comment>>
{
    final BririTiaApiClient api;
    
    CommentListToken(BririTiaApiClient client)
    {
        super();
        api = client;
    }
}
