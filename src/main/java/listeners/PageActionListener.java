package listeners;

/**
 * Host of the Prime pages (premium hub, subscription info, ad-free page): opens the subscription
 * web page at the given URL.
 */
public interface PageActionListener {
    void openSubsWebView(String url);
}
