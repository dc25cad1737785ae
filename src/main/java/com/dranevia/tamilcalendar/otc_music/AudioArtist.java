/*
 * Plain holder for one artist's data, with every field a String. Each field starts as "", so a
 * getter returns an empty string rather than null unless a setter was passed null. Values are
 * stored exactly as given, with no parsing or validation. Flag-like fields hold text such as "Y"
 * that callers compare themselves: ArtistViewHolder shows its verified icon only when
 * getShowTrackInfo equals "Y" ignoring case, and shows getName, getSubtitle and getCount as text.
 */
package com.dranevia.tamilcalendar.otc_music;

public class AudioArtist {

    /**
     * Fields may be declared anywhere in the class; each one below is also initialised to "".
     */
    private String artistId = "";
    private String sortKey = "";

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setShowTrackInfo(String showTrackInfo) {
        this.showTrackInfo = showTrackInfo;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCanTrackAuthInfo(String canTrackAuthInfo) {
        this.canTrackAuthInfo = canTrackAuthInfo;
    }

    public void setAnalyticsValue(String analyticsValue) {
        this.analyticsValue = analyticsValue;
    }

    public void setCanShowAuthInfo(String canShowAuthInfo) {
        this.canShowAuthInfo = canShowAuthInfo;
    }

    public void setPageSettings(String pageSettings) {
        this.pageSettings = pageSettings;
    }

    /**
     * Read by ArtistViewHolder.bind: "Y" in any case shows the verified icon, and anything else
     * hides it.
     */
    private String showTrackInfo = "";
    private String subtitle = "";
    private String name = "";
    /**
     * Kept as display text and shown unchanged, so no number formatting happens here.
     */
    private String count = "";
    private String description = "";
    /**
     * Image URL passed to the image loader; "" makes the loader show the default audio drawable.
     */
    private String image = "";
    private String info = "";
    private String contactType = "";
    private String analyticsValue = "";
    private String canTrackAuthInfo = "";
    private String canShowAuthInfo = "";
    private String pageSettings = "";
    private String url = "";
    private String email = "";
    private String contact = "";

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setArtistUrl(String artistUrl) {
        this.artistUrl = artistUrl;
    }

    public void setAudioViews(String audioViews) {
        this.audioViews = audioViews;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public String getContact() {
        return contact;
    }

    public String getCount() {
        return count;
    }

    private String artistUrl = "";

    public String getInfo() {
        return info;
    }

    public String getArtistUrl() {
        return artistUrl;
    }

    private String audioViews = "";

    public String getAudioViews() {
        return audioViews;
    }

    public String getArtistId() {
        return artistId;
    }

    public String getDescription() {
        return description;
    }

    public String getShowTrackInfo() {
        return showTrackInfo;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCanTrackAuthInfo() {
        return canTrackAuthInfo;
    }

    public String getAnalyticsValue() {
        return analyticsValue;
    }

    public String getCanShowAuthInfo() {
        return canShowAuthInfo;
    }

    public String getPageSettings() {
        return pageSettings;
    }

}
