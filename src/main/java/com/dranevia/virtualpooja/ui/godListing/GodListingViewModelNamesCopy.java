/*
 * Holds the same GodListingViewModel class name string as GodListingViewModelNames, in a separate
 * class.
 */
package com.dranevia.virtualpooja.ui.godListing;

public abstract class GodListingViewModelNamesCopy {
  public static String viewModelClassName =
      "com.dranevia.virtualpooja.ui.godListing.GodListingViewModel";
}
