/*
 * Backs the home screen with saved pooja settings and one looping mantra player. The event id,
 * time ranges, login state and alarm flag are read and written through SharedPrefHelper, and the
 * time ranges are stored as Gson JSON. Audio state lives in mediaPlayer, currentResId and
 * isPaused. togglePlayPause and its private helpers keep these three in step, and isPlaying
 * mirrors them to the UI. stopCurrentAudio releases the player and resets all three, and onCleared
 * calls it. Reward claims become JSON transactions that are handed to the repository inside
 * viewModelScope.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dranevia.utils.UserInfoProvider
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.data.remote.dto.DefaultGod
import com.dranevia.virtualpooja.data.remote.dto.TimeRange
import com.dranevia.virtualpooja.data.remote.dto.TransactionItem
import com.dranevia.virtualpooja.data.repository.PoojaRepository
import com.dranevia.virtualpooja.ui.homeScreen.poojaAlarm.PoojaAlarmManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@HiltViewModel
class PoojaViewModel @Inject constructor(private val repository: PoojaRepository, application: Application) : AndroidViewModel(application) {

    /**
     * At most one player exists at a time, because playNewAudio releases the previous one before
     * it creates the next.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var currentResId: Int? = null
    /**
     * Set true only by pauseAudio, which lets togglePlayPause tell a paused track from a stopped
     * one.
     */
    private var isPaused: Boolean = false

    // LiveData to notify UI
    private val _isPlaying = MutableLiveData(false)
    val isPlaying: LiveData<Boolean> = _isPlaying

    private var sharedPrefHelper = SharedPrefHelper(getApplication<Application>().applicationContext)

    fun updateEventId(eventId: String) {
        sharedPrefHelper.eventId = eventId
    }
    fun isLoginedUser(): Boolean {
        return sharedPrefHelper.isVerifiedPhone
    }

    fun getTimeRanges(): List<TimeRange>? {
        val json: String = sharedPrefHelper.poojaTimeRange
        // An empty string means no ranges are saved, because saveTimeRanges writes it for an empty
        // list, so callers get null rather than an empty list.
        if (json.length > 0) {
            val type = object : TypeToken<List<TimeRange>>() {}.type

            val timeRanges: List<TimeRange> = Gson().fromJson(json, type)
            return timeRanges
        } else {
            return null
        }
    }

    fun saveTimeRanges(timeRanges: List<TimeRange>) {
        if (!timeRanges.isEmpty()) {
            val json: String = Gson().toJson(timeRanges)
            sharedPrefHelper.poojaTimeRange = json
        } else {
            sharedPrefHelper.poojaTimeRange = ""
        }
    }

    fun canCallProfileApi(): Boolean {
        return !sharedPrefHelper.profileApiCalled
    }

    /**
     * The dialog is allowed only when the saved god/avatar pair differs from defaultGod and the
     * saved event id also differs. Example: saved godId 3, avatarId 1 and event "A"; defaultGod
     * 3/2 with eventId "B" gives true, while eventId "A" gives false.
     */
    fun canShowGodChangeDialog(eventId: String, defaultGod: DefaultGod): Boolean {
        val godId: Int = sharedPrefHelper.godId
        val isGodIdSame: Boolean = defaultGod.godId == godId

        val avatarId: Int = sharedPrefHelper.avatarId
        val isAvatarIdSame: Boolean = defaultGod.avatarId == avatarId

        val eventIdSame: Boolean = sharedPrefHelper.eventId == eventId

        return !(isGodIdSame && isAvatarIdSame) && !eventIdSame
    }

    /**
     * Tapping the track that is playing pauses it, and tapping the paused track resumes it. Any
     * other tap, such as a different track or nothing loaded, starts that track from the
     * beginning.
     */
    fun togglePlayPause(resId: Int) {
        viewModelScope.launch {
            try {
                if (_isPlaying.value == true) {
                    if (currentResId == resId) {
                        pauseAudio()
                    } else {
                        playNewAudio(resId)
                    }
                } else {
                    if (isPaused) {
                        if (currentResId == resId) {
                            resumeAudio()
                        } else {
                            playNewAudio(resId)
                        }
                    } else {
                        playNewAudio(resId)
                    }
                }
            } catch (e: Exception) {
                // Any failure, such as the player failing to start, leaves the UI showing not
                // playing.
                _isPlaying.postValue(false)
            }
        }
    }

    private fun pauseAudio() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.pause()
            }
            // isPaused is set even when there is no player, so a later toggle with the same id
            // goes to resumeAudio, which also skips the null player.
            isPaused = true
            _isPlaying.postValue(false)
        } catch (e: Exception) {
        }
    }

    private fun resumeAudio() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.start()
            }
            isPaused = false
            _isPlaying.postValue(true)
        } catch (e: Exception) {
        }
    }

    private fun playNewAudio(resId: Int) {
        // Stopping first releases the old player and clears currentResId, so the new id has to be
        // assigned after this call.
        stopCurrentAudio()

        currentResId = resId

        // create returns null when the resource cannot be prepared, in which case the apply block
        // is skipped.
        mediaPlayer = MediaPlayer.create(getApplication(), resId)
        mediaPlayer?.apply {
            // While looping, the player does not report completion, so the empty completion
            // listener is not reached in normal playback.
            isLooping = true
            start()
            setOnCompletionListener {}
            // Returning true marks the error as handled. The reset state makes the next toggle
            // start the track fresh.
            setOnErrorListener { _, _, _ ->
                _isPlaying.postValue(false)
                isPaused = false
                currentResId = null
                true
            }
        }
        isPaused = false
        _isPlaying.postValue(true)
    }

    private fun stopCurrentAudio() {
        try {
            // stop can throw in some player states, but the finally block still releases the
            // player and clears every field.
            mediaPlayer?.stop()
        } catch (e: Exception) {
        } finally {
            mediaPlayer?.release()
            mediaPlayer = null
            isPaused = false
            currentResId = null
            _isPlaying.postValue(false)
        }
    }

    fun mantraPlaying() : Boolean {
        // Reads the player directly, unlike isPlaying, whose value postValue updates later on the
        // main thread.
        return mediaPlayer?.isPlaying == true
    }

    fun setMantraVolumeHigh() {
        // Full mantra volume
        mediaPlayer?.setVolume(1.0f, 1.0f)
    }

    fun setMantraVolumeLow() {
        // Reduce mantra volume
        mediaPlayer?.setVolume(0.3f, 0.3f) // 30% volume
    }

    override fun onCleared() {
        super.onCleared()
        stopCurrentAudio()
    }

    fun pauseIfPlaying() {
        // Relies on the LiveData value, so a state change posted just before this call may not be
        // visible yet.
        if (_isPlaying.value == true) {
            pauseAudio()
        }
    }

    fun stopIfPlaying() {
        if (_isPlaying.value == true) {
            stopCurrentAudio()
        }
    }

    fun setReminder(canSetAlarm: Boolean, context: Context) {
        // A new PoojaAlarmManager is built on each call, and the saved flag records which action
        // was taken.
        val poojaAlarmManager = PoojaAlarmManager(context)
        if (canSetAlarm) {
            poojaAlarmManager.resetPoojaAlarm()
            sharedPrefHelper.isPoojaAlarmSet = true
        } else {
            poojaAlarmManager.cancelPoojaAlarm()
            sharedPrefHelper.isPoojaAlarmSet = false
        }
    }

    fun storeRewardData(isRewardClaimed: Boolean, rewardId: Int) {
        val currentFormattedDate = getCurrentFormattedDate()
        val userPhone = UserInfoProvider(getApplication<Application>().applicationContext).getUserPhone()
        // Only the "reward" tag, the date, the claim flag, the reward id and the phone are filled
        // in; the other arguments are null.
        val transaction = TransactionItem(
            "reward",
            null,
            null,
            currentFormattedDate,
            null,
            null,
            null,
            null,
            isRewardClaimed,
            rewardId,
            userPhone
        )
        val json: String = Gson().toJson(transaction)
        // The write runs in viewModelScope and is cancelled if the ViewModel is cleared before it
        // finishes.
        viewModelScope.launch {
            repository.storeTransaction(json)
        }
    }

    /**
     * Suspends, so the caller must supply the coroutine.
     */
    suspend fun removeTransactionHistory() {
        repository.clearAllTransactions()
    }

    private fun getCurrentFormattedDate(): String {
        val currentDate = Date()
        // The English locale keeps the spelled-out month name the same whatever the device
        // language.
        val sdf = SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
        return sdf.format(currentDate)
    }

}
