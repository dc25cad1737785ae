package config;

/**
 * Where the shop's pictures live: the server gives a file name, these build its address (a name
 * that is already an address is kept). PAGE_SIZE is the number of products a page holds.
 */
public final class ImageUrls {

    public static final int PAGE_SIZE = 10;

    private static final String BASE = "https://www.app-portal.example/omspritualshop/uploads/";

    private ImageUrls() {
    }

    public static String productImageUrl(String name) {
        return url("product/", name);
    }

    public static String categoryImageUrl(String name) {
        return url("category/", name);
    }

    public static String sliderImageUrl(String name) {
        return url("news/", name);
    }

    private static String url(String folder, String name) {
        if (name == null || name.startsWith("http://") || name.startsWith("https://")) return name;
        return BASE + folder + name;
    }
}
