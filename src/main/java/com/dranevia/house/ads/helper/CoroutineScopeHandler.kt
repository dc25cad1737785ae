/*
 * Runs suspend blocks on a lazily built Default-dispatcher scope tied to one Job; dispose cancels
 * that Job along with its children.
 */
package com.dranevia.house.ads.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class CoroutineScopeHandler {

    private val job: Job by lazy { Job() }
    private val coroutineScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Default + job) }

    /**
     * The scope is never recreated, so blocks launched after dispose start already cancelled.
     */
    fun dispose() = coroutineScope.apply {
        coroutineContext.cancel()
        coroutineContext.cancelChildren()
    }

    fun launch(block: suspend () -> Unit) = coroutineScope.launch { block() }
}
