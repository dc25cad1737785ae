package com.dranevia.omspiritualshop.model;

/**
 * A featured slide of the shop home: its image and title, and where a tap goes (type, id, url,
 * linkTitle; data holds a category as JSON for type "C").
 */
public class FeaturedNews {
    public long id;
    public String title;
    public String image;
    public String type;
    public String url;
    public String linkTitle;
    public String data;
}
