/*
 * Dagger module in the ViewModel component that adds GodListingViewModel to Hilt's ViewModel map,
 * so the Hilt ViewModel factory can construct it on request.
 */
package com.dranevia.virtualpooja.ui.godListing;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@Module
@InstallIn(ViewModelComponent.class)
public abstract class GodListingViewModel_HiltModules$BindsModule {
  private GodListingViewModel_HiltModules$BindsModule() {}

  /**
   * Binds the concrete view model as a ViewModel under its class key; LazyClassKey keys the map
   * without loading the class early.
   */
  @Binds
  @IntoMap
  @LazyClassKey(GodListingViewModel.class)
  @HiltViewModelMap
  public abstract ViewModel binds(GodListingViewModel vm);
}
