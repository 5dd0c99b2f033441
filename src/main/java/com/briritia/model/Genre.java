/*
 * Plain data holder pairing an id with a name.
 */
package com.briritia.model;

public class Genre
{
    public int id;
    public String name;
}
