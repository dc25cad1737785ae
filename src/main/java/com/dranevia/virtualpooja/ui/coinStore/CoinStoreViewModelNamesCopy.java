/*
 * Holds the same CoinStoreViewModel class name string as CoinStoreViewModelNames, in a separate
 * class.
 */
package com.dranevia.virtualpooja.ui.coinStore;

public abstract class CoinStoreViewModelNamesCopy {
  public static String viewModelClassName =
      "com.dranevia.virtualpooja.ui.coinStore.CoinStoreViewModel";
}
