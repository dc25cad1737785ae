/*
 * Binds CoinHistoryViewModel into the ViewModel map of the ViewModel component, lazily keyed by
 * its class, so that Hilt's factory can build it by class. The private constructor blocks
 * instantiation.
 */
package com.dranevia.virtualpooja.ui.coinHistory;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@dagger.Module
@InstallIn(ViewModelComponent.class)
public abstract class CoinHistoryViewModel_HiltModules$BindsModule {
  private CoinHistoryViewModel_HiltModules$BindsModule() {
  }

  @Binds
  @IntoMap
  @LazyClassKey(CoinHistoryViewModel.class)
  @HiltViewModelMap
  public abstract ViewModel binds(CoinHistoryViewModel vm);
}
