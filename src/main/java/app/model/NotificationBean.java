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
    private String isHeading = "";
    private String payload = "";
    private String imageOnly = "N";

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
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setPublishDate(String publishDate) { this.publishDate = publishDate; }
    public void setIsHeading(String isHeading) { this.isHeading = isHeading; }
    public void setPayload(String payload) { this.payload = payload; }

    public String getImageOnly() { return imageOnly; }
}
