/*
 * Callback contract reporting, per id, when a load starts, returns a request, or fails.
 */
package app.ads;

import app.requests.Listeners;

public interface LoadEvents {

    void onLoadStart(String id, RequestHandler handler);

    void onLoadResult(String id, Listeners.Request request);

    void onLoadFailed(String id, RequestHandler handler);
}
