package listeners;

/**
 * Implemented by archive/NotificationDashboard: tells its Latest and Favourites tabs whether they
 * should reload when they start again (a nested screen changed a favourite while that tab was
 * selected).
 */
public interface TabStateListener {
    boolean shouldRefreshLatest();

    boolean shouldRefreshFavourites();
}
