/*
 * Returns the host activity's ViewModelStore, so ViewModels kept there are shared with the
 * activity, not the fragment.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class FallbackViewModelStoreProvider(
    private val parent: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = parent.requireActivity().viewModelStore
}
