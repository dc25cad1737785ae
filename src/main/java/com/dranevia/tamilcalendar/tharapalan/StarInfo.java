/*
 * Holds one row of a tharapalan table: star name, palan text, number and highlight flag. All four
 * start as empty strings, so a getter returns null only if null was set. This matters because
 * TharapalanAdapter calls equalsIgnoreCase on the highlight.
 */
package com.dranevia.tamilcalendar.tharapalan;

public class StarInfo {
    private String starName = "", palan = "", num = "", highlight="";

    public String getHighlight() {
        return highlight;
    }

    public String getNum() {
        return num;
    }

    public String getPalan() {
        return palan;
    }

    public String getStarName() {
        return starName;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPalan(String palan) {
        this.palan = palan;
    }

    public void setStarName(String starName) {
        this.starName = starName;
    }
}
