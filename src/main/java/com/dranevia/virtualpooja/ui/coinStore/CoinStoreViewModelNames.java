/*
 * Holds the fully qualified CoinStoreViewModel class name in a public static, non-final string.
 */
package com.dranevia.virtualpooja.ui.coinStore;

public abstract class CoinStoreViewModelNames {
  public static String viewModelClassName =
      "com.dranevia.virtualpooja.ui.coinStore.CoinStoreViewModel";
}
