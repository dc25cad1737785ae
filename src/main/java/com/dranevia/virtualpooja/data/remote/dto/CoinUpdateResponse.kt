/*
 * Holds a single Boolean result flag, isSuccess, with no default value.
 */
package com.dranevia.virtualpooja.data.remote.dto

data class CoinUpdateResponse(
    val isSuccess : Boolean
)
