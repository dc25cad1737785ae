/*
 * A Serializable value object for one story-screen row, so a list of rows can be put into a
 * fragment's argument Bundle and read back with getSerializable. The first constructor fills the
 * category fields and the second fills the story fields. Only title, subTitle, author and catCode
 * are set by both, and every field the chosen constructor skips stays null, with isAd left false.
 * Nothing changes after construction because there are no setters.
 */
package com.dranevia.tamilcalendar.stories;

import java.io.Serializable;

/**
 * One row of the legacy story screens: a story category of StoriesDashboardList (with its author
 * details) or a story of StoriesCategoryDashboardList (with its reading page).
 */
public class StoryItem implements Serializable {
    private String title, subTitle, author;
    private String rsCount, catCode, imgUrl, subText, btnText;
    /**
     * aInfo, aContact and aEmail are kept as raw strings; StoryListFragment parses them as JSON
     * objects when it builds the author-details tag.
     */
    private String canShowAuthInfo, aInfo, aContact, aEmail, canShowContactInfo, textToShare;
    private String displayTitle, contributor, type, audioUrl, code, audioViews, textViews, textUrl,
            defaultLanding, thumbImage, zoomImage, imgSequence, adCountUpdateOn, canCountUpdate,
            adNetwork, tracker;
    private boolean isAd;

    /** A story category. */
    public StoryItem(String title, String subTitle, String author, String rsCount, String catCode,
                     String imgUrl, String subText, String btnText, String canShowAuthInfo,
                     String aInfo, String aContact, String aEmail, String canShowContactInfo,
                     String textToShare) {
        // This constructor never sets textUrl, so it stays null, and that null is how
        // StoryListFragment tells a category from a story when it binds and opens a row.
        this.title = title;
        this.subTitle = subTitle;
        this.author = author;
        this.rsCount = rsCount;
        this.catCode = catCode;
        this.imgUrl = imgUrl;
        this.subText = subText;
        this.btnText = btnText;
        this.canShowAuthInfo = canShowAuthInfo;
        this.aInfo = aInfo;
        this.aContact = aContact;
        this.aEmail = aEmail;
        this.canShowContactInfo = canShowContactInfo;
        this.textToShare = textToShare;
    }

    /** A story of a category, or an ad slot when isAd is true. */
    public StoryItem(String title, String subTitle, String author, String displayTitle,
                     String contributor, String type, String audioUrl, String code,
                     String audioViews, String textViews, String textUrl, String defaultLanding,
                     String thumbImage, String zoomImage, String imgSequence, String adCountUpdateOn,
                     String canCountUpdate, String catCode, boolean isAd, String adNetwork,
                     String tracker) {
        // Pass a non-null textUrl here: StoryListFragment treats a null textUrl as a category and
        // would open StoriesCategoryDashboardList instead of ReadStory.
        this.title = title;
        this.subTitle = subTitle;
        this.author = author;
        this.displayTitle = displayTitle;
        this.contributor = contributor;
        this.type = type;
        this.audioUrl = audioUrl;
        this.code = code;
        this.audioViews = audioViews;
        this.textViews = textViews;
        this.textUrl = textUrl;
        this.defaultLanding = defaultLanding;
        this.thumbImage = thumbImage;
        this.zoomImage = zoomImage;
        this.imgSequence = imgSequence;
        this.adCountUpdateOn = adCountUpdateOn;
        this.canCountUpdate = canCountUpdate;
        this.catCode = catCode;
        this.isAd = isAd;
        this.adNetwork = adNetwork;
        this.tracker = tracker;
    }

    public String getTitle() { return title; }
    public String getSubTitle() { return subTitle; }
    public String getAuthor() { return author; }
    public String getRsCount() { return rsCount; }
    public String getCatCode() { return catCode; }
    public String getImgUrl() { return imgUrl; }
    public String getCanShowAuthInfo() { return canShowAuthInfo; }
    public String getAInfo() { return aInfo; }
    public String getAContact() { return aContact; }
    public String getAEmail() { return aEmail; }
    public String getCanShowContactInfo() { return canShowContactInfo; }
    public String getDisplayTitle() { return displayTitle; }
    public String getTextViews() { return textViews; }
    public String getTextUrl() { return textUrl; }
    public String getThumbImage() { return thumbImage; }
    /**
     * StoryListFragment hides rows whose isAd is true instead of drawing them.
     */
    public boolean isAd() { return isAd; }
}
