/*
 * Builds the Google Maps info window for a temple marker from the nearby_address_info layout,
 * taking name and address from a NearbyTemple stored in the marker's tag.
 */
package com.dranevia.tamilcalendar.nearby

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dranevia.tamilcalendar.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class TempleInfoWindowAdapter(private val context: Context) : GoogleMap.InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker): View? {
        val view: View = LayoutInflater.from(context).inflate(R.layout.nearby_address_info, null)
        val name = view.findViewById<TextView>(R.id.templeName)
        val address: TextView = view.findViewById(R.id.address)
        val imageView: ImageView = view.findViewById(R.id.templeIcon)
        // A tag that is absent or not a NearbyTemple gives null, leaving both text views empty
        // while the icon still shows.
        val temple = marker.tag as? NearbyTemple
        name.text = temple?.name
        address.text = if (temple != null) temple.address else null
        imageView.setImageResource(R.drawable.ic_temple_24)
        return view
    }

    override fun getInfoContents(marker: Marker): View? {
        return null
    }
}
