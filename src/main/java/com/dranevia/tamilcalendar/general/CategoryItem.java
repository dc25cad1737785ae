/*
 * Mutable holder for one category's display strings; fields start null, and each getter returns
 * exactly what its setter last stored, with no checks or conversion.
 */
package com.dranevia.tamilcalendar.general;

/**
 * One category of a general section: title, sub-title, count and image, with the author and code it lists.
 */
public class CategoryItem {
    private String title;
    private String subTitle;
    /**
     * Author name and id are set separately, so one can be present without the other.
     */
    private String author;
    private String authorId;
    private String catCode;
    private String imgUrl;
    /**
     * The count is held as text; callers must parse it before comparing or adding.
     */
    private String rsCount;
    /**
     * Extra line of text, separate from subTitle; setting one leaves the other unchanged.
     */
    private String subText;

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
}
