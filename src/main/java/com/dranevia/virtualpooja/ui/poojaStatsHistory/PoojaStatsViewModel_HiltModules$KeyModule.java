package com.dranevia.virtualpooja.ui.poojaStatsHistory;

import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Adds PoojaStatsViewModel's class key to the activity-retained key set. The true value only
 * marks presence, telling the factory this ViewModel comes from Hilt.
 */
@dagger.Module
@InstallIn(ActivityRetainedComponent.class)
public final class PoojaStatsViewModel_HiltModules$KeyModule {
  private PoojaStatsViewModel_HiltModules$KeyModule() {
  }

  @Provides
  @IntoMap
  @LazyClassKey(PoojaStatsViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    return true;
  }
}
