/*
 * Callbacks for an ad's load outcome, display, closing and leaving the app.
 */
package com.dranevia.house.ads.listener

interface AdListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(exception: Exception)
    fun onAdClosed()
    fun onAdShown()
    fun onApplicationLeft()
}
