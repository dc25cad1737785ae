/*
 * Reloads the god category list for whichever avatar id the room view model reports as last
 * selected.
 */
package com.dranevia.virtualpooja.ui.homeScreen

class LoadGodCategoriesCoroutine(
    private val fragment: PoojaFragment
) {
    fun invoke() {
        fragment.poojaRoomViewModel.getGodCategoryList(
            fragment.poojaRoomViewModel.getLastSelectedAvatarId()
        )
    }
}
