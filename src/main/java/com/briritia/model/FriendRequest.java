/*
 * Plain record pairing two users under one request id.
 */
package com.briritia.model;

public class FriendRequest
{
    public int id;
    public User user;
    public User user2;
}
