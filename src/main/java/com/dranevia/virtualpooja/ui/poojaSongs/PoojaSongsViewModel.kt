/*
 * Holds the pooja song list, tracks which row is selected and which is playing, and drives an
 * AudioPlayerManager for playback. setSongListState loads the list, updateSelectUsingId restores
 * the selection saved in SharedPrefHelper, and togglePlayPause changes both selection and
 * playback. Player completion and error callbacks clear the playing state. Each change posts a
 * fresh copy of the list through poojaSongsState, and the player is released in onCleared.
 */
package com.dranevia.virtualpooja.ui.poojaSongs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.data.model.PoojaSongs
import com.dranevia.virtualpooja.utils.AudioPlayerManager
import com.dranevia.virtualpooja.utils.ResultWrapper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@HiltViewModel
class PoojaSongsViewModel @Inject constructor(app: Application) : AndroidViewModel(app) {

    /**
     * Carries ResultWrapper.ValueResult values that wrap a snapshot of currentSongsList.
     */
    private val _poojaSongsState = MutableLiveData<ResultWrapper>()
    val poojaSongsState: LiveData<ResultWrapper> get() = _poojaSongsState

    private val sharedPrefs = SharedPrefHelper(app.applicationContext)

    private val audioPlayerManager = AudioPlayerManager(app.applicationContext)
    /**
     * currentSelectedItemIndex is a position in currentSongsList, while currentSelectedSongIndex
     * stores the songId of the item at that position, not a position.
     */
    private var currentSelectedItemIndex = 0
    var currentSelectedSongIndex = 0

    fun isSongPlaying(): Boolean = audioPlayerManager.isPlaying()

    /**
     * -1 means nothing is playing; getOrNull(-1) returns null, so flag resets against it do
     * nothing.
     */
    private var currentPlayingIndex: Int = -1
    private val currentSongsList = mutableListOf<PoojaSongs>()

    init {
        setupAudioPlayerCallbacks()
    }

    private fun clearSongData() {
        audioPlayerManager.stopAndRelease()
    }

    override fun onCleared() {
        super.onCleared()
        clearSongData()
    }

    fun saveSelectedSong() {
        // Persists the songId of the selected row so updateSelectUsingId can find it again later.
        sharedPrefs.poojaSongId = currentSongsList[currentSelectedItemIndex].songId
    }

    private fun postSongsState() {
        // toMutableList gives observers a new list instance each time, but it holds the same
        // PoojaSongs objects, so flag changes reach them.
        _poojaSongsState.postValue(ResultWrapper.ValueResult(currentSongsList.toMutableList()))
    }

    fun setSongListState(songList: List<PoojaSongs>) {
        currentSongsList.clear()
        currentSongsList.addAll(songList)
        // The selected position carries over from the previous list, and the stored songId is
        // refreshed from whatever item now sits at that position.
        currentSongsList.getOrNull(currentSelectedItemIndex)?.let { currentSelectedSongIndex = it.songId }
        postSongsState()
    }

    private fun setupAudioPlayerCallbacks() {
        // Completion and error reset the state the same way: clear the playing flag, set the index
        // to -1, and repost the list.
        audioPlayerManager.onPlaybackCompleted = {
            currentSongsList.getOrNull(currentPlayingIndex)?.isPlaying = false
            currentPlayingIndex = -1
            postSongsState()
        }
        audioPlayerManager.onPlaybackError = { error ->
            currentSongsList.getOrNull(currentPlayingIndex)?.isPlaying = false
            currentPlayingIndex = -1
            postSongsState()
        }
    }

    fun togglePlayPause(position: Int) {
        // Positions past the end of the list are ignored.
        if (position >= currentSongsList.size) return
        // Selection moves to the tapped row before playback changes; updateSelect does its work in
        // its own coroutine.
        updateSelect(position)
        viewModelScope.launch {
            try {
                val songs = currentSongsList[position]

                // Tapping the playing row again pauses it when its flag is set and resumes it
                // otherwise. For example, row 2 playing, tap 2 → pause; tap 2 again → resume.
                if (currentPlayingIndex == position) {
                    // Same song, toggle play/pause
                    if (songs.isPlaying) {
                        audioPlayerManager.pause()
                        songs.isPlaying = false
                    } else {
                        audioPlayerManager.resume()
                        songs.isPlaying = true
                    }
                } else {
                    // Stop current, play new
                    audioPlayerManager.stopAndRelease()
                    currentSongsList.getOrNull(currentPlayingIndex)?.isPlaying = false

                    audioPlayerManager.play(songs.rawSongResId)
                    songs.isPlaying = true
                    currentPlayingIndex = position
                }
            } catch (e: Exception) {
                currentSongsList.getOrNull(position)?.isPlaying = false
                currentSongsList.getOrNull(currentPlayingIndex)?.isPlaying = false
                currentPlayingIndex = -1
            } finally {
                // Posts in every case, so the UI reflects whichever branch ran.
                postSongsState()
            }
        }
    }

    fun updateSelectUsingId() {
        val songId = sharedPrefs.poojaSongId
        viewModelScope.launch {
            // Waits 100 ms inside the coroutine, then searches the list present at that time.
            delay(100)
            val index = currentSongsList.indexOfFirst { it.songId == songId }
            // If the stored id is not in the list, selection and state stay unchanged.
            if (index != -1) {
                currentSongsList[index].isSelected = true
                currentSelectedItemIndex = index
                currentSelectedSongIndex = currentSongsList[currentSelectedItemIndex].songId
                postSongsState()
            }
        }
    }

    private fun updateSelect(position: Int) {
        // Acts only for an in-range position different from the current selection, so re-tapping
        // the selected row changes nothing.
        if (position in 0 until currentSongsList.size && currentSelectedItemIndex != position) {
            viewModelScope.launch {
                // Does not post; the change is published by the next postSongsState call.
                currentSongsList[currentSelectedItemIndex].isSelected = false
                currentSongsList[position].isSelected = true
                currentSelectedItemIndex = position
                currentSelectedSongIndex = currentSongsList[currentSelectedItemIndex].songId
            }
        }
    }
}
