/*
 * Adds UpdateCoinWorker's assisted factory to the singleton component's worker-factory map, so the
 * worker can be built with its injected dependencies when it is requested by class name.
 */
package com.dranevia.virtualpooja.utils;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Puts UpdateCoinWorker's factory into HiltWorkerFactory's map under the worker's class name.
 */
@Module
@InstallIn(SingletonComponent.class)
@OriginatingElement(
    topLevelClass = UpdateCoinWorker.class
)
public interface UpdateCoinWorker_HiltModule {
  /**
   * The string key has to equal UpdateCoinWorker's fully qualified class name, since that name is
   * the lookup key.
   */
  @Binds
  @IntoMap
  @StringKey("com.dranevia.virtualpooja.utils.UpdateCoinWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(UpdateCoinWorker_AssistedFactory factory);
}
