/*
 * Dagger module in the activity-retained component that adds PoojaViewModel's class key to Hilt's
 * key set, marking it as a view model Hilt may create.
 */
package com.dranevia.virtualpooja.ui.homeScreen;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@Module
@InstallIn(ActivityRetainedComponent.class)
public final class PoojaViewModel_HiltModules$KeyModule {
  private PoojaViewModel_HiltModules$KeyModule() {}

  /**
   * Contributes the key to the set; the returned true carries no other data.
   */
  @Provides
  @IntoMap
  @LazyClassKey(PoojaViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    return true;
  }
}
