/*
 * A user account: login and social credentials, per-platform handles, scores and counts, friend
 * status, and lists of friend requests, owned games and check-ins. FriendStatus goes to and from
 * JSON as a bare number through its nested Gson serializer, which must be registered for that
 * type; otherwise Gson writes it as an object with a value field. getAvatarURL builds the avatar
 * address, getSearchLabel gives the name for search suggestions, and getDistinctCheckIns reduces
 * user_checks to one check-in per game.
 */
package com.briritia.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.briritia.widget.SearchSuggestion;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class User implements SearchSuggestion
{
    /**
     * -2 a request to approve, -1 none, 0 a request sent, 1 friends. The server sends the bare
     * number.
     */
    public static class FriendStatus
    {
        public int value;

        public static class FriendStatusSerializer implements JsonSerializer<FriendStatus>, JsonDeserializer<FriendStatus>
        {
            @Override
            public JsonElement serialize(FriendStatus src, Type typeOfSrc, JsonSerializationContext context)
            {
                // Only the int is written, so friends go out as 1 rather than as an object.
                return new JsonPrimitive(src.value);
            }

            @Override
            public FriendStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
            {
                FriendStatus status = new FriendStatus();
                // A JSON element that is not a number makes getAsInt throw, and the whole parse
                // fails.
                status.value = json.getAsInt();
                return status;
            }
        }
    }

    public int id;
    public String name;
    public String email;
    public String password;
    public String first_name;
    public String last_name;
    public Long facebook_id;
    public String facebook_token;
    public String fb_exp_date;
    public String twitter_id;
    public String twitter_token;
    public String push_token;
    public String wii;
    public String origin;
    public String gamecenter;
    public String psn;
    public String xbox;
    public String steam;
    public String avatar_file_name;
    public int total_score;
    public int friend_count;
    public int token_count;
    public FriendStatus friend_status;
    public List<FriendRequest> friend_request;
    public List<Game> pwnerships;
    public List<CheckIn> user_checks;

    /**
     * Avatars are served as server/system/avatars/id/size/file name.
     */
    public String getAvatarURL(String size)
    {
        return "http://gameserver.example/system/avatars/" + id + "/" + size + "/" + avatar_file_name;
    }

    /**
     * The name a picked search suggestion leaves in the search field.
     */
    @Override
    public String getSearchLabel()
    {
        return name;
    }

    /**
     * The check-ins in user_checks, keeping only the first one of each game.
     */
    public List<CheckIn> getDistinctCheckIns()
    {
        List<CheckIn> distinct = new ArrayList<CheckIn>();
        // Set.add returns false for an id already seen, so list order is kept and later check-ins
        // of the same game are dropped. Games 5, 7, 5 give the first two check-ins; an empty
        // user_checks gives an empty list.
        Set<Integer> gameIds = new HashSet<Integer>();
        for (CheckIn checkIn : user_checks)
        {
            if (gameIds.add(checkIn.game.id))
            {
                distinct.add(checkIn);
            }
        }
        return distinct;
    }
}
