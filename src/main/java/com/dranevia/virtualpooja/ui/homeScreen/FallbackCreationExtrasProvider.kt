/*
 * Supplies ViewModel creation extras from an optional producer, falling back to the host
 * activity's default extras.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class FallbackCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val parent: Fragment
) : () -> CreationExtras {
    /**
     * requireActivity throws if the fragment is detached when this is invoked.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: parent.requireActivity().defaultViewModelCreationExtras
}
