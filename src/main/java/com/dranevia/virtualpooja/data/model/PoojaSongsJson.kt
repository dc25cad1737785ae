/*
 * Read-only song record that holds rawSongName as a string, where PoojaSongs stores an integer
 * rawSongResId.
 */
package com.dranevia.virtualpooja.data.model

data class PoojaSongsJson (val songId:Int, val songName: String, val songSubtitle: String, val rawSongName: String)
