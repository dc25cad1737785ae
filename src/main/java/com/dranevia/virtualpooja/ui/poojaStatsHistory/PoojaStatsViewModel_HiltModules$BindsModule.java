package com.dranevia.virtualpooja.ui.poojaStatsHistory;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Binds PoojaStatsViewModel into the ViewModel-scoped map under a lazy class key so Hilt's
 * factory can build it. The key must match KeyModule's.
 */
@dagger.Module
@InstallIn(ViewModelComponent.class)
public abstract class PoojaStatsViewModel_HiltModules$BindsModule {
  private PoojaStatsViewModel_HiltModules$BindsModule() {
  }

  @Binds
  @IntoMap
  @LazyClassKey(PoojaStatsViewModel.class)
  @HiltViewModelMap
  public abstract ViewModel binds(PoojaStatsViewModel vm);
}
