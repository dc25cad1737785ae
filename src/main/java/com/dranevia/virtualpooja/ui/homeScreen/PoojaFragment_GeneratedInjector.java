/*
 * Declares the Hilt entry point, installed in the fragment component, through which that component
 * injects PoojaFragment's members.
 */
package com.dranevia.virtualpooja.ui.homeScreen;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PoojaFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface PoojaFragment_GeneratedInjector {
  void injectPoojaFragment(PoojaFragment poojaFragment);
}
