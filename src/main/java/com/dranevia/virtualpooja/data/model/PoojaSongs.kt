/*
 * Song record whose fields are all mutable, so changing isPlaying or isSelected changes its equals
 * and hashCode.
 */
package com.dranevia.virtualpooja.data.model

data class PoojaSongs(var songId:Int, var songName: String, var songSubtitle: String, var isPlaying: Boolean = false, var isSelected: Boolean = false, var rawSongResId: Int)
