/*
 * Plain serializable record for one feature entry, keeping each attribute as a string field that
 * starts empty and is reached through accessors.
 */
package com.dranevia.tamilcalendar.otc_temples;

import java.io.Serializable;

/**
 * Because no serialVersionUID is declared, the runtime computes one from the class shape, so
 * adding, removing or retyping fields makes previously serialized instances fail to deserialize.
 */
public class FeatureItem implements Serializable {
    /**
     * The empty-string defaults mean getters return "" rather than null for any field never set; a
     * setter given null stores null, and the getter then returns it.
     */
    private String category = "";
    private String title = "";
    private String subtitle = "";
    private String description = "";
    private String date = "";
    /**
     * RowViewFactory.createFeatureView loads its row image from this field, not from imageUrl.
     */
    private String location = "";
    private String link = "";
    private String address = "";
    private String phone = "";
    private String timing = "";
    private String website = "";
    private String imageUrl = "";
    private String note = "";
    private String author = "";
    private String caption = "";
    private String iconUrl = "";
    private String sortOrder = "";
    private String rating = "";
    private String summary = "";
    private String name = "";
    private String webUrl = "";

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Feature rows use this value as an image URI; an empty value shows the placeholder there.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public String getCaption() {
        return caption;
    }

    public String getAuthor() {
        return author;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getNote() {
        return note;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public String getDate() {
        return date;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTiming() {
        return timing;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebsite() {
        return website;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Title and subtitle are the two text fields the feature row displays.
     */
    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
