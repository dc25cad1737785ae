/*
 * Holds CoinHistoryViewModel's fully qualified class name in a mutable static string.
 */
package com.dranevia.virtualpooja.ui.coinHistory;

public abstract class CoinHistoryViewModelNameHolder {
  public static String viewModelClassName = "com.dranevia.virtualpooja.ui.coinHistory.CoinHistoryViewModel";
}
