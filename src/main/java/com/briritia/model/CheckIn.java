/*
 * A check-in record: who checked in to which game, when, with what comment, and the points and
 * tokens it earned.
 */
package com.briritia.model;

import java.util.Date;
import java.util.List;

public class CheckIn
{
    public int id;
    public User user;
    public Game game;
    public String comment;
    public Date created_at;
    public int comments_count;
    public String checkin_message;
    public String pwnership;
    public int checkin_points;
    public List<Token> tokens;
}
