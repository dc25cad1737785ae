package com.dranevia.slider;

/**
 * One card of the dashboard slider: its image, the promo it opens (a JSON string with actionType
 * and data) and its analytics value and tracking flag.
 */
public class SliderItem {
    private String image;
    private String promoData;
    private String analyticsValue;
    private String canTrack;

    public String getImageUrl() {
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

    public void setAnalyticsValue(String analyticsValue) {
        this.analyticsValue = analyticsValue;
    }

    public void setCanTrack(String canTrack) {
        this.canTrack = canTrack;
    }
}
