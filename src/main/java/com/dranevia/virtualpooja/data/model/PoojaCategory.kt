/*
 * Titled group holding a list of PoojaItem records as one value.
 */
package com.dranevia.virtualpooja.data.model

data class PoojaCategory(val title: String, val poojaItem: List<PoojaItem>)
