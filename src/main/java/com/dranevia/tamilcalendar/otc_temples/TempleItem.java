/*
 * Serializable record for one temple entry, holding eight strings that start empty, each with a
 * getter and a setter.
 */
package com.dranevia.tamilcalendar.otc_temples;

import java.io.Serializable;

public class TempleItem implements Serializable {
    /**
     * Title, subtitle and description fill the three text views of a temple row.
     */
    private String title ="";
    private String subtitle = "";
    private String description = "";
    /**
     * RowViewFactory.createTempleView hides the row icon when this is null or empty, so the ""
     * default means no image.
     */
    private String imageUrl = "";
    private String tag = "";
    private String link = "";
    private String source = "";
    private String footer = "";

    public String getFooter() {
        return footer;
    }

    public String getLink() {
        return link;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
