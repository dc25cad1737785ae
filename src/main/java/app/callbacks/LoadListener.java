package app.callbacks;

import app.listeners.BaseListener;

/**
 * Marker type that declares nothing beyond what BaseListener inherits.
 */
public interface LoadListener extends BaseListener {

}
