/*
 * Callback through which DonateFragment hands the chosen donation amount to its host.
 */
package com.dranevia.tamilcalendar.donate;

public interface DonateListener {

  void onDonate(int amount);
}
