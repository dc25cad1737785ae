/*
 * Carries one row of the pariharam lists as plain strings plus an ad flag, filled through setters
 * while the dashboard parses its JSON and read back through getters. Which fields are set depends
 * on the row. Article rows get the text, audio, image, view-count and tracking fields; category
 * rows get title, subText, rsCount, imgUrl, catCode and authorId; ad rows get only adNetwork and
 * isAd. Fields never set stay null, so a reader needs to know the row kind before using them.
 * Every field is a String or boolean, which keeps each item serializable inside the ArrayLists put
 * into fragment arguments.
 */
package com.dranevia.tamilcalendar.pariharam;

import java.io.Serializable;

/**
 * One pariharam row: an author card (with contact and info JSON), an author's category, an article
 * of the latest/popular lists, or an ad row. Serializable, as the lists travel to the pages in
 * their arguments. Fields hold the server's strings as given.
 */
public class PariharamItem implements Serializable {
    /**
     * Display text: when the dashboard fills it, this is TextConverter output in the Tamil view
     * and the server string in the English view.
     */
    private String title;
    private String subTitle;
    private String author;
    /**
     * Held as the server's string; no number parsing happens here.
     */
    private String rsCount;
    private String subText;
    private String btnText;
    private String authorId;
    private String imgUrl;
    private String textShare;
    private String canShowAuthInfo;
    private String canShowContactInfo;
    private String contact;
    private String email;
    private String info;
    private String adNetwork;
    /**
     * The unconverted server title, kept alongside the display title.
     */
    private String rawTitle;
    /**
     * Subtitle and author joined by a space and then trimmed by the dashboard.
     */
    private String rawSubTitleWithAuthor;
    private String type;
    private String audioUrl;
    private String code;
    /**
     * View counts stay the strings the server sent, so any formatting is left to whatever shows
     * them.
     */
    private String audioViews;
    private String textViews;
    private String audioCountCanUpdate;
    private String audioCountUpdatedOn;
    private String textUrl;
    private String defaultLanding;
    private String thumbImage;
    private String zoomImage;
    /**
     * The imgSequence array as JSON text, not a parsed list.
     */
    private String imageSequence;
    /**
     * Set on both article rows and category rows.
     */
    private String catCode;
    private String tracker;
    /**
     * An empty string, not null, when the server row had no promoData.
     */
    private String promoData;
    /**
     * True for ad rows, which hold only adNetwork besides this flag. For subscribers such rows
     * never reach the lists.
     */
    private boolean isAd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getRsCount() {
        return rsCount;
    }

    public void setRsCount(String rsCount) {
        this.rsCount = rsCount;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTextShare() {
        return textShare;
    }

    public void setTextShare(String textShare) {
        this.textShare = textShare;
    }

    public String getCanShowAuthInfo() {
        return canShowAuthInfo;
    }

    public void setCanShowAuthInfo(String canShowAuthInfo) {
        this.canShowAuthInfo = canShowAuthInfo;
    }

    public String getCanShowContactInfo() {
        return canShowContactInfo;
    }

    public void setCanShowContactInfo(String canShowContactInfo) {
        this.canShowContactInfo = canShowContactInfo;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public void setRawTitle(String rawTitle) {
        this.rawTitle = rawTitle;
    }

    public void setRawSubTitleWithAuthor(String rawSubTitleWithAuthor) {
        this.rawSubTitleWithAuthor = rawSubTitleWithAuthor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAudioViews() {
        return audioViews;
    }

    public void setAudioViews(String audioViews) {
        this.audioViews = audioViews;
    }

    public String getTextViews() {
        return textViews;
    }

    public void setTextViews(String textViews) {
        this.textViews = textViews;
    }

    public void setAudioCountCanUpdate(String audioCountCanUpdate) {
        this.audioCountCanUpdate = audioCountCanUpdate;
    }

    public void setAudioCountUpdatedOn(String audioCountUpdatedOn) {
        this.audioCountUpdatedOn = audioCountUpdatedOn;
    }

    public String getTextUrl() {
        return textUrl;
    }

    public void setTextUrl(String textUrl) {
        this.textUrl = textUrl;
    }

    public String getDefaultLanding() {
        return defaultLanding;
    }

    public void setDefaultLanding(String defaultLanding) {
        this.defaultLanding = defaultLanding;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setZoomImage(String zoomImage) {
        this.zoomImage = zoomImage;
    }

    public void setImageSequence(String imageSequence) {
        this.imageSequence = imageSequence;
    }

    public String getCatCode() {
        return catCode;
    }

    public void setCatCode(String catCode) {
        this.catCode = catCode;
    }

    public String getTracker() {
        return tracker;
    }

    public void setTracker(String tracker) {
        this.tracker = tracker;
    }

    public String getPromoData() {
        return promoData;
    }

    public void setPromoData(String promoData) {
        this.promoData = promoData;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean isAd) {
        this.isAd = isAd;
    }
}
