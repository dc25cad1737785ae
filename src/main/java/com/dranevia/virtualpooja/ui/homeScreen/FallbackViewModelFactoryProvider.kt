/*
 * Returns the host activity's default ViewModel factory, for building activity-scoped ViewModels
 * from a fragment.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class FallbackViewModelFactoryProvider(
    private val parent: Fragment
) : () -> ViewModelProvider.Factory {
    /**
     * Looked up on each call, so it throws if the fragment is unattached then.
     */
    override fun invoke(): ViewModelProvider.Factory =
        parent.requireActivity().defaultViewModelProviderFactory
}
