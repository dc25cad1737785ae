/*
 * Immutable row holder: the constructor stores six strings, which the getters return. imageType
 * and visible have no setter or constructor argument, so they always read false.
 */
package com.dranevia.tamilcalendar;

/**
 * One row of the classic dashboard list: its section type (the tile code), view style, title,
 * subtitle, image and "new" label.
 */
public class DashboardItem {
    private String type;
    private String viewStyle;
    private String title;
    private String subTitle;
    private String imageName;
    private String newLabel;
    private boolean imageType;
    private boolean visible;

    /**
     * Values are stored as passed, with no null check, trimming or copying.
     */
    public DashboardItem(String type, String viewStyle, String title, String subTitle, String imageName, String newLabel) {
        this.type = type;
        this.viewStyle = viewStyle;
        this.title = title;
        this.subTitle = subTitle;
        this.imageName = imageName;
        this.newLabel = newLabel;
    }

    public String getType() {
        return type;
    }

    public String getViewStyle() {
        return viewStyle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageName() {
        return imageName;
    }

    public boolean getImageType() {
        return imageType;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getNewLabel() {
        return newLabel;
    }
}
