/*
 * Holds one row's data as plain strings and is Serializable, so a list of these can travel in a
 * fragment's argument bundle, where SongListFragment reads it back by key. Song rows come through
 * the long constructor. Singer rows use the no-argument constructor and the setters, which fill
 * the second group of fields that the long constructor leaves null. No value is checked or
 * converted: flags such as isInfo and canShowAuthInfo stay strings, and readers compare them
 * themselves.
 */
package com.dranevia.tamilcalendar.music;

import java.io.Serializable;

/**
 * One row of the legacy Carnatic screens: a song (with its audio and info text), or a singer of
 * CarnaticDashboardList's singers tab, filled through the setters.
 */
public class SongItem implements Serializable {
    /**
     * Song fields. Only the full constructor sets them, except title, subTitle and author, which
     * also have setters because singer rows show them too.
     */
    private String title, subTitle, author, catCode, imgSequence, audioCntUpdateOn, audioCntCanUpdate,
            searchData, details, isInfo, info, thumbImage, zoomImage, audioUrl, audioViews, code,
            adNetwork, tracker;
    /**
     * True marks an ad slot, and SongListFragment hides such a row instead of drawing it.
     */
    private boolean isAd;
    /**
     * Singer fields, filled only through setters. A song row built by the full constructor returns
     * null from getRsCount, getImgUrl and the author getters.
     */
    private String rsCount, subText, playCount, imgUrl, authorId, authorInfo, canShowAuthInfo;

    /**
     * Leaves every field null and isAd false, so a singer row has only what its setters put in.
     */
    public SongItem() {
    }

    /** A song, or an ad slot when isAd is true. */
    public SongItem(String title, String subTitle, String author, String catCode, String imgSequence,
                    String audioCntUpdateOn, String audioCntCanUpdate, String searchData, String details,
                    String isInfo, String info, String thumbImage, String zoomImage, String audioUrl,
                    String audioViews, String code, boolean isAd, String adNetwork, String tracker) {
        this.title = title;
        this.subTitle = subTitle;
        this.author = author;
        this.catCode = catCode;
        this.imgSequence = imgSequence;
        this.audioCntUpdateOn = audioCntUpdateOn;
        this.audioCntCanUpdate = audioCntCanUpdate;
        this.searchData = searchData;
        this.details = details;
        this.isInfo = isInfo;
        this.info = info;
        this.thumbImage = thumbImage;
        this.zoomImage = zoomImage;
        this.audioUrl = audioUrl;
        this.audioViews = audioViews;
        this.code = code;
        this.isAd = isAd;
        this.adNetwork = adNetwork;
        this.tracker = tracker;
    }

    /**
     * Setters take any value, null included, and overwrite without checks.
     */
    public void setTitle(String title) { this.title = title; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public void setAuthor(String author) { this.author = author; }
    public void setRsCount(String rsCount) { this.rsCount = rsCount; }
    public void setSubText(String subText) { this.subText = subText; }
    public void setPlayCount(String playCount) { this.playCount = playCount; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public void setAuthorId(String authorId) { this.authorId = authorId; }
    public void setAuthorInfo(String authorInfo) { this.authorInfo = authorInfo; }
    public void setCanShowAuthInfo(String canShowAuthInfo) { this.canShowAuthInfo = canShowAuthInfo; }

    /**
     * Getters return the stored strings unchanged, so a field never set comes back as null.
     */
    public String getTitle() { return title; }
    public String getCatCode() { return catCode; }
    public String getImgSequence() { return imgSequence; }
    public String getAudioCntUpdateOn() { return audioCntUpdateOn; }
    public String getAudioCntCanUpdate() { return audioCntCanUpdate; }
    public String getSearchData() { return searchData; }
    public String getDetails() { return details; }
    public String getZoomImage() { return zoomImage; }
    public String getAudioUrl() { return audioUrl; }
    public String getCode() { return code; }
    public String getTracker() { return tracker; }
    public String getSubTitle() { return subTitle; }
    public String getAuthor() { return author; }
    public String getIsInfo() { return isInfo; }
    public String getInfo() { return info; }
    public String getThumbImage() { return thumbImage; }
    public String getAudioViews() { return audioViews; }
    public boolean isAd() { return isAd; }
    public String getRsCount() { return rsCount; }
    public String getImgUrl() { return imgUrl; }
    public String getAuthorId() { return authorId; }
    public String getAuthorInfo() { return authorInfo; }
    public String getCanShowAuthInfo() { return canShowAuthInfo; }
}
