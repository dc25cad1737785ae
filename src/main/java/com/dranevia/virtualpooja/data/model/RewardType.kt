/*
 * Closed set of three singleton reward kinds; each toString returns the object's own name.
 */
package com.dranevia.virtualpooja.data.model

sealed class RewardType {
    data object Login : RewardType() {
        override fun toString() = "Login"
    }

    data object Event : RewardType() {
        override fun toString() = "Event"
    }

    data object Combined : RewardType() {
        override fun toString() = "Combined"
    }
}
