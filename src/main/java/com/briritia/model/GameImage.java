/*
 * A named image result with its thumbnail URL; GameImageResponseWrapper wraps a list of them under
 * results.
 */
package com.briritia.model;

import java.util.List;

/**
 * A box-art search result; selected is only set by the app.
 */
public class GameImage
{
    public static class Image
    {
        public String thumb_url;
    }

    public static class GameImageResponseWrapper
    {
        public List<GameImage> results;
    }

    public int id;
    public String name;
    public boolean selected;
    public Image image;
}
