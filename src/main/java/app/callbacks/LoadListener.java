/*
 * Marker interface that adds nothing to the Play Core StateUpdatedListener it extends.
 */
package app.callbacks;

import com.google.android.play.core.listener.StateUpdatedListener;

public interface LoadListener extends StateUpdatedListener {

}
