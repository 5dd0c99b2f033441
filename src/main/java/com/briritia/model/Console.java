/*
 * Plain data holder with an id, a full name and a short name.
 */
package com.briritia.model;

/**
 * A game console; short_name is shown beside check-ins.
 */
public class Console
{
    public int id;
    public String name;
    public String short_name;
}
