/*
 * Holds one carousel page's values as strings, filled through the setters and read back through
 * the getters. Nothing is parsed or checked here, so colours, sizes and the share values reach
 * their readers exactly as they were set.
 */
package model;

/**
 * One page of the promo gallery carousel: its image, the promo it opens, the bottom link text and
 * its colours and size, and the share flag and text.
 */
public class ListFragment2 {
    /**
     * No field has an initial value, so each getter returns null until its setter is called.
     */
    private String image;
    private String promoData;
    private String bottomText;
    private String textShare;
    /**
     * textShare and shareText are two separate fields; setting one leaves the other unchanged.
     */
    private String shareText;
    /**
     * Colours are kept as text, not as colour ints.
     */
    private String bgColor;
    private String textColor;
    /**
     * bg and bgColor are likewise stored independently of each other.
     */
    private String bg;
    private String fontSize;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPromoData() {
        return promoData;
    }

    public void setPromoData(String promoData) {
        this.promoData = promoData;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public String getTextShare() {
        return textShare;
    }

    public void setTextShare(String textShare) {
        this.textShare = textShare;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }
}
