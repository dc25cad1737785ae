/*
 * Holds one coin transaction entry; every field is nullable and defaults to null.
 */
package com.dranevia.virtualpooja.data.remote.dto

data class CoinTransaction(
    var title : String? = null,
    var coinCount : String? = null,
    var tDate : String? = null,
    var tType : String? = null
)
