/*
 * Holds the fully qualified VirtualPoojaPaymentViewModel class name in a public static, non-final
 * string.
 */
package com.dranevia.virtualpooja.ui.coinsPayment;

public abstract class VirtualPoojaPaymentViewModelNames {
  public static String viewModelClassName =
      "com.dranevia.virtualpooja.ui.coinsPayment.VirtualPoojaPaymentViewModel";
}
