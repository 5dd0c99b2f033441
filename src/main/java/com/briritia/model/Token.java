/*
 * Token record with its badge's name and description; getImage builds the image URL from id, the
 * requested size and image_file_name.
 */
package com.briritia.model;

/**
 * A token (badge) a user earned; its image is served as server/system/images/id/size/file name.
 */
public class Token
{
    public static class Badge
    {
        public String name;
        public String description;
    }

    public int id;
    public String name;
    public Badge badge;
    public String image_file_name;

    public String getImage(String size)
    {
        return "http://gameserver.example/system/images/" + id + "/" + size + "/" + image_file_name;
    }
}
