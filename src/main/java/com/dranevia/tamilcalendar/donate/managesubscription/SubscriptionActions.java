/*
 * Four no-argument callbacks that implementers supply for subscription actions.
 */
package com.dranevia.tamilcalendar.donate.managesubscription;

public interface SubscriptionActions {

    void openAdsFreeSubs();
    void openAdsFreeManageSubs();
    void openPrimeManageSubs();
    void restorePurchase();
}
