/*
 * A Serializable holder for one temple-screen row, built by one of two constructors; the
 * constructor chosen fixes isCategory for the object's life. The temple constructor fills the
 * name, location, page, details and image fields. The category constructor fills the title,
 * heading, author, count, code and header image. Each leaves the other's fields null.
 */
package com.dranevia.tamilcalendar.temples;

import java.io.Serializable;

/**
 * One row of the legacy temple screens: a temple (with its page and its details JSON) or a temple
 * category of TempleDashboardList's category tab.
 */
public class TempleItem implements Serializable {
    private String templeName, location, webUrl, info, thumbImage, textViews, adNetwork;
    private boolean isAd;
    private String title, subHeading, author, rsCount, catCode, headerImage, subTitle;
    /**
     * Final and set only in a constructor, so a row can never switch between temple and category
     * once it is built.
     */
    private final boolean isCategory;

    /** A temple, or an ad slot when isAd is true. */
    public TempleItem(String templeName, String location, String webUrl, String info,
                      String thumbImage, String textViews, boolean isAd, String adNetwork) {
        this.templeName = templeName;
        this.location = location;
        this.webUrl = webUrl;
        this.info = info;
        this.thumbImage = thumbImage;
        this.textViews = textViews;
        this.isAd = isAd;
        this.adNetwork = adNetwork;
        // webUrl is what TempleTabFragment passes to TemplesInfo as "url", and info is what it
        // hands to the host's details dialog.
        this.isCategory = false;
    }

    /** A temple category. */
    public TempleItem(String title, String subHeading, String author, String rsCount,
                      String catCode, String headerImage, String subTitle) {
        // Category rows never set isAd, so it stays false and TempleTabFragment always draws them.
        this.title = title;
        this.subHeading = subHeading;
        this.author = author;
        this.rsCount = rsCount;
        this.catCode = catCode;
        this.headerImage = headerImage;
        this.subTitle = subTitle;
        this.isCategory = true;
    }

    public boolean isCategory() { return isCategory; }
    public boolean isAd() { return isAd; }
    public String getTempleName() { return templeName; }
    public String getLocation() { return location; }
    public String getWebUrl() { return webUrl; }
    public String getInfo() { return info; }
    public String getThumbImage() { return thumbImage; }
    public String getTextViews() { return textViews; }
    public String getTitle() { return title; }
    public String getSubHeading() { return subHeading; }
    public String getAuthor() { return author; }
    public String getRsCount() { return rsCount; }
    public String getCatCode() { return catCode; }
    public String getHeaderImage() { return headerImage; }
}
