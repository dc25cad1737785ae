package com.dranevia.wallpaper;

/** One wallpaper: its id, the thumbnail shown in the list and the full picture. */
public class WallpaperItem {
    private final int imageId;
    private final String thumbUrl;
    private final String imageUrl;

    public WallpaperItem(int imageId, String thumbUrl, String imageUrl) {
        this.imageId = imageId;
        this.thumbUrl = thumbUrl;
        this.imageUrl = imageUrl;
    }

    public int getImageId() {
        return imageId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
