/*
 * Plain data holder pairing an id with a name.
 */
package com.briritia.model;

public class Publisher
{
    public int id;
    public String name;
}
