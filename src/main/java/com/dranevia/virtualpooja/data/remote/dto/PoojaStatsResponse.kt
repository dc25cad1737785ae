/*
 * Holds summary and god stats lists, each nullable and null by default.
 */
package com.dranevia.virtualpooja.data.remote.dto

import java.util.ArrayList

data class PoojaStatsResponse (
    val poojaSummary: ArrayList<PoojaSummary>? = null,
    val poojaGodStats: ArrayList<PoojaGodStats>? = null
)
