/*
 * Holds one tool's title, code and icon name as parsed from the tools JSON; each starts as an
 * empty string, so getters return "" until set.
 */
package com.dranevia.tools;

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
    public void setCode(String code) {
        this.code = code;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
