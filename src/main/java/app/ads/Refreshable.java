/*
 * Single callback signalling that some work has finished.
 */
package app.ads;

public interface Refreshable {
    void onFinished();
}
