/*
 * Declares the Hilt entry point, installed in the activity component, that
 * Hilt_VirtualPoojaActivity.inject() casts its component to in order to inject
 * VirtualPoojaActivity.
 */
package com.dranevia.virtualpooja.ui.homeScreen;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = VirtualPoojaActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface VirtualPoojaActivity_GeneratedInjector {
  void injectVirtualPoojaActivity(VirtualPoojaActivity virtualPoojaActivity);
}
