/*
 * A game with its console, publisher, genre, box art and check-in counts; it offers its name as
 * the search suggestion label.
 */
package com.briritia.model;

import com.briritia.widget.SearchSuggestion;

/**
 * user_checkins stays -1 until the game's details have been loaded.
 */
public class Game implements SearchSuggestion
{
    public int id;
    public String name;
    public Console console;
    public Publisher publisher;
    public Genre genre;
    public String boxart_file_name;
    public User pwner;
    public int players_count;
    public int current_players_count;
    public int friend_checkins_count;
    public int total_checkin_count;
    public int pwner_checkins;
    public int user_checkins = -1;

    /**
     * Box art is served as server/system/boxarts/id/size/file name.
     */
    public String getBoxartURL(String size)
    {
        // size becomes a path segment exactly as given. With id 42, size "thumb" and file "a.png",
        // the path ends in /42/thumb/a.png.
        return "http://gameserver.example/system/boxarts/" + id + "/" + size + "/" + boxart_file_name;
    }

    @Override
    public String getSearchLabel()
    {
        return name;
    }
}
