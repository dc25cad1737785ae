/*
 * Mutable holder for one temple's name, address, photo metadata list, map position and id, all
 * nullable; toString prints them under t-prefixed labels.
 */
package com.dranevia.tamilcalendar.nearby

import com.google.android.gms.maps.model.LatLng

data class NearbyTemple(
    var name: String? = null,
    var address: String? = null,
    var photoMetadatas: List<*>? = null,
    var latLng: LatLng? = null,
    var id: String? = null
) {
    override fun toString(): String {
        return "NearbyTemples(tName=$name, tAddress=$address, tphotoMetadatas=$photoMetadatas, tlatLong=$latLng, tId=$id)"
    }
}
