/*
 * Holds the same PoojaRoomViewModel class name string as PoojaRoomViewModelNames, in a separate
 * class.
 */
package com.dranevia.virtualpooja.ui.homeScreen;

public abstract class PoojaRoomViewModelNamesCopy {
  public static String viewModelClassName =
      "com.dranevia.virtualpooja.ui.homeScreen.PoojaRoomViewModel";
}
