package com.dranevia.virtualpooja.ui.poojaItems;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point on the fragment component; injecting through it fills PoojaItemListFragment's fields.
 */
@OriginatingElement(
    topLevelClass = PoojaItemListFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface PoojaItemListFragment_GeneratedInjector {
  void injectPoojaItemListFragment(PoojaItemListFragment poojaItemListFragment);
}
