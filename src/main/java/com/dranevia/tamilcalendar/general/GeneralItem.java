/*
 * Mutable bean for one list row, with one String field per value a row may carry and a boolean
 * marking ad rows. Nothing is checked or converted: each getter returns what its setter last
 * stored, and a field never set stays null (or false for ad), so readers must allow for null in
 * any field not set.
 */
package com.dranevia.tamilcalendar.general;

/**
 * One general article row (or a category row of a category list, or an error/ad row) as the list fragments parse it.
 */
public class GeneralItem {
    private String title;
    private String subTitle;
    private String author;
    private String authorId;
    private String catCode;
    private String imgUrl;
    /**
     * Counts are kept as text throughout this class; parse before comparing or doing arithmetic.
     */
    private String rsCount;
    private String subText;
    /**
     * Kept apart from title and subTitle; setting either pair leaves the other untouched.
     */
    private String originalTitle;
    private String originalDetail;
    /**
     * Row kind as a String; any value is accepted, as nothing here checks it against a fixed set.
     */
    private String type;
    private String audioUrl;
    /**
     * A flag stored as a String; this class never reads it as a boolean, so its meaning is up to
     * the reader.
     */
    private String audioCountCanUpdate;
    private String code;
    /**
     * View counts for audio and text, stored as set; nothing here increments them.
     */
    private String audioViews;
    private String textViews;
    private String textUrl;
    private String defaultLanding;
    /**
     * Two image fields besides imgUrl, each with its own accessors; none falls back to another
     * when null.
     */
    private String thumbnailImage;
    private String zoomImage;
    private String imageSequence;
    /**
     * A timestamp kept as a String; no date parsing or format check happens here.
     */
    private String audioCountUpdatedOn;
    /**
     * Separate from catCode; the two are never synced, so a row may carry different values in
     * each.
     */
    private String categoryCode;
    /**
     * Stored as an opaque String; this class never reads or builds it.
     */
    private String tracker;
    /**
     * Promo JSON kept as unparsed text; parsing it, and coping with bad JSON, falls to the reader.
     */
    private String promoData;
    private String adNetwork;
    /**
     * Message text for an error row; null on every row where it was not set.
     */
    private String errorMessage;
    /**
     * Java's default false means a row counts as non-ad until setAd(true) is called.
     */
    private boolean ad;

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

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getCatCode() {
        return catCode;
    }

    public void setCatCode(String catCode) {
        this.catCode = catCode;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getOriginalDetail() {
        return originalDetail;
    }

    public void setOriginalDetail(String originalDetail) {
        this.originalDetail = originalDetail;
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

    public String getAudioCountCanUpdate() {
        return audioCountCanUpdate;
    }

    public void setAudioCountCanUpdate(String audioCountCanUpdate) {
        this.audioCountCanUpdate = audioCountCanUpdate;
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

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public String getZoomImage() {
        return zoomImage;
    }

    public void setZoomImage(String zoomImage) {
        this.zoomImage = zoomImage;
    }

    public String getImageSequence() {
        return imageSequence;
    }

    public void setImageSequence(String imageSequence) {
        this.imageSequence = imageSequence;
    }

    public String getAudioCountUpdatedOn() {
        return audioCountUpdatedOn;
    }

    public void setAudioCountUpdatedOn(String audioCountUpdatedOn) {
        this.audioCountUpdatedOn = audioCountUpdatedOn;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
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

    public String getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }
}
