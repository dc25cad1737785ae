/*
 * Declares the Hilt entry point, installed in the fragment component, through which that component
 * injects the members of CoinStoreFragment.
 */
package com.dranevia.virtualpooja.ui.coinStore;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CoinStoreFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface CoinStoreFragment_GeneratedInjector {
  void injectCoinStoreFragment(CoinStoreFragment coinStoreFragment);
}
