/*
 * Callback contract for reporting an item's result, an error, and completion.
 */
package com.dranevia.utils;

public interface StatusCallback {
    void onResult(String itemType, String imgURL, String picdate);

    void onError(String itemType, String intent);

    void onComplete();
}
