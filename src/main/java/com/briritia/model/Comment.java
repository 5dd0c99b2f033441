/*
 * A user's comment; getCreatedAtTime returns created_at in epoch milliseconds, so created_at must
 * be set.
 */
package com.briritia.model;

import java.util.Date;

public class Comment
{
    public int id;
    public User user;
    public String comment;
    public Date created_at;

    public long getCreatedAtTime()
    {
        return created_at.getTime();
    }
}
