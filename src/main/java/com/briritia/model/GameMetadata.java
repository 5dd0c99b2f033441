/*
 * A named entry with an id, built either empty or from a JSON object.
 */
package com.briritia.model;

import org.json.JSONObject;

/**
 * A console, publisher or genre entry from the cached lists; id -1 marks a typed entry.
 */
public class GameMetadata
{
    public int id;
    public String name;

    public GameMetadata()
    {
    }

    public GameMetadata(JSONObject object)
    {
        // optInt and optString never throw: a missing id reads as 0, and a missing name reads as
        // an empty string.
        id = object.optInt("id");
        name = object.optString("name");
    }

    /**
     * ArrayAdapter's filter matches the typed text against this.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
