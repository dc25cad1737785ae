package com.dranevia.tools;

/**
 * Fields start as "", so the getters never return null unless a setter is given null.
 */
class ToolItem {
    private String title = "", code = "", icon = "";

    public String getCode() {
        return this.code;
    }
    public String getIcon() {
        return this.icon;
    }
    public String getTitle() {
        return this.title;
    }
    public void setCode(String c) {
        this.code = c;
    }
    public void setIcon(String i) {
        this.icon = i;
    }
    public void setTitle(String i) {
        this.title = i;
    }
}
