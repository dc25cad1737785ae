/*
 * Ties each pooja item category to a numeric id, a lookup key and a Tamil display label, with
 * lookups from id to key and from key to label.
 */
package com.dranevia.virtualpooja.ui.homeScreen

enum class PoojaItemCategory(
    val categoryId: Int,
    val key: String,
    val displayName: String
) {
    FLOWERS(2, "flower", "மலர்கள்"),
    POOJA_FOODS(3, "prasdam", "பூஜை நைவேத்தியம்"),
    INSTRUMENT_SOUNDS(4, "instrument", "பூஜை இசைக்கருவிகள்"),
    RITUAL_ITEM(6, "ritualItem", "பூஜை பொருள்");

    companion object {
        fun fromId(id: Int): String {
            // Ids with no matching entry, such as 1 or 5, yield a fixed fallback text instead of
            // null.
            return entries.find { it.categoryId == id }?.key ?: "Unknown Category"
        }

        fun getDisplayNameFromCKey(key: String): String {
            // Keys match without regard to case, so "FLOWER" finds FLOWERS. An unknown key gives
            // an empty label.
            return entries.find { it.key.equals(key, ignoreCase = true) }?.displayName.orEmpty()
        }

    }
}
