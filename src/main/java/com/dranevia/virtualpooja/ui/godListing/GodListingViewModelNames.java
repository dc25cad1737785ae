/*
 * Holds the fully qualified GodListingViewModel class name in a public static, non-final string.
 */
package com.dranevia.virtualpooja.ui.godListing;

public abstract class GodListingViewModelNames {
  public static String viewModelClassName =
      "com.dranevia.virtualpooja.ui.godListing.GodListingViewModel";
}
