/*
 * Data holder for one dashboard section: title, icon name, section code and slider flag, plus
 * sub-items for a slider row. Every String field starts empty rather than null, so
 * equalsIgnoreCase calls on an item whose fields were never set do not throw.
 */
package app.dashboard;

import java.util.ArrayList;

public class DashboardItem{


    private String subtitle = "";
    private String secondaryText = "";
    private String icon = "";
    /**
     * Stays null until it is set; only slider rows receive a list, holding SliderItem objects.
     */
    private ArrayList subItems;
    private String sliderFlag = "";
    public ArrayList getSubItems() {
        return subItems;
    }

    public String getIcon() {
        return icon;
    }

    public String getSliderFlag() {
        return sliderFlag;
    }

    public String getSectionCode() {
        return sectionCode;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSubItems(ArrayList subItems) {
        this.subItems = subItems;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSliderFlag(String sliderFlag) {
        this.sliderFlag = sliderFlag;
    }

    public void setSectionCode(String sectionCode) {
        this.sectionCode = sectionCode;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title = "";
    private String sectionCode = "";

}
