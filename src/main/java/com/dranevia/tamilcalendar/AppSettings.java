package com.dranevia.tamilcalendar;

/**
 * Paging state of the latest / popular article lists (and their category views), as the server's
 * last page reported it: the index the next page starts from and its "loadMore" flag ("Y" while
 * more pages remain). Until a first page has answered, lists start at 0 and may load.
 */
public class AppSettings {

    private static int latestIndex = 0;
    private static String latestLoadMore = "Y";
    private static int popularIndex = 0;
    private static String popularLoadMore = "Y";
    private static int categoryLatestIndex = 0;
    private static String categoryLatestLoadMore = "Y";
    private static int categoryPopularIndex = 0;
    private static String categoryPopularLoadMore = "Y";

    public static int getLatestStartIndex() { return latestIndex; }
    public static void setLatestStartIndex(int index) { latestIndex = index; }
    public static void setLatestEndIndex(int index) { latestIndex = index; }
    public static String getLatestLoadMore() { return latestLoadMore; }
    public static void setLatestLoadMore(String loadMore) { latestLoadMore = loadMore; }

    public static int getPopularStartIndex() { return popularIndex; }
    public static void setPopularEndIndex(int index) { popularIndex = index; }
    public static String getPopularLoadMore() { return popularLoadMore; }
    public static void setPopularLoadMore(String loadMore) { popularLoadMore = loadMore; }

    // The popular list's next start index and flag under their other names.
    public static int getNextIndex() { return popularIndex; }
    public static void setNextIndex(int index) { popularIndex = index; }
    public static String getLoadMore() { return popularLoadMore; }
    public static void setLoadMore(String loadMore) { popularLoadMore = loadMore; }

    public static int getCategoryLatestStartIndex() { return categoryLatestIndex; }
    public static void setCategoryLatestEndIndex(int index) { categoryLatestIndex = index; }
    public static String getCategoryLatestLoadMore() { return categoryLatestLoadMore; }
    public static void setCategoryLatestLoadMore(String loadMore) { categoryLatestLoadMore = loadMore; }

    public static int getCategoryPopularStartIndex() { return categoryPopularIndex; }
    public static void setCategoryPopularEndIndex(int index) { categoryPopularIndex = index; }
    public static String getCategoryPopularLoadMore() { return categoryPopularLoadMore; }
    public static void setCategoryPopularLoadMore(String loadMore) { categoryPopularLoadMore = loadMore; }

    // Footer flags of the pariharam lists: type "P" (popular) and the others (latest), plain and
    // category views.
    public static String isPariharamPEnabled() { return popularLoadMore; }
    public static String isPariharamEnabled() { return latestLoadMore; }
    public static String getPaidPariharamFlag() { return categoryPopularLoadMore; }
    public static String getPariharamFlag() { return categoryLatestLoadMore; }
}
