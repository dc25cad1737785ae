package x0;

/**
 * Host of the story list (StoryFrag): opens a story's page at the given URL.
 */
public interface PageActionListener {
    void openPage(String url);
}
