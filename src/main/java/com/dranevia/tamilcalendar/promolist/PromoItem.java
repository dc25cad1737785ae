package com.dranevia.tamilcalendar.promolist;

/**
 * One row of a general promo list (PromoListFragment): the texts and image shown, and the promo
 * JSON that a tap hands to PromoFunction.
 */
public class PromoItem {
    private String title = "";
    private String subtitle = "";
    private String buttonText = "";
    private String imageUrl = "";
    private String promoData = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPromoData() {
        return promoData;
    }

    public void setPromoData(String promoData) {
        this.promoData = promoData;
    }
}
