/*
 * Holds a pooja count with god display fields; every field is nullable and defaults to null.
 */
package com.dranevia.virtualpooja.data.remote.dto

data class PoojaGodStats(
    var poojaCount : Int? = null,
    var gName : String? = null,
    var vType : String? = null,
    var gImg : String? = null,
    var isLocalRes : Boolean? = null
)
