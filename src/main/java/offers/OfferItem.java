package offers;

/**
 * One offer-wall card: the feed's fields (isAd, order, lang, type, img, action) as the offer table
 * stores them (is_ad, item_order, lang, item_type, img_url, item_action).
 */
public class OfferItem {
    private String isAd = "";
    private int order;
    private String lang = "";
    private String type = "";
    private String image = "";
    private String action = "";

    public String getIsAd() { return isAd; }
    public void setIsAd(String isAd) { this.isAd = isAd; }

    public int getItemOrder() { return order; }
    public void setOrder(int order) { this.order = order; }

    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }

    public String getItemType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setItemType(String type) { this.type = type; }

    public String getImageUrl() { return image; }
    public void setImage(String image) { this.image = image; }
    public void setImageUrl(String image) { this.image = image; }

    public String getAction() { return action; }
    public String getItemAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public void setItemAction(String action) { this.action = action; }
}
