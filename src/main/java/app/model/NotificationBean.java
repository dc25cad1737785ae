package app.model;

/**
 * One notification/article item: its reference id and version code (vCode), the item JSON it is
 * archived with (itemDetails) and the fields the special-notification list shows.
 */
public class NotificationBean {
    private int refId;
    private int versionCode;
    private String itemDetails = "";
    private String promoData = "";
    private String thumbImage = "";
    private String title = "";
    private String description = "";
    private String contentType = "";
    private String publishDate = "";
    private String payload = "";
    private String imageOnly = "N";
    private String canShowFav = "N";
    private String special = "N";
    private String favourite = "N";

    public int getRefId() { return refId; }
    public void setRefId(int refId) { this.refId = refId; }

    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public int getVCode() { return versionCode; }
    public void setVCode(int versionCode) { this.versionCode = versionCode; }

    public String getItemDetails() { return itemDetails; }
    public void setItemDetails(String itemDetails) { this.itemDetails = itemDetails; }

    public String getPromoData() { return promoData; }
    public void setPromoData(String promoData) { this.promoData = promoData; }

    public String getImageUrl() { return thumbImage; }
    public void setThumbImage(String thumbImage) { this.thumbImage = thumbImage; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }

    /** The older archive list's fields: the favourite toggle shown or not, the item special or not, archived or not. */
    public String getShowFav() { return canShowFav; }
    public void setCanShowFav(String canShowFav) { this.canShowFav = canShowFav; }
    public void setSpecial(String special) { this.special = special; }
    public String getFavourite() { return favourite; }
    public void setFavourite(String favourite) { this.favourite = favourite; }

    public String getDate() { return publishDate; }
    /** "Y" when the item has no publish date to show. */
    public String getHideDate() { return publishDate.isEmpty() ? "Y" : "N"; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setPublishDate(String publishDate) { this.publishDate = publishDate; }
    /** A heading ("Y") shows as an image-only banner. */
    public void setIsHeading(String isHeading) { this.imageOnly = isHeading; }
    public void setPayload(String payload) { this.payload = payload; }

    public String getImageOnly() { return imageOnly; }
}
