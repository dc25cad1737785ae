/*
 * Declares the Hilt entry point, installed in the activity component, that
 * Hilt_VirtualPoojaPayment.inject() casts its component to in order to inject VirtualPoojaPayment.
 */
package com.dranevia.virtualpooja.ui.coinsPayment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = VirtualPoojaPayment.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface VirtualPoojaPayment_GeneratedInjector {
  void injectVirtualPoojaPayment(VirtualPoojaPayment virtualPoojaPayment);
}
