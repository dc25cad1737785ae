/*
 * Callback interface that hands one string result to whoever implements it.
 */
package com.dranevia.tamilcalendar.otc_premium;

public interface TextCallback {
    void onTextReceived(String testID);
}
