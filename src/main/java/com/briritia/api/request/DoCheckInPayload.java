/*
 * Shapes a check-in body for Gson under the key "checkin", with the game id, user id and comment
 * all written as JSON strings. A null comment is left out by Gson's default settings.
 */
package com.briritia.api.request;

public class DoCheckInPayload
{
    class DoCheckInContent
    {
        public String game_id;
        public String user_id;
        public String comment;
    }

    public DoCheckInContent checkin;

    public DoCheckInPayload(String gameID, String userID, String comment)
    {
        checkin = new DoCheckInContent();
        checkin.game_id = gameID;
        checkin.user_id = userID;
        checkin.comment = comment;
    }

}
