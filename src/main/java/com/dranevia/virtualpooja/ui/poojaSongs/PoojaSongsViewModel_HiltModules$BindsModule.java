package com.dranevia.virtualpooja.ui.poojaSongs;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Binds PoojaSongsViewModel into the ViewModel-scoped map under a lazy class key so Hilt's
 * factory can build it. The key must match KeyModule's.
 */
@dagger.Module
@InstallIn(ViewModelComponent.class)
public abstract class PoojaSongsViewModel_HiltModules$BindsModule {
  private PoojaSongsViewModel_HiltModules$BindsModule() {
  }

  @Binds
  @IntoMap
  @LazyClassKey(PoojaSongsViewModel.class)
  @HiltViewModelMap
  public abstract ViewModel binds(PoojaSongsViewModel vm);
}
