package com.dranevia.omspiritualshop.model;

/**
 * A shop category (or a home-section item routed like one): type "C" opens the category, "P" the
 * product with this id, "WA" the in-app web page at url, any other type opens url in a browser tab.
 */
public class Category {
    public long id;
    public String name;
    public String brief;
    public String color;
    public String icon;
    public String type;
    public String url;
    public String linkTitle;
}
