/*
 * Declares the Hilt entry point, installed in the fragment component, through which that component
 * injects GodListFragment's members.
 */
package com.dranevia.virtualpooja.ui.godListing;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = GodListFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface GodListFragment_GeneratedInjector {
  void injectGodListFragment(GodListFragment godListFragment);
}
