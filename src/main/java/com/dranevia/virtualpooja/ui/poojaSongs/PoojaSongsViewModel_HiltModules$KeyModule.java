package com.dranevia.virtualpooja.ui.poojaSongs;

import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Adds PoojaSongsViewModel's class key to the activity-retained key set. The true value only
 * marks presence, telling the factory this ViewModel comes from Hilt.
 */
@dagger.Module
@InstallIn(ActivityRetainedComponent.class)
public final class PoojaSongsViewModel_HiltModules$KeyModule {
  private PoojaSongsViewModel_HiltModules$KeyModule() {
  }

  @Provides
  @IntoMap
  @LazyClassKey(PoojaSongsViewModel.class)
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    return true;
  }
}
