package listeners;

/**
 * Host that reloads its settings (plan status) again, after a retry or a finished purchase page.
 */
public interface RetryListener {
    void reloadSettings();
}
