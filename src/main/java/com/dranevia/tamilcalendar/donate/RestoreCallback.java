/*
 * Outcome hooks for PurchaseRestoreManager: onSuccess for status "S", onFailure for other
 * statuses, and onError for no response.
 */
package com.dranevia.tamilcalendar.donate;

public interface RestoreCallback {

  void onFailure();

  void onSuccess();

  void onError();
}
