/*
 * Shapes a comment body for Gson, nesting the three fields under "checkin_comment", for example
 * {"checkin_comment":{"checkin_id":"7","user_id":3,"comment":"hi"}}. The check-in id is text while
 * the user id is a number.
 */
package com.briritia.api.request;

public class CommentRequest
{
    class CommentContent
    {
        public String checkin_id;
        public int user_id;
        public String comment;
    }
    
    public CommentContent checkin_comment;
    
    public CommentRequest(String checkinID, int userID, String newComment)
    {
        checkin_comment = new CommentContent();
        checkin_comment.checkin_id = checkinID;
        checkin_comment.user_id = userID;
        checkin_comment.comment = newComment;
    }
    
}
