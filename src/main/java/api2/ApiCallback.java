/*
 * Receives one request's outcome: the response body on success, or a bare failure signal.
 */
package api2;

public interface ApiCallback {
    void ApiSuccess(String response);
    void ApiError();
}
