/*
 * Stores the same CoinHistoryViewModel class name in a public, non-final static string.
 */
package com.dranevia.virtualpooja.ui.coinHistory;

public abstract class CoinHistoryViewModelNameRef {
  public static String viewModelClassName = "com.dranevia.virtualpooja.ui.coinHistory.CoinHistoryViewModel";
}
