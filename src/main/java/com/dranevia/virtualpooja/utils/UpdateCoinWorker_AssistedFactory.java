package com.dranevia.virtualpooja.utils;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

/**
 * Creates UpdateCoinWorker with its Context and WorkerParameters; the repository comes from the graph.
 */
@AssistedFactory
public interface UpdateCoinWorker_AssistedFactory extends WorkerAssistedFactory<UpdateCoinWorker> {
}
