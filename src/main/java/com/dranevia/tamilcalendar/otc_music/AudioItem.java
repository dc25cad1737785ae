/*
 * Holds the strings for one audio row, filled through setters and read back through getters when a
 * row is bound. AudioViewHolder.bind reads the title, subtitle, duration, badge, visible flag and
 * thumbnail URL, and picks which text view shows which field by the tab type it is given. Every
 * field starts non-null, so a getter called before its setter returns a string rather than null.
 * Setters store whatever they receive without checks.
 */
package com.dranevia.tamilcalendar.otc_music;

public class AudioItem {

    private String audioId = "";
    private String title = "";
    private String subtitle = "";
    private String duration = "";
    private String badge = "";
    private String thumbnailUrl = "";
    private String description = "";
    private String visibleFlag = "";
    private String altText = "";
    private String audioUrl = "";

    public AudioItem() {

    }

    public String getBadge() {
        return badge;
    }

    public String getVisibleFlag() {
        return visibleFlag;
    }

    public String getDuration() {
        return duration;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Stored as is; bind treats "0" as no badge and shows any other value as the badge text.
     */
    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setVisibleFlag(String visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
