/*
 * Holds the same VirtualPoojaViewModel class name string as VirtualPoojaViewModelNames, in a
 * separate class.
 */
package com.dranevia.virtualpooja.ui.homeScreen;

public abstract class VirtualPoojaViewModelNamesCopy {
  public static String viewModelClassName =
      "com.dranevia.virtualpooja.ui.homeScreen.VirtualPoojaViewModel";
}
