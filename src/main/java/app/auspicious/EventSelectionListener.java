package app.auspicious;

/**
 * Host of the auspicious event list: receives the chosen event as its JSON text.
 */
public interface EventSelectionListener {
    void onEventSelected(String ausData);
}
