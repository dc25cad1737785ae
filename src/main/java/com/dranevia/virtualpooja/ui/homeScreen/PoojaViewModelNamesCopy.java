/*
 * Holds the same PoojaViewModel class name string as PoojaViewModelNames, in a separate class.
 */
package com.dranevia.virtualpooja.ui.homeScreen;

public abstract class PoojaViewModelNamesCopy {
  public static String viewModelClassName =
      "com.dranevia.virtualpooja.ui.homeScreen.PoojaViewModel";
}
