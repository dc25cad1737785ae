/*
 * Holds the same VirtualPoojaPaymentViewModel class name string as
 * VirtualPoojaPaymentViewModelNames, in a separate class.
 */
package com.dranevia.virtualpooja.ui.coinsPayment;

public abstract class VirtualPoojaPaymentViewModelNamesCopy {
  public static String viewModelClassName =
      "com.dranevia.virtualpooja.ui.coinsPayment.VirtualPoojaPaymentViewModel";
}
