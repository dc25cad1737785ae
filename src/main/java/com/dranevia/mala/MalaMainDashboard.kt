/*
 * Runs a mala bead-counting screen. Each tap or swipe scrolls a reversed bead list by one
 * position, raises the count and vibrates. When the count reaches the configured target, it opens
 * a completion screen, plays an alert and resets the round when that screen returns. Settings live
 * in the default SharedPreferences: target count, bead, thread and background themes, language,
 * chant music and its track. onCreate and initDrawerLayout read them, and the drawer dialogs, the
 * two spinners and the music switch rewrite them. Chant music goes through four small wrappers
 * into mediationSoundControl, which drives one AudioPlayerControl and records its state in
 * songState and mainPlayerAlreadyInited. The screen also toggles Do Not Disturb, runs a one-time
 * showcase tour and fills a promo strip from a remote config.
 */
package com.dranevia.mala

import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.palette.graphics.Palette
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.dranevia.showcase.ShowCaseBuilder
import com.dranevia.showcase.ShowCaseCircleView
import com.dranevia.showcase.ShowCaseCircleView.Gravity
import com.dranevia.showcase.ShowCaseCircleView.DismissType
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.utils.GlideHolder
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.UrlProvider
import com.dranevia.utils.VolleyManager

import app.theme.MalaThemeAdapter
import app.theme.PromoAdapter
import app.theme.ThemeAdapter

import audio.AudioPlayerControl

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click listener and its own item-selected listener. onClick dispatches on
 * the view id. onItemSelected serves only the sound spinner, because the language spinner gets a
 * separate anonymous listener in languageSettings.
 */
class MalaMainDashboard : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * The default SharedPreferences, assigned as the first step after setContentView in onCreate.
     * The methods below dereference it with !!, so none of them may run before onCreate has set
     * it.
     */
    private var pref: SharedPreferences? = null
    /**
     * Beads counted in the current round. moveRudra raises it by one, resetCounting sets it back
     * to 0 and setCountText compares it with malaCount to detect a finished round.
     */
    private var count = 0
    var restartCount: ImageView? = null
    /**
     * Index of the chosen chant track, seeded from CHANT_MUSIC_POSITION. mediateSong maps it to a
     * raw resource, and changeSoundSpinner selects it in the spinner.
     */
    private var currentSongPos = 0
    /**
     * Adapter of the bead list. The theme and count dialogs call notifyDataSetChanged on it after
     * saving a new bead, thread, background or count, so the visible rows redraw.
     */
    lateinit var adapter: MalaThemeAdapter
    private var recyclerview: RecyclerView? = null
    private var timeView: TextView? = null
    var drawerLayout: DrawerLayout? = null
    var drawerContainer: LinearLayout? = null
    var drawerBtn: ImageView? = null
    private var rudraAdapter: PromoAdapter? = null
    private lateinit var relatedRudraRecyclerview: RecyclerView
    /**
     * Track labels for the sound spinner. changeLanguage fills this from the English or the _tm
     * string array before changeSoundSpinner builds its adapter, so changeLanguage must run first.
     */
    private lateinit var soundsArray: Array<String>
    /**
     * Mirrors CHANT_MUSIC_ON. While it is false, mediationSoundControl ignores play, resume and
     * pause commands, and onPause and onResume send nothing.
     */
    private var toneStatus = false
    /**
     * Next bead position to scroll to. onCreate and resetCounting scroll to 4 and then set it to
     * 5, and moveRudra raises it together with count. It therefore stays at count + 5: after three
     * beads count is 3 and recyclerPos is 8.
     */
    private var recyclerPos = 4
    /**
     * Starts at 0 and becomes 1 only on the language spinner's first selection callback. Until
     * then, a language callback changes nothing on screen, and a sound spinner callback is only
     * logged, not applied.
     */
    var appStart = 0
    private var audioPlayerControl: AudioPlayerControl? = null
    /**
     * True once a play command has loaded a track, so later play or resume commands call resume
     * instead of loading it again. A stop command sets it back to false, and so does
     * updateSongPreference.
     */
    private var mainPlayerAlreadyInited = false
    private var tickPlayerAlreadyInited = false
    private var palletBgColor: Int? = null
    private var palletTxtColor: Int? = null
    var mShowCaseBuilder: ShowCaseBuilder? = null
    var mShowCaseView: ShowCaseCircleView? = null
    private var showCaseHandler: Handler? = null
    /**
     * Holds 'en' or 'tm'. Each text-setting method compares it with 'en' and otherwise uses the
     * _tm resources, so any other value shows the _tm texts.
     */
    private var malaLang = "tm"
    /**
     * Target bead count for one round, read from MALA_COUNT with 108 as the default.
     * openMalaCountDialog replaces it, accepting only values above 10.
     */
    var malaCount = 108
    /**
     * A vertical layout manager with reverseLayout set to true, so position 0 sits at the bottom
     * and higher positions lie above it. Its smoothScrollToPosition hands each scroll to a
     * SlowSmoothScroller aimed at the requested position, instead of the default scroller.
     */
    private val customLayoutManagerDown: LinearLayoutManager =
        object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true) {
            override fun smoothScrollToPosition(
                recyclerView: RecyclerView,
                state: RecyclerView.State,
                position: Int
            ) {
                // A new scroller is made for each call, given the target position and started
                // through startSmoothScroll on this layout manager.
                val smoothScroller: RecyclerView.SmoothScroller =
                    SlowSmoothScroller(this@MalaMainDashboard)
                smoothScroller.targetPosition = position
                startSmoothScroll(smoothScroller)
            }
        }
    var analyticsApp: AnalyticsTracker? = null
    /**
     * Commands for mediationSoundControl, which compares them ignoring case. songState keeps the
     * last play, resume, pause or stop command that was acted on.
     */
    private val songPlay = "SONG_PLAY"
    private val songPause = "SONG_PAUSE"
    private val songResume = "SONG_RESUME"
    private val songStop = "SONG_STOP"
    private val playAlertSound = "PLAY_ALERT_SOUND"
    /**
     * Null until the first command is acted on. updateSongPreference restarts playback only when
     * this is non-null and not SONG_STOP.
     */
    private var songState: String? = null
    /**
     * The order below matters. pref must exist before checkLanguageSettings, and malaLang before
     * any label is chosen. restartCount must be found before initDrawerLayout, whose
     * initPalatteColor calls bgChange, which tints restartCount and drawerBtn with !!.
     * initDrawerLayout must also run before urlCallSettings, whose response reads the lateinit
     * relatedRudraRecyclerview.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mala_main_dashboard)
        analyticsApp = AnalyticsTracker(this@MalaMainDashboard)
        pref = PreferenceManager.getDefaultSharedPreferences(this@MalaMainDashboard)
        checkLanguageSettings()
        // Read after the language check. The default 108 applies until the count dialog first
        // saves a value.
        malaCount = pref!!.getInt("MALA_COUNT", 108)
        drawerLayout = findViewById(R.id.drawer_layout)
        // Locked closed so edge swipes cannot open the drawer. drawerSetting still opens and
        // closes it from code through the header and drawer buttons.
        drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawerContainer = findViewById(R.id.carea)
        // Loaded before changeLanguage builds the sound spinner, so the spinner's setSelection
        // restores the saved track instead of the first one.
        currentSongPos = pref!!.getInt("CHANT_MUSIC_POSITION", 0)
        val swipeLayout: View = findViewById(R.id.lay)
        recyclerview = findViewById(R.id.lstMal)
        recyclerview!!.hasFixedSize()
        recyclerview!!.layoutManager = customLayoutManagerDown
        adapter = MalaThemeAdapter(this@MalaMainDashboard)
        recyclerview!!.adapter = adapter
        // Puts the list at position 4 and moves recyclerPos to 5, the same start state that
        // resetCounting restores.
        recyclerview!!.smoothScrollToPosition(recyclerPos)
        recyclerPos++
        SwipeTouchListener(this@MalaMainDashboard, swipeLayout, this@MalaMainDashboard)
        val toggle = findViewById<SwitchCompat>(R.id.toggle_switch)
        val toggleText = findViewById<TextView>(R.id.text_alert)
        // Chosen once from onCreate's language and captured by the switch listener below. Later
        // changeLanguage calls rewrite text_alert with their own strings, but a switch toggle
        // writes this label again.
        val musicLabel =
            if (malaLang == "en") getString(R.string.mala_switch_text) else getString(R.string.mala_switch_text_tm)
        // CHANT_MUSIC_ON defaults to true, so on a first launch music starts here. The onResume
        // that follows onCreate then sends SONG_RESUME, which finds mainPlayerAlreadyInited true
        // and resumes rather than reloading.
        if (pref!!.getBoolean("CHANT_MUSIC_ON", true)) {
            toneStatus = true
            toggle.isChecked = true
            toggle.isEnabled = true
            toggleText.text =
                "$musicLabel (${getString(R.string.mala_music_on)})"
            if (audioPlayerControl == null) audioPlayerControl =
                AudioPlayerControl(this@MalaMainDashboard)
            playerPlay()
        } else {
            toggleText.text =
                "$musicLabel (${getString(R.string.mala_music_off)})"
        }
        // Persists the choice first, then updates toneStatus before calling playerPlay, so that
        // mediationSoundControl accepts the play command. A player object is created if none
        // exists, in either branch.
        toggle.setOnCheckedChangeListener { _, isChecked ->
            pref!!.edit().putBoolean("CHANT_MUSIC_ON", isChecked).apply()
            toneStatus = isChecked
            if (audioPlayerControl == null) audioPlayerControl =
                AudioPlayerControl(this@MalaMainDashboard)
            if (isChecked) {
                toggleText.text =
                    "$musicLabel (${getString(R.string.mala_music_on)})"
                playerPlay()
            } else {
                toggleText.text =
                    "$musicLabel (${getString(R.string.mala_music_off)})"
                // Stopping also releases the player through mediationSoundControl and clears
                // mainPlayerAlreadyInited, so turning music back on loads the track again from
                // CHANT_MUSIC_POSITION.
                playerStop()
            }
        }
        restartCount = findViewById(R.id.restartImport)
        // The restart icon is routed through onClick, which resets the round only if at least one
        // bead has been counted.
        restartCount!!.setOnClickListener(this@MalaMainDashboard)
        registerAlarm()
        initDrawerLayout()
        // The tour is scheduled only while CAN_SHOW_SHOWCASE_MALA is true. showCaseView sets it to
        // false, and checkLanguageSettings reads the same flag to choose its source of language.
        if (pref!!.getBoolean("CAN_SHOW_SHOWCASE_MALA", true)) {
            initShowCaseView()
        }
        // The remote config is fetched only when NetworkUtils reports ONLINE, in any letter case.
        // Offline, relatedRudraSettings (already run from initDrawerLayout) works from whatever
        // config was saved on an earlier run.
        val getNetwork = NetworkUtils.getNetworkStatus(this@MalaMainDashboard)
        if ("ONLINE".equals(getNetwork, ignoreCase = true))
            urlCallSettings()
        // Runs after initDrawerLayout, so drawer labels, the switch text and the sound spinner end
        // up in malaLang. It is also the first place that fills soundsArray.
        changeLanguage()
        checkDNDMode()
        checkPowerSaverMode()
    }

    // 8 saves the current music volume and sets it to 8; any other value restores the saved volume
    private fun adjustAudioVolume(volume: Int) {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        if (volume == 8) {
            // The saved volume is kept in MalaCounters. Example: with music at volume 4,
            // openCompleteActivity passes 8, which stores 4 and raises the stream to 8.
            // onActivityResult then passes 10, which restores 4 rather than setting 10. Flags of 0
            // change the volume without showing the system volume panel.
            MalaCounters.DEFAULT_AUDIO_VOLUME = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MalaCounters.DEFAULT_AUDIO_VOLUME, 0)
        }
    }

    /**
     * Paints main_bg from BG_THEME_IMAGE. Four names map to their drawables, mala_white_bg to
     * plain white, and any other stored name to the light blue drawable. With nothing stored, the
     * default name selects light yellow.
     */
    fun backgroundThemeChange() {
        val imageCover = findViewById<ImageView>(R.id.main_bg)
        when (pref!!.getString("BG_THEME_IMAGE", "mala_bg_light_yellow")) {
            "mala_bg_light_blue" -> {
                imageCover.background = ContextCompat.getDrawable(
                    this@MalaMainDashboard,
                    R.drawable.mala_bg_light_blue
                )
            }

            "mala_bg_light_yellow" -> {
                imageCover.background = ContextCompat.getDrawable(
                    this@MalaMainDashboard,
                    R.drawable.mala_bg_light_yellow
                )
            }

            "mala_bg_violet" -> {
                imageCover.background = ContextCompat.getDrawable(
                    this@MalaMainDashboard,
                    R.drawable.mala_bg_violet
                )
            }

            "mala_bg_yellow" -> {
                imageCover.background = ContextCompat.getDrawable(
                    this@MalaMainDashboard,
                    R.drawable.mala_bg_yellow
                )
            }

            "mala_white_bg" -> {
                imageCover
                    .setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
            }

            else -> {
                imageCover.background = ContextCompat.getDrawable(
                    this@MalaMainDashboard,
                    R.drawable.mala_bg_light_blue
                )
            }
        }
    }

    /**
     * Rewrites the drawer labels and the music switch text for malaLang, reloads soundsArray from
     * the matching string array and then rebuilds the sound spinner. It must run again whenever
     * malaLang changes. Inside this method, the local malaCount is a TextView that hides the Int
     * field of the same name.
     */
    private fun changeLanguage() {
        val aumTxt =
            findViewById<TextView>(R.id.txt_aum)
        val clickTxt =
            findViewById<TextView>(R.id.txt_click)
        val malaPosition =
            findViewById<TextView>(R.id.txt_mala_position)
        val malaCount =
            findViewById<TextView>(R.id.txt_bg_theme)
        val mandhram =
            findViewById<TextView>(R.id.txt_mandhram)
        val mandhramAudioText =
            findViewById<TextView>(R.id.txt_mandhram_voice)
        val malaSwitch =
            findViewById<TextView>(R.id.text_alert)
        // Both branches read CHANT_MUSIC_ON from preferences rather than toneStatus. They agree,
        // since the switch listener writes both together.
        if (malaLang == "en") {
            aumTxt.text = getString(R.string.mala_common_zero)
            clickTxt.text =
                getString(R.string.mala_common_one)
            malaPosition.text = getString(R.string.mala_switch_text)
            malaCount.text = getString(R.string.mala_bg_theme)
            mandhram.text =
                getString(R.string.mala_bead_type)
            mandhramAudioText.text = getString(R.string.mala_thread_color)
            soundsArray = resources.getStringArray(R.array.settings_mala_music)
            if (pref!!.getBoolean("CHANT_MUSIC_ON", true)) {
                malaSwitch.text = getString(R.string.mala_switch_text) + " (" + getString(R.string.mala_music_on) + ")"
            } else {
                malaSwitch.text =
                    getString(R.string.mala_switch_text) + " (" + getString(R.string.mala_music_off) + ")"
            }
        } else {
            aumTxt.text = getString(R.string.mala_common_zero_tm)
            clickTxt.text =
                getString(R.string.mala_common_one_tm)
            malaPosition.text = getString(R.string.mala_switch_text_tm)
            malaCount.text = getString(R.string.mala_bg_theme_tm)
            mandhram.text =
                getString(R.string.mala_bead_type_tm)
            mandhramAudioText.text = getString(R.string.mala_thread_color_tm)
            soundsArray =
                resources.getStringArray(R.array.settings_mala_music_tm)
            if (pref!!.getBoolean("CHANT_MUSIC_ON", true)) {
                malaSwitch.text =
                    (getString(R.string.mala_switch_text_tm) + " ("
                            + getString(R.string.mala_music_on) + ")")
            } else {
                malaSwitch.text =
                    (getString(R.string.mala_switch_text_tm) + " ("
                            + getString(R.string.mala_music_off) + ")")
            }
        }
        // Rebuilt last, because the spinner adapter takes the soundsArray just loaded above.
        changeSoundSpinner()
    }

    /**
     * Builds a new adapter on each call, so the track labels follow the current language.
     * setSelection restores currentSongPos. Any callback this triggers reaches onItemSelected,
     * which either ignores it while appStart is 0 or passes updateSongPreference the unchanged
     * position, so nothing happens.
     */
    private fun changeSoundSpinner() {
        val spinnerSound = findViewById<Spinner>(R.id.spinner_sound)
        val dataAdapter = ArrayAdapter(
            this@MalaMainDashboard, R.layout.spinner_item,
            soundsArray
        )
        dataAdapter
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerSound.adapter = dataAdapter
        spinnerSound.onItemSelectedListener = this@MalaMainDashboard
        spinnerSound.setSelection(currentSongPos)
    }

    /**
     * Shows the icon that matches the current zen_mode and wires both icons.
     * Settings.Global.getInt without a default throws when the key is missing. The outer catch
     * absorbs that, leaving both icons as the layout defines them and no click listeners set.
     */
    private fun checkDNDMode() {
        try {
            val dndOnView = findViewById<ImageView>(R.id.dnd_on)
            val dndOffView = findViewById<ImageView>(R.id.dnd_off)
            val notificationManager = this@MalaMainDashboard
                .getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val currentInterruptionFilter: Int =
                Settings.Global.getInt(contentResolver, "zen_mode")
            // a non-zero zen_mode means Do Not Disturb is active
            when (currentInterruptionFilter) {
                // Values outside 0 to 3 match no branch and leave the icons as the layout defines
                // them.
                1, 2, 3 -> {
                    dndOffView.visibility = View.GONE
                    dndOnView.visibility = View.VISIBLE
                }

                0 -> {
                    dndOffView.visibility = View.VISIBLE
                    dndOnView.visibility = View.GONE
                }
            }
            // The first tap on either icon only sets MALA_FIRST_VISIBLE and shows the explanation
            // dialog. Both icons share this flag, so after one first tap both icons act directly.
            dndOffView.setOnClickListener {
                if (!pref!!.getBoolean("MALA_FIRST_VISIBLE", false)) {
                    pref!!.edit().putBoolean("MALA_FIRST_VISIBLE", true).apply()
                    openDndDialog()
                } else {
                    try {
                        // setInterruptionFilter needs notification policy access. Without it, the
                        // user is sent to the access settings screen and the icons stay unchanged,
                        // so a later tap is needed once access is granted.
                        if (!notificationManager
                                .isNotificationPolicyAccessGranted
                        ) {
                            val policyAccessIntent = Intent(
                                Settings
                                    .ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
                            )
                            startActivity(policyAccessIntent)
                        } else {
                            dndOffView.visibility = View.GONE
                            dndOnView.visibility = View.VISIBLE
                            // Priority-only mode is switched on here, and offDndMode sets the
                            // filter back to all when the activity is destroyed.
                            notificationManager.setInterruptionFilter(
                                NotificationManager.INTERRUPTION_FILTER_PRIORITY
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            dndOnView.setOnClickListener {
                if (!pref!!.getBoolean("MALA_FIRST_VISIBLE", false)) {
                    pref!!.edit().putBoolean("MALA_FIRST_VISIBLE", true).apply()
                    openDndDialog()
                } else {
                    try {
                        if (!notificationManager
                                .isNotificationPolicyAccessGranted
                        ) {
                            val intent = Intent(
                                Settings
                                    .ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
                            )
                            startActivity(intent)
                        } else {
                            Toast.makeText(
                                this@MalaMainDashboard,
                                "Do not disturb disabled",
                                Toast.LENGTH_SHORT
                            ).show()
                            dndOnView.visibility = View.GONE
                            dndOffView.visibility = View.VISIBLE
                            // This is the same filter that offDndMode applies in onDestroy.
                            notificationManager.setInterruptionFilter(
                                NotificationManager.INTERRUPTION_FILTER_ALL
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * While the tour has not yet run, the language comes from ENGLISH_VIEW (English if true,
     * otherwise tm) and is saved to MALA_LANG. After the tour has run, MALA_LANG is read back with
     * tm as the default, so later spinner choices persist across launches.
     */
    private fun checkLanguageSettings() {
        if (pref!!.getBoolean("CAN_SHOW_SHOWCASE_MALA", true)) {
            if (pref!!.getBoolean("ENGLISH_VIEW", false))
                malaLang = "en"
            else malaLang = "tm"
            pref!!.edit().putString("MALA_LANG", malaLang).apply()
        } else {
            malaLang = pref!!.getString("MALA_LANG", "tm")!!
        }
    }

    /**
     * Only checks the current power save state and shows an information dialog. No setting is
     * changed, and the catch hides any failure to reach PowerManager.
     */
    private fun checkPowerSaverMode() {
        try {
            val isPowerSaver = (this@MalaMainDashboard
                .getSystemService(POWER_SERVICE) as PowerManager).isPowerSaveMode
            if (isPowerSaver) {
                openPowerSaverDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Toggles the drawer. Only the closing branch resets drawer_button to the mala_drawer_open
     * image; opening leaves the image unchanged.
     */
    private fun drawerSetting() {
        if (drawerLayout!!.isDrawerOpen(drawerContainer!!)) {
            drawerBtn!!.setImageResource(R.drawable.mala_drawer_open)
            drawerLayout!!.closeDrawer(drawerContainer!!)
        } else {
            drawerLayout!!.openDrawer(drawerContainer!!)
        }
    }

    /**
     * Fills the promo header and list from MALA_IN_HOUSE_ADS_DATA. Keys are read in order, so a
     * missing key stops at that point. For example, with no rudraList, the title, subtitle, info
     * text and image are set, but the list keeps its previous adapter.
     */
    private fun fetchRelatedRudraData(
        relRudraRecyclerview: RecyclerView, cTitle: TextView,
        cSubTitle: TextView, cImage: ImageView
    ) {
        val inHouseData = pref!!.getString("MALA_IN_HOUSE_ADS_DATA", "")
        // Malformed stored JSON is read as an empty object, so it fails at the first key below
        // like missing data. Only errors from reading keys are caught here.
        val jsonObject = try { JSONObject(inHouseData!!) } catch (e: JSONException) { JSONObject() }
        try {
            cTitle.text = jsonObject.getString("rudraCTitle")
            cSubTitle.text = jsonObject.getString("rudraCSubTitle")
            val infoText = findViewById<TextView>(R.id.txt_info)
            infoText.text = jsonObject.getString("infoText")
            val imageUrl = jsonObject.getString("rudraCImage")
            // Glide loads the image URL from the JSON, center-cropped, and shows the temple
            // placeholder until it arrives or if loading fails.
            GlideHolder.getRequestManagerForContext(applicationContext)
                .load(imageUrl)
                .centerCrop().placeholder(R.drawable.mala_temple_placeholder).into(cImage)
            val jsonArray = jsonObject.getJSONArray("rudraList")
            val jarrayLength = jsonArray.length()
            // AddressDetails serves only as a carrier here. phone holds rudraTitle, name holds
            // originalPrice, email holds offerPrice, pincode holds isShowPrice, city holds
            // rudraInfo, addressLine1 holds rudraImage, and addressLine2 holds the action object
            // as JSON text.
            val promoList: ArrayList<AddressDetails> = ArrayList()
            for (i in 0 until jarrayLength) {
                val promoEntry = jsonArray.getJSONObject(i)
                val promoItem = AddressDetails()
                promoItem.phone = (promoEntry.getString("rudraTitle"))
                promoItem.name = (promoEntry.getString("originalPrice"))
                promoItem.email = (promoEntry.getString("offerPrice"))
                promoItem.pincode = (promoEntry.getString("isShowPrice"))
                promoItem.city = (promoEntry.getString("rudraInfo"))
                promoItem.addressLine1 = (promoEntry.getString("rudraImage"))
                promoItem.addressLine2 = (promoEntry.getJSONObject("action").toString())
                promoList.add(promoItem)
            }
            // A fresh PromoAdapter replaces any earlier one each time the config is applied, once
            // from initDrawerLayout and again after a successful remote fetch.
            rudraAdapter = PromoAdapter(this@MalaMainDashboard, promoList)
            relRudraRecyclerview.adapter = rudraAdapter
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when no view has focus, because the window token for hiding the keyboard comes
     * from the focused view.
     */
    private fun hideSoftKeyBoard() {
        val view = currentFocus
        if (view != null) {
            val inputManager = (getSystemService(INPUT_METHOD_SERVICE)
                    as InputMethodManager)
            inputManager
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Formats a 24-hour time as 12-hour text, padding minutes 0 to 9 with a leading zero. Traces:
     * (7, 0) gives 7:00 AM, (13, 5) gives 1:05 PM, (12, 30) gives 12:30 PM and (0, 15) gives 12:15
     * AM.
     */
    private fun hoursDate12(hour: Int, min: Int?): String {
        var strMinutes = min.toString()
        var strHours: String
        if (min == 0 || min == 1 || min == 2 || min == 3 || min == 4 || min == 5
            || min == 6 || min == 7 || min == 8 || min == 9
        ) {
            strMinutes = "0$min"
        }
        if (hour > 12) {
            if (hour - 12 != 0) {
                strHours = "" + (hour - 12)
                strHours = "$strHours:$strMinutes"
                strHours += " PM"
            } else {
                strHours = "12:$strMinutes PM"
            }
        } else if (hour == 12) {
            strHours = "$hour:$strMinutes PM"
        } else if (hour < 12) {
            strHours = if (hour != 0) "" + hour else "12"
            strHours = "$strHours:$strMinutes"
            strHours += " AM"
        } else {
            strHours = ""
        }
        return strHours
    }

    /**
     * Derives accent colors from the current background image with Palette, saves them as
     * PALETTE_BG_COLOR and PALETTE_TEXT_COLOR, caches them in the pallet fields and then tints the
     * top controls through bgChange. Because bgChange is reached only inside this try, any failure
     * above it also skips the tinting.
     */
    fun initPalatteColor() {
        try {
            var drawable: Drawable? = null
            when (pref!!.getString("BG_THEME_IMAGE", "mala_bg_light_yellow")) {
                "mala_bg_light_blue" -> {
                    drawable = ContextCompat.getDrawable(
                        this@MalaMainDashboard,
                        R.drawable.mala_bg_light_blue
                    )
                }

                "mala_bg_light_yellow" -> {
                    drawable = ContextCompat.getDrawable(
                        this@MalaMainDashboard,
                        R.drawable.mala_bg_light_yellow
                    )
                }

                "mala_bg_violet" -> {
                    drawable = ContextCompat.getDrawable(
                        this@MalaMainDashboard,
                        R.drawable.mala_bg_violet
                    )
                }

                "mala_bg_yellow" -> {
                    drawable = ContextCompat.getDrawable(
                        this@MalaMainDashboard,
                        R.drawable.mala_bg_yellow
                    )
                }

                "mala_white_bg" -> {
                    // mala_white_bg has no image, so its palette is taken from the light yellow
                    // drawable.
                    drawable = ContextCompat.getDrawable(
                        this@MalaMainDashboard,
                        R.drawable.mala_bg_light_yellow
                    )
                }
            }
            // A stored name that matches no case leaves drawable null, and a drawable that is not
            // a bitmap fails the cast. Either exception is caught below, so no colors are saved
            // and bgChange does not run.
            val bitmap = (drawable as BitmapDrawable?)!!.bitmap
            val palette = Palette.from(bitmap).generate()
            val vibrantSwatch = palette.vibrantSwatch
            // Palette.generate works synchronously. When no vibrant swatch is found, the colors
            // saved on an earlier run are reused, or the color resources are used if nothing was
            // ever saved.
            if (vibrantSwatch != null) {
                pref!!.edit().putInt("PALETTE_BG_COLOR", vibrantSwatch.rgb).apply()
                pref!!.edit().putInt("PALETTE_TEXT_COLOR", vibrantSwatch.bodyTextColor).apply()
                palletBgColor = pref!!.getInt("PALETTE_BG_COLOR", ContextCompat.getColor(this, R.color.mala_counting_top_bg))
                palletTxtColor = pref!!.getInt("PALETTE_TEXT_COLOR", ContextCompat.getColor(this, R.color.mala_text_third_color))
            } else {
                palletBgColor = pref!!.getInt("PALETTE_BG_COLOR", ContextCompat.getColor(this, R.color.mala_counting_top_bg))
                palletTxtColor = pref!!.getInt("PALETTE_TEXT_COLOR", ContextCompat.getColor(this, R.color.mala_text_third_color))
            }
            bgChange()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Tints the top controls dark on the white background and white on the image backgrounds
    fun bgChange() {
        val currentCount = findViewById<TextView>(R.id.txt_count)
        val dndOnView = findViewById<ImageView>(R.id.dnd_on)
        val dndOffView = findViewById<ImageView>(R.id.dnd_off)
        if (pref!!.getString("BG_THEME_IMAGE", "mala_bg_light_yellow").equals("mala_white_bg", ignoreCase = true)) {
            // With MULTIPLY, each pixel of the icon is multiplied by the filter color. White
            // therefore leaves the icons as drawn, while mala_counting_top_bg darkens them on the
            // white background.
            val mode = PorterDuff.Mode.MULTIPLY
            drawerBtn!!.setColorFilter(ContextCompat.getColor(this, R.color.mala_counting_top_bg), mode)
            restartCount!!.setColorFilter(ContextCompat.getColor(this, R.color.mala_counting_top_bg), mode)
            dndOnView.setColorFilter(ContextCompat.getColor(this, R.color.mala_counting_top_bg), mode)
            dndOffView.setColorFilter(ContextCompat.getColor(this, R.color.mala_counting_top_bg), mode)
            currentCount.setTextColor(ContextCompat.getColor(this, R.color.mala_counting_top_bg))
        } else {
            val mode = PorterDuff.Mode.MULTIPLY
            drawerBtn!!.setColorFilter(ContextCompat.getColor(this, android.R.color.white), mode)
            restartCount!!.setColorFilter(ContextCompat.getColor(this, android.R.color.white), mode)
            dndOnView.setColorFilter(ContextCompat.getColor(this, android.R.color.white), mode)
            dndOffView.setColorFilter(ContextCompat.getColor(this, android.R.color.white), mode)
            currentCount.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        }
    }

    /**
     * Cancels any earlier pending tour and schedules showCaseView on the main looper after 1500
     * ms, giving the layout time to place its target views. After it runs, the handler clears any
     * remaining messages.
     */
    private fun initShowCaseView() {
        if (null != showCaseHandler) {
            showCaseHandler!!.removeCallbacksAndMessages(null)
            showCaseHandler = null
        }
        showCaseHandler = Handler(Looper.getMainLooper())
        showCaseHandler!!.postDelayed({
            showCaseView()
            showCaseHandler!!.removeCallbacksAndMessages(null)
        }, 1500L)
    }

    /**
     * Builds the language spinner from the display array and selects the entry whose value in
     * settings_value_language equals MALA_LANG. Only the first two values are matched, and
     * anything else selects entry 0.
     */
    private fun languageSettings() {
        val selectedLang = pref!!.getString("MALA_LANG", "en")
        val spinnerTextArray =
            resources.getStringArray(R.array.settings_language_selected)
        val spinnerValuesArray =
            resources.getStringArray(R.array.settings_value_language)
        val selectedItemId = when (selectedLang) {
            spinnerValuesArray[0] -> 0
            spinnerValuesArray[1] -> 1
            else -> 0
        }
        val view = findViewById<Spinner>(R.id.spinner_language)
        val addressDataAdapter = ArrayAdapter(
            this@MalaMainDashboard, R.layout.spinner_item,
            spinnerTextArray
        )
        addressDataAdapter
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.adapter = addressDataAdapter
        view.setSelection(selectedItemId)
        view.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                itemView: View?,
                position: Int,
                id: Long
            ) {
                // MALA_LANG is written on every callback, including the first one, which only sets
                // appStart to 1 and leaves malaLang and the texts unchanged.
                pref!!.edit().putString("MALA_LANG", spinnerValuesArray[position]).apply()
                if (appStart != 0) {
                    malaLang = spinnerValuesArray[position]
                    changeLanguage()
                } else appStart = 1
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Maps track indexes 0 to 7 to raw resources. Any other index, such as a stale saved position,
     * falls back to the first track.
     */
    private fun mediateSong(): Int {
        return when (currentSongPos) {
            0 -> R.raw.mala_oldanthi
            1 -> R.raw.mala_ragangal
            2 -> R.raw.mala_morning
            3 -> R.raw.mala_rudha_harihara
            4 -> R.raw.mala_simple_aum
            5 -> R.raw.mala_shri_sai
            6 -> R.raw.mala_rudhra_nama
            7 -> R.raw.mala_chant
            else -> R.raw.mala_oldanthi
        }
    }

    /**
     * The single place that drives AudioPlayerControl. Play or resume loads the current track on
     * the first request and resumes afterwards; pause pauses. These three act only while
     * toneStatus is true. Alert and stop are handled whatever toneStatus is.
     */
    private fun mediationSoundControl(soundStatus: String) {
        if (toneStatus) {
            if (soundStatus.equals(songPlay, ignoreCase = true)
                || soundStatus.equals(songResume, ignoreCase = true)
            ) {
                songState = soundStatus;
                if (mainPlayerAlreadyInited) {
                    audioPlayerControl!!.resume()
                } else {
                    // Reads the saved position again, so a track just written by
                    // updateSongPreference is the one that gets loaded.
                    currentSongPos = pref!!.getInt("CHANT_MUSIC_POSITION", 0)
                    audioPlayerControl!!.play(mediateSong())
                    mainPlayerAlreadyInited = true
                }
            } else if (soundStatus.equals(songPause, ignoreCase = true)) {
                songState = soundStatus;
                audioPlayerControl!!.pause()
            }
        }
        // playAlert needs audioPlayerControl to be non-null. AlertSoundTask creates the player
        // before sending this command.
        if (soundStatus.equals(playAlertSound, ignoreCase = true)) {
            audioPlayerControl!!.playAlert(R.raw.mala_tock)
            tickPlayerAlreadyInited = true
        }
        // Stop both stops and releases the player but keeps the object. The next play request
        // therefore goes through the load branch, because mainPlayerAlreadyInited is cleared here.
        if (soundStatus.equals(songStop, ignoreCase = true)) {
            songState = soundStatus;
            if (audioPlayerControl != null) {
                audioPlayerControl!!.stop()
                audioPlayerControl!!.release()
            }
            mainPlayerAlreadyInited = false
        }
    }

    /**
     * Advances one bead: scrolls to recyclerPos, then raises count and recyclerPos together.
     * Example: with count at 2 and recyclerPos at 7, it scrolls to 7, leaving count at 3 and
     * recyclerPos at 8, and setCountText then shows 3.
     */
    private fun moveRudra() {
        recyclerview!!.smoothScrollToPosition(recyclerPos)
        count++
        recyclerPos++
        setCountText()
    }

    /**
     * Called from onDestroy. It sets the interruption filter to all whenever policy access is
     * granted, whatever the filter was before, and silently does nothing without access.
     */
    private fun offDndMode() {
        try {
            val notificationManager =
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            if (notificationManager
                    .isNotificationPolicyAccessGranted
            ) {
                notificationManager
                    .setInterruptionFilter(
                        NotificationManager
                            .INTERRUPTION_FILTER_ALL
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a plain-text share with the share_app_content string from the tamilcalendar module's
     * resources, and lets the user choose the target app through a chooser.
     */
    private fun openShareApp() {
        val sendIntent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(com.dranevia.tamilcalendar.R.string.share_app_content))
        startActivity(Intent.createChooser(sendIntent, getString(R.string.mala_share_with)))
    }

    private fun openTimerDialog() {}


    /**
     * Lets the user set the round target. malaValue starts from malaCount and is changed by the
     * quick-pick numbers and the plus and minus buttons, which also write it into the text field.
     * Text typed by hand is not copied back into malaValue, so plus after typing 50 with malaValue
     * at 108 shows 109.
     */
    fun openMalaCountDialog() {
        var malaValue = malaCount
        val inflateTop =
            findViewById<ViewGroup>(android.R.id.content)
        val viewMala = LayoutInflater.from(this@MalaMainDashboard).inflate(R.layout.mala_mala_count, inflateTop, false)
        val btOk = viewMala.findViewById<Button>(R.id.bt_ok)
        val btCancel = viewMala.findViewById<Button>(R.id.bt_cancel)
        val addCount = viewMala.findViewById<ImageView>(R.id.add_count)
        val reduceCount = viewMala.findViewById<ImageView>(R.id.reduce_count)
        val txtMala =
            viewMala.findViewById<TextView>(R.id.txt_click)
        // Four quick-pick TextViews. Each one's own text is parsed as the new value, so
        // Integer.parseInt throws if the layout gives one of them non-numeric text.
        val count1: TextView = viewMala.findViewById(R.id.count_1)
        val count2: TextView = viewMala.findViewById(R.id.count_2)
        val count3: TextView = viewMala.findViewById(R.id.count_3)
        val count4: TextView = viewMala.findViewById(R.id.count_4)
        val edtMala: EditText = viewMala.findViewById(R.id.edt_mala_count)
        val currentMala: TextView? = findViewById(R.id.txt_mala_count)
        edtMala.setText(malaValue.toString())
        if (malaLang == "en") {
            txtMala.text = getString(R.string.mala_count_title)
            btOk.text = getString(R.string.mala_ok)
            btCancel.text =
                getString(R.string.mala_cancel)
        } else {
            txtMala.text = getString(R.string.mala_count_title_tm)
            btOk.text = getString(R.string.mala_ok_tm)
            btCancel.text =
                getString(R.string.mala_cancel_tm)
        }
        val alertDialogMala =
            AlertDialog.Builder(this@MalaMainDashboard).setView(viewMala)
        val malaMainDialog = alertDialogMala.create()
        malaMainDialog.setCancelable(true)
        val animation =
            AnimationUtils.loadAnimation(this@MalaMainDashboard, R.anim.mala_blink)
        count1.setOnClickListener {
            it.startAnimation(animation)
            malaValue = Integer.parseInt((it as TextView).text.toString())
            edtMala.setText(count1.text.toString())
        }
        count2.setOnClickListener {
            it.startAnimation(animation)
            malaValue = Integer.parseInt((it as TextView).text.toString())
            edtMala.setText(count2.text.toString())
        }
        count3.setOnClickListener {
            it.startAnimation(animation)
            malaValue = Integer.parseInt((it as TextView).text.toString())
            edtMala.setText(count3.text.toString())
        }
        count4.setOnClickListener {
            it.startAnimation(animation)
            malaValue = Integer.parseInt((it as TextView).text.toString())
            edtMala.setText(count4.text.toString())
        }
        addCount.setOnClickListener {
            malaValue++
            edtMala.setText(malaValue.toString())
        }
        // Minus stops at 11, the smallest value that the OK check below accepts.
        reduceCount.setOnClickListener {
            if (malaValue > 11) {
                malaValue--
                edtMala.setText(malaValue.toString())
            }
        }
        btOk.setOnClickListener {
            // Accepts only values above 10. Empty or non-numeric text, and numbers too large for
            // an Int, make toIntOrNull return null, which counts as 0, so the validation toast is
            // shown instead.
            if ((edtMala.text.toString().toIntOrNull() ?: 0) > 10) {
                pref!!.edit().putInt(
                    "MALA_COUNT",
                    Integer.parseInt(edtMala.text.toString())
                ).apply()
                malaCount = Integer.parseInt(edtMala.text.toString())
                currentMala!!.text = malaCount.toString()
                adapter.notifyDataSetChanged()
                hideSoftKeyBoard()
                // Saving a new target restarts the round, so a count already past the new target
                // cannot miss the equality check in setCountText.
                resetCounting()
                malaMainDialog.dismiss()
            } else {
                Toast.makeText(this@MalaMainDashboard,if (malaLang == "en")
                    getString(R.string.mala_min_validation) else  getString(R.string.mala_min_validation_tm),Toast.LENGTH_SHORT).show()
            }
        }
        btCancel.setOnClickListener { malaMainDialog.dismiss() }
        malaMainDialog.show()
    }

    /**
     * An information-only dialog with a single OK button that dismisses it. It is shown from
     * checkPowerSaverMode when power save mode is on.
     */
    private fun openPowerSaverDialog() {
        val inflateTop =
            findViewById<ViewGroup>(android.R.id.content)
        val viewPower = LayoutInflater.from(this@MalaMainDashboard)
            .inflate(R.layout.mala_content_dialog, inflateTop, false)
        val btOk = viewPower.findViewById<Button>(R.id.bt_ok)
        val txtPower = viewPower.findViewById<TextView>(
            R.id.txt_title
        )
        val contentTxt =
            viewPower.findViewById<TextView>(R.id.txt_content)
        if (malaLang == "en") {
            txtPower.text = getString(R.string.mala_dnd)
            contentTxt.text =
                getString(R.string.mala_power_settings_text)
            btOk.text = getString(R.string.mala_dialog_ok)
        } else {
            txtPower.text = getString(R.string.mala_dnd)
            contentTxt.text =
                getString(R.string.mala_power_settings_text_tm)
            btOk.text = getString(R.string.mala_dialog_ok_tm)
        }
        val alertDialogQuote =
            AlertDialog.Builder(this@MalaMainDashboard).setView(viewPower)
        val powerSettingsDialog = alertDialogQuote.create()
        powerSettingsDialog.setCancelable(true)
        btOk.setOnClickListener { powerSettingsDialog.dismiss() }
        powerSettingsDialog.show()
    }


    private fun openReminderDialog() {
        val inflateTop =
            findViewById<ViewGroup>(android.R.id.content)
        val viewRdrRminder = LayoutInflater.from(this@MalaMainDashboard)
            .inflate(R.layout.mala_rudhra_reminder, inflateTop, false)
        val rudrReminder = viewRdrRminder
            .findViewById<LinearLayout>(R.id.layout_alarm)
        val rudrTimer = viewRdrRminder
            .findViewById<LinearLayout>(R.id.layout_timer)
        timeView = viewRdrRminder.findViewById(R.id.txt_timer)
        val checkAlarm =
            viewRdrRminder.findViewById<CheckBox>(R.id.checkAlarm)
        val txtReminder = viewRdrRminder.findViewById<TextView>(R.id.txt_title)
        val txtEveryDay =
            viewRdrRminder.findViewById<TextView>(R.id.txt_every_day)
        val txtAlarmRing =
            viewRdrRminder.findViewById<TextView>(R.id.txt_alarm_ring)
        val txtOk = viewRdrRminder.findViewById<Button>(R.id.bt_save)
        val txtCancel = viewRdrRminder.findViewById<Button>(R.id.bt_cancel)
        val alarmSoundText: String
        if (malaLang == "en") {
            alarmSoundText = getString(R.string.mala_alarm_sound_En)
            txtReminder.text = getString(R.string.mala_rudra_reminder)
            txtEveryDay.text =
                getString(R.string.mala_every_day_text)
            txtOk.text = getString(R.string.mala_ok)
            txtCancel.text = getString(R.string.mala_cancel)
        } else {
            alarmSoundText = getString(R.string.mala_alarm_sound_Tm)
            txtReminder.text = getString(R.string.mala_rudra_reminder_tm)
            txtEveryDay.text =
                getString(R.string.mala_every_day_text_tm)
            txtOk.text = getString(R.string.mala_ok_tm)
            txtCancel.text = getString(R.string.mala_cancel_tm)
        }
        txtAlarmRing.text = "$alarmSoundText (${getString(R.string.mala_music_on)})"
        val alertDialogQuote = AlertDialog.Builder(
            this@MalaMainDashboard
        ).setView(viewRdrRminder)
        val rudhreReminderDialog = alertDialogQuote.create()
        rudhreReminderDialog.setCancelable(true)
        checkAlarm.isChecked = pref!!.getBoolean("isRudraReminderOn", true)
        val time = pref!!.getString("RUDRA_REMINDER_TIME", "7:00")
        val timeScape = Regex(":")
            .split(time!!, 0)
        val mHour = Integer.parseInt(timeScape[0].trim())
        val mMinute = Integer.parseInt(timeScape[1].trim())
        timeView!!.text = hoursDate12(mHour, mMinute)
        rudrReminder.setOnClickListener{
            if (checkAlarm.isChecked) {
                pref!!.edit().putBoolean("isRudraReminderOn", false).apply()
                txtAlarmRing.text = "$alarmSoundText(${getString(R.string.mala_music_off)})"
                checkAlarm.isChecked = false
            } else {
                pref!!.edit().putBoolean("isRudraReminderOn", true).apply()
                txtAlarmRing.text = "$alarmSoundText(${getString(R.string.mala_music_on)})"
                checkAlarm.isChecked = true
            }
        }
        rudrTimer.setOnClickListener { openTimerDialog() }
        txtOk.setOnClickListener { rudhreReminderDialog.dismiss() }
        txtCancel.setOnClickListener { rudhreReminderDialog.dismiss() }
        rudhreReminderDialog.show()
    }

    /**
     * Raises the music volume to 8, saving the old level, then opens MalaCompleteActivity for
     * result code 666. onActivityResult matches that code to reset the round and restore the saved
     * volume.
     */
    private fun openCompleteActivity() {
        adjustAudioVolume(8)
        val completeIntent = Intent(this@MalaMainDashboard, MalaCompleteActivity::class.java)
        startActivityForResult(completeIntent,
            666)
        overridePendingTransition(R.anim.mala_left_to_right_anim,
            R.anim.mala_stay_anim)
    }

    /**
     * Opens a store search through ACTION_VIEW with a market-scheme URI. startActivity throws
     * ActivityNotFoundException if no installed app handles that scheme.
     */
    fun openMoreApps() {
        val myAppsLink = "market://search?q=pub:Example+Publisher&c=apps"
        val uri = Uri.parse(myAppsLink)
        startActivity(Intent(Intent.ACTION_VIEW).setData(uri))
    }

    private fun openCustomTab() {
        val url =
            getString(R.string.mala_privacy_policy)
        CustomTabOpener(this@MalaMainDashboard, url)
    }

    /**
     * Offers the three thread colors in a horizontal list. The selected index arrives through
     * threadThemePosition, and OK saves that entry's name as THREAD_THEME_IMAGE and shows the
     * matching line image in the drawer.
     */
    private fun openThreadThemeDialog() {
        val bgImages: ArrayList<String> = ArrayList()
        bgImages.add("mala_yellow_thread")
        bgImages.add("mala_red_thread")
        bgImages.add("mala_blue_thread")
        val inflateTop = findViewById<ViewGroup>(android.R.id.content)
        val viewQuote = LayoutInflater.from(this@MalaMainDashboard).inflate(R.layout.mala_bg_theme_settings, inflateTop, false)
        val btOk = viewQuote.findViewById<TextView>(R.id.bt_ok)
        val btCancel = viewQuote.findViewById<TextView>(R.id.bt_cancel)
        val txtTitle = viewQuote.findViewById<TextView>(R.id.txt_title)
        if (malaLang == "en") {
            txtTitle.text = getString(R.string.mala_thread_color)
            btOk.text = getString(R.string.mala_ok)
            btCancel.text =
                getString(R.string.mala_cancel)
        } else {
            txtTitle.text = getString(R.string.mala_thread_color_tm)
            btOk.text = getString(R.string.mala_ok_tm)
            btCancel.text =
                getString(R.string.mala_cancel_tm)
        }
        val recyclerView = viewQuote.findViewById<RecyclerView>(R.id.rv_bg_list)
        recyclerView.layoutManager =
            LinearLayoutManager(this@MalaMainDashboard, LinearLayoutManager
                .HORIZONTAL, false)
        recyclerView.hasFixedSize()
        // The local adapter hides the activity's bead adapter, which is why the OK handler reaches
        // it through this@MalaMainDashboard.
        val adapter = ThemeAdapter(this@MalaMainDashboard, bgImages, "bg_thread")
        recyclerView.adapter = adapter
        val settingsImage: ImageView = findViewById(R.id.thread_image)
        val alertDialogQuote = AlertDialog.Builder(this@MalaMainDashboard).setView(viewQuote)
        val themeDialog = alertDialogQuote.create()
        themeDialog.setCancelable(true)
        btCancel.setOnClickListener { themeDialog.dismiss() }
        btOk.setOnClickListener {
            // threadPosition indexes bgImages, so it must stay between 0 and 2. initDrawerLayout
            // and threadThemePosition are the only places that set it.
            val bgImage = bgImages[threadPosition!!]
            pref!!.edit().putString("THREAD_THEME_IMAGE", bgImage).apply()
            this@MalaMainDashboard.adapter.notifyDataSetChanged()
            themeDialog.dismiss()
            when (bgImage) {
                "mala_yellow_thread" -> settingsImage.setImageResource(R.drawable.mala_yellow_line)
                "mala_red_thread" -> settingsImage.setImageResource(R.drawable.mala_red_line)
                "mala_blue_thread" -> settingsImage.setImageResource(R.drawable.mala_blue_line)
                else -> settingsImage.setImageResource(R.drawable.mala_yellow_line)
            }
            // This second lookup reads the value just saved. apply updates the in-memory
            // preferences at once, so it picks the same image as the when above.
            when (pref!!.getString("THREAD_THEME_IMAGE", "yellow_thread")) {
                "mala_yellow_thread" -> settingsImage.setImageResource(R.drawable.mala_yellow_line)
                "mala_red_thread" -> settingsImage.setImageResource(R.drawable.mala_red_line)
                "mala_blue_thread" -> settingsImage.setImageResource(R.drawable.mala_blue_line)
                else -> settingsImage.setImageResource(R.drawable.mala_yellow_line)
            }
            if (analyticsApp != null) analyticsApp!!.logCustomEvent("Mala", "theme_selected",
                threadPosition.toString(), 0)
        }
        // Scrolls the list to the saved thread. Unknown or missing names map to 0 in
        // selectedThread.
        val selectedPosition = selectedThread()
        recyclerView.scrollToPosition(selectedPosition)
        themeDialog.show()
    }

    /**
     * Offers five backgrounds in a two-column grid. OK saves BG_THEME_IMAGE, repaints main_bg and
     * reruns initPalatteColor, so the palette colors and the top-control tints follow the new
     * background.
     */
    private fun openBgThemeDialog() {
        val bgImages: ArrayList<String> = ArrayList()
        bgImages.add("mala_bg_light_blue")
        bgImages.add("mala_bg_light_yellow")
        bgImages.add("mala_bg_violet")
        bgImages.add("mala_bg_yellow")
        bgImages.add("mala_white_bg")
        val inflateTop =
            findViewById<ViewGroup>(android.R.id.content)
        val viewQuote = LayoutInflater.from(this@MalaMainDashboard)
            .inflate(R.layout.mala_bg_theme_settings, inflateTop, false)
        val btOk = viewQuote.findViewById<TextView>(R.id.bt_ok)
        val btCancel = viewQuote.findViewById<TextView>(R.id.bt_cancel)
        val txtTitle = viewQuote.findViewById<TextView>(R.id.txt_title)
        if (malaLang == "en") {
            txtTitle.text = getString(R.string.mala_bg_theme)
            btOk.text = getString(R.string.mala_ok)
            btCancel.text = getString(R.string.mala_cancel)
        } else {
            txtTitle.text = getString(R.string.mala_bg_theme_tm)
            btOk.text = getString(R.string.mala_ok_tm)
            btCancel.text = getString(R.string.mala_cancel_tm)
        }
        val recyclerView = viewQuote.findViewById<RecyclerView>(R.id.rv_bg_list)
        recyclerView.layoutManager = androidx.recyclerview.widget.GridLayoutManager(
            this@MalaMainDashboard, 2, androidx.recyclerview.widget.GridLayoutManager.VERTICAL,
            false
        )
        recyclerView.hasFixedSize()
        val adapter = ThemeAdapter(this@MalaMainDashboard, bgImages, "bg_theme")
        recyclerView.adapter = adapter
        val alertDialogQuote =
            AlertDialog.Builder(this@MalaMainDashboard).setView(viewQuote)
        val themeDialog = alertDialogQuote.create()
        themeDialog.setCancelable(true)
        // Resolves the same default preferences as pref, so writes through either object are
        // visible to the other.
        val themePref = PreferenceManager
            .getDefaultSharedPreferences(this@MalaMainDashboard)
        val imageCover = findViewById<ImageView>(R.id.image_cover)
        btCancel.setOnClickListener {
            themeDialog.dismiss()
        }
        btOk.setOnClickListener {
            // bgPosition indexes bgImages, so valid values are 0 to 4. It stays 0 until
            // bgThemeChooser is called, because initDrawerLayout does not set it.
            val bgImage = bgImages[bgPosition!!]
            themePref.edit().putString("BG_THEME_IMAGE", bgImage).apply()
            // Reassigns the same bead adapter before notifying it, so the bead rows are redrawn
            // against the new background.
            recyclerview!!.adapter = this@MalaMainDashboard.adapter
            this@MalaMainDashboard.adapter.notifyDataSetChanged()
            backgroundThemeChange()
            initPalatteColor()
            // image_cover is not touched by backgroundThemeChange, which paints main_bg. Here it
            // is only invalidated to redraw.
            imageCover.invalidate()
            themeDialog.dismiss()
            if (analyticsApp != null) analyticsApp!!.logCustomEvent(getString(R.string.mala),
                getString(R.string.mala_bg_theme_select_cat), bgPosition.toString()
                , 0)
        }
        // Opens scrolled to the last position passed to bgThemeChooser, or to 0 if none has been
        // passed yet.
        recyclerView.scrollToPosition(bgPosition!!)
        themeDialog.show()
    }

    /**
     * Offers seven bead types in a horizontal list. The index set by beadsPosition picks the name
     * saved as THEME_IMAGE and the drawer image shown. The list order must match the indexes used
     * by selectedBeads and initDrawerLayout.
     */
    private fun openThemeDialog() {
        val themeImages: ArrayList<String> = ArrayList()
        themeImages.add("mala_ruthracham")
        themeImages.add("mala_karungali")
        themeImages.add("mala_spadigam")
        themeImages.add("mala_thulasi")
        themeImages.add("mala_jade")
        themeImages.add("mala_rosewood")
        themeImages.add("mala_red")
        val inflateTop =
            findViewById<ViewGroup>(android.R.id.content)
        val viewQuote = LayoutInflater.from(this@MalaMainDashboard)
            .inflate(R.layout.mala_bg_theme_settings, inflateTop, false)
        val btOk = viewQuote.findViewById<TextView>(R.id.bt_ok)
        val btCancel = viewQuote.findViewById<TextView>(R.id.bt_cancel)
        val txtTitle = viewQuote.findViewById<TextView>(R.id.txt_title)
        if (malaLang == "en") {
            txtTitle.text = getString(R.string.mala_bead_type)
            btOk.text = getString(R.string.mala_ok)
            btCancel.text = getString(R.string.mala_cancel)
        } else {
            txtTitle.text = getString(R.string.mala_bead_type_tm)
            btOk.text = getString(R.string.mala_ok_tm)
            btCancel.text = getString(R.string.mala_cancel_tm)
        }
        val recyclerView = viewQuote.findViewById<RecyclerView>(R.id.rv_bg_list)
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            this@MalaMainDashboard, androidx.recyclerview.widget.LinearLayoutManager
                .HORIZONTAL, false
        )
        recyclerView.hasFixedSize()
        val adapter = ThemeAdapter(this@MalaMainDashboard, themeImages, "theme")
        recyclerView.adapter = adapter
        val settingsImage = findViewById<ImageView>(R.id.settings_image)
        val alertDialogQuote = AlertDialog.Builder(this@MalaMainDashboard).setView(viewQuote)
        val themeDialog = alertDialogQuote.create()
        themeDialog.setCancelable(true)
        btCancel.setOnClickListener { themeDialog.dismiss() }
        btOk.setOnClickListener {
            // beadPosition must be between 0 and 6 for this list. initDrawerLayout seeds it from
            // the saved bead, so OK without a new choice saves the same bead again.
            val bgImage = themeImages[beadPosition!!]
            pref!!.edit().putString("THEME_IMAGE", bgImage).apply()
            this@MalaMainDashboard.adapter.notifyDataSetChanged()
            themeDialog.dismiss()
            when (bgImage) {
                "mala_ruthracham" -> settingsImage.setImageResource(R.drawable.mala_ruthracham)
                "mala_karungali" -> settingsImage.setImageResource(R.drawable.mala_karungali)
                "mala_rosewood" -> settingsImage.setImageResource(R.drawable.mala_rosewood)
                "mala_red" -> settingsImage.setImageResource(R.drawable.mala_red)
                "mala_thulasi" -> settingsImage.setImageResource(R.drawable.mala_thulasi)
                "mala_spadigam" -> settingsImage.setImageResource(R.drawable.mala_spadigam)
                "mala_jade" -> settingsImage.setImageResource(R.drawable.mala_jade)
                else -> settingsImage.setImageResource(R.drawable.mala_ruthracham)
            }
            if (analyticsApp != null) analyticsApp!!.logCustomEvent("Mala",
                "theme_selected", beadPosition.toString()
                , 0)
        }
        // Scrolls the list to the saved bead, using the same name-to-index mapping as
        // initDrawerLayout.
        val selectedPosition = selectedBeads()
        recyclerView.scrollToPosition(selectedPosition)
        themeDialog.show()
    }

    /**
     * Explains Do Not Disturb before the first real toggle. checkDNDMode shows it once, on the
     * first tap of either icon.
     */
    private fun openDndDialog() {
        val inflateTop =
            findViewById<ViewGroup>(android.R.id.content)
        val viewDnd = LayoutInflater.from(
            this@MalaMainDashboard
        ).inflate(R.layout.mala_content_dialog, inflateTop, false)
        val btOk = viewDnd.findViewById<Button>(R.id.bt_ok)
        val txtTitle = viewDnd.findViewById<TextView>(R.id.txt_title)
        val txtContent =
            viewDnd.findViewById<TextView>(R.id.txt_content)
        if (malaLang == "en") {
            txtTitle.text = getString(R.string.mala_dnd)
            txtContent.text =
                getString(R.string.mala_dnd_content)
            btOk.text = getString(R.string.mala_dialog_ok)
        } else {
            txtTitle.text = getString(R.string.mala_dnd)
            txtContent.text =
                getString(R.string.mala_dnd_content_tm)
            btOk.text = getString(R.string.mala_dialog_ok_tm)
        }
        val alertDialogQuote = AlertDialog.Builder(
            this@MalaMainDashboard
        ).setView(viewDnd)
        val dndDialog = alertDialogQuote.create()
        dndDialog.setCancelable(true)
        btOk.setOnClickListener { dndDialog.dismiss() }
        dndDialog.show()
    }

    /**
     * These four wrappers each send one command to mediationSoundControl; all player state changes
     * go through it.
     */
    private fun playerPause() {
        mediationSoundControl(songPause)
    }

    private fun playerPlay() {
        mediationSoundControl(songPlay)
    }

    private fun playerResume() {
        mediationSoundControl(songResume)
    }

    private fun playerStop() {
        mediationSoundControl(songStop)
    }

    /**
     * Shows the promo block only when MALA_ENABLE_IN_HOUSE_ADS is exactly Y and some promo data
     * has been stored. Otherwise the block is hidden and fetchRelatedRudraData is not called.
     */
    private fun relatedRudraSettings() {
        val rudraTitle = findViewById<TextView>(R.id.txt_rdr_title)
        val rudraSubTitle = findViewById<TextView>(R.id.txt_rdr_desc)
        val rudraImage = findViewById<ImageView>(R.id.img_rdr)
        val rudraConstraint = findViewById<LinearLayout>(R.id.constraint_rdr)
        val inHouseAvailable = pref!!.getString("MALA_ENABLE_IN_HOUSE_ADS", "N")
        if ("Y" == inHouseAvailable && pref!!.getString("MALA_IN_HOUSE_ADS_DATA", null) != null) {
            rudraConstraint.visibility = View.VISIBLE
            fetchRelatedRudraData(
                relatedRudraRecyclerview, rudraTitle, rudraSubTitle, rudraImage
            )
        } else {
            rudraConstraint.visibility = View.GONE
        }
    }

    private fun registerAlarm() {}

    /**
     * Does nothing when no bead has been counted. Otherwise it swaps in the same adapter while
     * dropping the existing views, scrolls back to position 4, sets recyclerPos to 5 and count to
     * 0. setCountText then shows 0 and gives a short vibration.
     */
    private fun resetCounting() {
        if (count != 0) {
            recyclerview!!.swapAdapter(adapter, true)
            recyclerPos = 4
            adapter.notifyDataSetChanged()
            recyclerview!!.smoothScrollToPosition(recyclerPos)
            recyclerPos++
            count = 0
            setCountText()
        }
    }

    /**
     * Index of the bead type picked in the bead dialog. It is seeded by initDrawerLayout and
     * updated by beadsPosition.
     */
    private var beadPosition: Int? = 0
    fun beadsPosition(position: Int) {
        beadPosition = position
    }

    /**
     * Maps THEME_IMAGE to its index in openThemeDialog's list. The default name and any unknown
     * name match no case and give 0.
     */
    private fun selectedBeads(): Int {
        var positionFinder = 0
        when (pref!!.getString("THEME_IMAGE", "ruthracham_mala")) {
            "mala_ruthracham" -> positionFinder = 0
            "mala_karungali" -> positionFinder = 1
            "mala_spadigam" -> positionFinder = 2
            "mala_thulasi" -> positionFinder = 3
            "mala_jade" -> positionFinder = 4
            "mala_rosewood" -> positionFinder = 5
            "mala_red" -> positionFinder = 6
        }
        return positionFinder
    }

    /**
     * Index of the background picked in the background dialog. It starts at 0 and is changed only
     * by bgThemeChooser.
     */
    var bgPosition: Int? = 0
    fun bgThemeChooser(position: Int) {
        bgPosition = position
    }

    /**
     * Index of the thread color picked in the thread dialog. It is seeded by initDrawerLayout and
     * updated by threadThemePosition.
     */
    private var threadPosition: Int? = 0
    fun threadThemePosition(position: Int) {
        threadPosition = position
    }

    /**
     * Maps THREAD_THEME_IMAGE to its index in openThreadThemeDialog's list. The default
     * yellow_thread and unknown names give 0.
     */
    private fun selectedThread(): Int {
        var positionFinder = 0
        when (pref!!.getString("THREAD_THEME_IMAGE", "yellow_thread")) {
            "mala_yellow_thread" -> positionFinder = 0
            "mala_red_thread" -> positionFinder = 1
            "mala_blue_thread" -> positionFinder = 2
        }
        return positionFinder
    }

    /**
     * Shows the count and vibrates for 100 ms on every call, resets included. The finish check
     * uses equality, so a round completes once when count reaches malaCount exactly, and extra
     * taps before the reset do not trigger it again.
     */
    private fun setCountText() {
        val currentCount: TextView = findViewById(R.id.txt_count)
        currentCount.text = count.toString()
        vibrateSetting(100)
        if (count == malaCount) {
            MalaCounters.TOTAL_MALA_COUNT = malaCount
            // After a 750 ms delay on the current thread's looper, it opens the completion screen
            // and starts AlertSoundTask for the alert sound. The counter is not reset until the
            // completion screen returns.
            Handler()
                .postDelayed({
                    openCompleteActivity()
                    val alertAsyncTask = AlertSoundTask()
                    alertAsyncTask.execute()
                }, 750)
        }
    }

    /**
     * From API 26, it uses a one-shot VibrationEffect at default amplitude. Older versions use the
     * deprecated millisecond overload.
     */
    fun vibrateSetting(vibrateVal: Long) {
        val vibe = getSystemService(VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibe.vibrate(VibrationEffect.createOneShot(vibrateVal,
                VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibe.vibrate(vibrateVal)
        }
    }

    /**
     * A four-step tour: background settings, the restart button, the second settings area and the
     * swipe area. Each step is built and shown from the dismiss listener of the step before it.
     * The flag is cleared right after the first step is shown, and also on failure, so the tour
     * runs at most once.
     */
    private fun showCaseView() {
        try {
            val bgSettings = findViewById<View>(R.id.bg_settings)
            val bgSettingsNew = findViewById<View>(R.id.bg_settings_new)
            val restartButton = findViewById<View>(R.id.restart_button)
            val swipeUp: View = findViewById(R.id.swipe_up)

            val showTxt =
                if (malaLang == "en") getString(R.string.mala_swipe_up_txt) else getString(R.string.mala_swipe_up_txt_tm)

            val toolBarTxt =
                if (malaLang == "en") getString(R.string.mala_background_txt) else getString(R.string.mala_background_txt_tm)

            val touchText =
                if (malaLang == "en") getString(R.string.mala_touch_to_chant) else getString(R.string.mala_touch_to_chant_tm)

            val resetText =
                if (malaLang == "en") getString(R.string.mala_reset_issue) else getString(R.string.mala_reset_issue_tm)

            val customID = "center_swipe"
            mShowCaseBuilder = ShowCaseBuilder(this@MalaMainDashboard)
                .setViewAlignType("right")
                .setViewPosition("TOP")
                .setCircleReduceSize(3)
                .setContentText(toolBarTxt)
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.anywhere)
                .setTargetView(bgSettings)
                .setDismissListener {
                    mShowCaseBuilder = ShowCaseBuilder(this@MalaMainDashboard)
                        .setViewAlignType("left")
                        .setViewPosition("TOP")
                        .setCircleReduceSize(3)
                        .setContentText(resetText)
                        .setGravity(Gravity.auto)
                        .setDismissType(DismissType.anywhere)
                        .setTargetView(restartButton)
                        .setDismissListener {
                            mShowCaseBuilder = ShowCaseBuilder(this@MalaMainDashboard)
                                .setViewAlignType("right")
                                .setViewPosition("TOP")
                                .setCircleReduceSize(3)
                                .setContentText(touchText)
                                .setGravity(Gravity.auto)
                                .setDismissType(DismissType.anywhere)
                                .setTargetView(bgSettingsNew)
                                .setDismissListener {
                                    mShowCaseBuilder = ShowCaseBuilder(this@MalaMainDashboard)
                                        .setViewAlignType(customID)
                                        .setDismissType(DismissType.anywhere)
                                        .setViewPosition("TOP")
                                        .setGravity(Gravity.center)
                                        .setContentText(showTxt).setTargetView(swipeUp)
                                    mShowCaseView = mShowCaseBuilder!!.build()
                                    mShowCaseView!!.show()
                                }
                            mShowCaseView = mShowCaseBuilder!!.build()
                            mShowCaseView!!.show()
                        }
                    mShowCaseView = mShowCaseBuilder!!.build()
                    mShowCaseView!!.show()
                }
            mShowCaseView = mShowCaseBuilder!!.build()
            mShowCaseView!!.show()
            pref!!.edit().putBoolean("CAN_SHOW_SHOWCASE_MALA", false).apply()
        } catch (e: Exception) {
            e.printStackTrace()
            pref!!.edit().putBoolean("CAN_SHOW_SHOWCASE_MALA", false).apply()
        }
    }

    /**
     * Acts only when the spinner position differs from the current one. It saves the new position
     * first, because the play branch of mediationSoundControl reads it from preferences. If music
     * is active, it stops and releases the player and then sends play, which loads the new track;
     * play takes effect only while toneStatus is true.
     */
    private fun updateSongPreference(position: Int) {
        if (currentSongPos != position) {
            pref!!.edit().putInt("CHANT_MUSIC_POSITION", position).apply()
            currentSongPos = position
            if (songState != null && !songState!!.equals(songStop, ignoreCase = true)) {
                mediationSoundControl(songStop)
                mainPlayerAlreadyInited = false
                if (!(songState != null && songState!!.equals(songPause, ignoreCase = true))
                ) mediationSoundControl(songPlay)
            }
        }
    }

    /**
     * Fetches the remote config from the host that UrlProvider returns for OTC, through the shared
     * VolleyManager queue under the INSTANT_CALL tag. Network errors are only printed, and the
     * stored config stays as it was.
     */
    private fun urlCallSettings() {
        val urlPath = UrlProvider(this@MalaMainDashboard).getUrlForKey("OTC")
        val getUrlLocal =  "$urlPath/sampleportal/apps/api/get_mm_remoteconfig.php"
        val remoteConfig: Response.Listener<String> = Response.Listener { response ->
            if (response != null) {
                try {
                    val jsonObj = JSONObject(response)
                    // The enable flag is saved before the data is read. If IN_HOUSE_ADS_DATA is
                    // missing, the flag is already stored, the data is not, and
                    // relatedRudraSettings is skipped by the catch.
                    pref!!
                        .edit()
                        .putString("MALA_ENABLE_IN_HOUSE_ADS", jsonObj.getString("ENABLE_IN_HOUSE_ADS"))
                        .apply()
                    pref!!
                        .edit()
                        .putString("MALA_IN_HOUSE_ADS_DATA", jsonObj.getJSONObject("IN_HOUSE_ADS_DATA").toString()).apply()
                    relatedRudraSettings()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val errorListener = Response.ErrorListener { error -> error.printStackTrace() }
        val detailsReq = DetailsRequest(getUrlLocal, this@MalaMainDashboard, remoteConfig, errorListener)
        val volleyManager = VolleyManager.getInstance(this@MalaMainDashboard)
        volleyManager.addRequestWithTag(detailsReq, "INSTANT_CALL")
    }

    /**
     * Turns Do Not Disturb back to all (when access allows) and releases the player before the
     * activity goes away.
     */
    public override fun onDestroy() {
        offDndMode()
        playerStop()
        super.onDestroy()
    }

    /**
     * Plays the completion alert from doInBackground and logs the finished round from
     * onPreExecute. The activity's AsyncTask.execute runs it with no parameters.
     */
    private inner class AlertSoundTask : AsyncTask<String, Void, String>() {
        override fun doInBackground(vararg params: String): String {
            return playAlertInBackground(*params)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // onPreExecute runs on the thread that called execute, before the background work, so
            // count still holds the finished round's value here.
            if (analyticsApp != null) analyticsApp!!.logCustomEvent("Mala"
                , "completed", "completed_$count", 0)
        }

        /**
         * Makes sure a player exists, because the alert branch of mediationSoundControl calls it
         * without a null check.
         */
        private fun playAlertInBackground(vararg params: String): String {
            if (audioPlayerControl == null) audioPlayerControl =
                AudioPlayerControl(this@MalaMainDashboard)
            mediationSoundControl(playAlertSound)
            return ""
        }
    }

    /**
     * Wires the drawer controls and restores the saved bead, thread and background choices into
     * the drawer images and image_cover. It also seeds beadPosition and threadPosition, prepares
     * the promo list and the language spinner, and tints the controls. drawerBtn is found first,
     * because initPalatteColor at the end tints it.
     */
    fun initDrawerLayout() {
        val malaBgTheme = findViewById<LinearLayout>(R.id.layout_bg_theme)
        drawerBtn = findViewById(R.id.drawer_button)
        drawerBtn!!.setOnClickListener(this@MalaMainDashboard)
        val time = pref!!.getString("RUDRA_REMINDER_TIME", "7:00")
        val timeScape = Regex(":")
            .split(time!!, 0)
        val mHour = Integer.parseInt(timeScape[0].trim())
        val mMinute = Integer.parseInt(timeScape[1].trim())
        val beadsThemeLayout =
            findViewById<LinearLayout>(R.id.layout_bead_theme)
        val threadThemeLayout =
            findViewById<LinearLayout>(R.id.layout_thread_theme)
        val malaCountLayout =
            findViewById<LinearLayout>(R.id.layout_mala_count)
        val headerButton = findViewById<ImageView>(R.id.headerImport)
        val settingsImage =
            findViewById<ImageView>(R.id.settings_image)
        val settingsImageNew: ImageView =
            findViewById(R.id.thread_image)
        val imageCover =
            findViewById<ImageView>(R.id.image_cover)
        val currentCount: TextView = findViewById(R.id.txt_mala_count)
        val txtcount: TextView = findViewById(R.id.txt_count)
        // Shows the saved target count in the drawer, with 108 as the default.
        currentCount.text = pref!!.getInt("MALA_COUNT", 108).toString()
        // The default name matches no case, so with nothing saved the else branch shows the first
        // bead and sets index 0. The indexes here match the order of openThemeDialog's list.
        when (pref!!.getString("THEME_IMAGE", "mala_ruthracham_mala")) {
            "mala_ruthracham" -> {
                settingsImage.setImageResource(R.drawable.mala_ruthracham)
                beadPosition = 0
            }
            "mala_karungali" -> {
                settingsImage.setImageResource(R.drawable.mala_karungali)
                beadPosition = 1
            }
            "mala_rosewood" -> {
                settingsImage.setImageResource(R.drawable.mala_rosewood)
                beadPosition = 5
            }
            "mala_red" -> {
                settingsImage.setImageResource(R.drawable.mala_red)
                beadPosition = 6
            }
            "mala_thulasi" -> {
                settingsImage.setImageResource(R.drawable.mala_thulasi)
                beadPosition = 3
            }
            "mala_spadigam" -> {
                settingsImage.setImageResource(R.drawable.mala_spadigam)
                beadPosition = 2
            }
            "mala_jade" -> {
                settingsImage.setImageResource(R.drawable.mala_jade)
                beadPosition = 4
            }
            else -> {
                settingsImage.setImageResource(R.drawable.mala_ruthracham)
                beadPosition = 0
            }
        }
        // The default yellow_thread matches no case and falls through to else, which gives the
        // same result as mala_yellow_thread.
        when (pref!!.getString("THREAD_THEME_IMAGE", "yellow_thread")) {
            "mala_yellow_thread" -> {
                settingsImageNew.setImageResource(R.drawable.mala_yellow_line)
                threadPosition = 0
            }
            "mala_red_thread" -> {
                settingsImageNew.setImageResource(R.drawable.mala_red_line)
                threadPosition = 1
            }
            "mala_blue_thread" -> {
                settingsImageNew.setImageResource(R.drawable.mala_blue_line)
                threadPosition = 2
            }
            else -> {
                settingsImageNew.setImageResource(R.drawable.mala_yellow_line)
                threadPosition = 0
            }
        }
        // The default here matches no case, so with nothing saved image_cover gets the light blue
        // drawable. backgroundThemeChange gives main_bg light yellow in that same case.
        when (pref!!.getString("BG_THEME_IMAGE", "bg_light_yellow")) {
            "mala_bg_light_blue" -> {
                imageCover.background = ContextCompat.getDrawable(
                    this@MalaMainDashboard,
                    R.drawable.mala_bg_light_blue
                )
            }
            "mala_bg_light_yellow" -> {
                imageCover.background = ContextCompat.getDrawable(
                    this@MalaMainDashboard,
                    R.drawable.mala_bg_light_yellow
                )
            }
            "mala_bg_violet" -> {
                imageCover.background = ContextCompat.getDrawable(
                    this@MalaMainDashboard,
                    R.drawable.mala_bg_violet
                )
            }
            "mala_bg_yellow" -> {
                imageCover.background = ContextCompat.getDrawable(
                    this@MalaMainDashboard,
                    R.drawable.mala_bg_yellow
                )
            }
            "mala_white_bg" -> {
                imageCover
                    .setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
            }
            else -> {
                imageCover.background = ContextCompat.getDrawable(
                    this@MalaMainDashboard,
                    R.drawable.mala_bg_light_blue
                )
            }
        }
        beadsThemeLayout.setOnClickListener(this@MalaMainDashboard)
        threadThemeLayout.setOnClickListener(this@MalaMainDashboard)
        malaBgTheme.setOnClickListener(this@MalaMainDashboard)
        headerButton.setOnClickListener(this@MalaMainDashboard)
        malaCountLayout.setOnClickListener(this@MalaMainDashboard)
        txtcount.setOnClickListener(this@MalaMainDashboard)
        // The lateinit promo list is assigned here, before relatedRudraSettings at the end of this
        // method and before the remote config response, both of which use it.
        relatedRudraRecyclerview = findViewById(R.id.lv_view)
        relatedRudraRecyclerview.layoutManager =
            LinearLayoutManager(this@MalaMainDashboard, LinearLayoutManager.HORIZONTAL, false)
        relatedRudraRecyclerview.hasFixedSize()
        // The language spinner is set up before the texts, and its first callback arms appStart
        // for both spinners.
        languageSettings()
        backgroundThemeChange()
        initPalatteColor()
        relatedRudraSettings()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the completion screen's request code is handled. It resets the round, and passing
        // 10 restores the volume saved by openCompleteActivity.
        if (requestCode == 666) {
            resetCounting()
            adjustAudioVolume(10)
        }
    }

    /**
     * Dispatches clicks by view id. The header and drawer buttons toggle the drawer, the three
     * theme rows open their dialogs, the count row and the count text open the target dialog, and
     * lay advances one bead. The share item toggles the drawer and opens the chooser.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.restartImport) {
            resetCounting()
        } else if (id == R.id.headerImport || id == R.id.drawer_button)
            drawerSetting()
        else if (id == R.id.layout_bg_theme)
            openBgThemeDialog()
        else if (id == R.id.layout_bead_theme)
            openThemeDialog()
        else if (id == R.id.layout_thread_theme)
            openThreadThemeDialog()
        else if (id == R.id.layout_mala_count || id == R.id.txt_count)
            openMalaCountDialog()
        else if (id == R.id.lay) {
            moveRudra()
        } else if (id == R.id.nav_share_app) {
            drawerSetting()
            openShareApp()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // An open drawer is closed first, so Back leaves the screen only when the drawer is
        // already closed.
        if (drawerLayout!!.isDrawerOpen(drawerContainer!!)) {
            drawerLayout!!.closeDrawer(drawerContainer!!)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Serves only the sound spinner. A new track is applied once appStart is set, and every
     * selection, including the initial one, is logged.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        if (appStart != 0) updateSongPreference(position)
        if (analyticsApp != null) analyticsApp!!.logCustomEvent("Mala"
            , "sound_selected", position.toString()
            , 0)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
    public override fun onPause() {
        super.onPause()
        // Only pauses when music is enabled. A player is created if needed, because pause calls it
        // without a null check.
        if (toneStatus) {
            if (audioPlayerControl == null) audioPlayerControl =
                AudioPlayerControl(this@MalaMainDashboard)
            playerPause()
        }
    }

    public override fun onResume() {
        super.onResume()
        // With music enabled, this resumes a loaded track or, after a stop, loads it again through
        // the play branch, since SONG_RESUME is handled like SONG_PLAY.
        if (toneStatus) {
            if (audioPlayerControl == null) audioPlayerControl =
                AudioPlayerControl(this@MalaMainDashboard)
            playerResume()
        }
    }

    /**
     * Counts swipes in MalaCounters.TOTAL_SWIPE_UP_COUNT and shows the swipe hint once it reaches
     * 2, resetting the counter to 0. Starting from 0, the first two swipes only count, and the
     * third shows the hint.
     */
    fun onSwipeUp() {
        try {
            if (MalaCounters.TOTAL_SWIPE_UP_COUNT == 2) {
                val customID = "center_swipe"
                val touchText =
                    if (malaLang == "en") getString(R.string.mala_swipe_up_txt) else getString(R.string.mala_swipe_up_txt_tm)

                val swipeUp: View = findViewById(R.id.swipe_up)
                mShowCaseBuilder = ShowCaseBuilder(this@MalaMainDashboard)
                    .setTargetView(swipeUp)
                    .setContentText(touchText)
                    .setViewAlignType(customID)
                    .setDismissType(DismissType.anywhere)
                    .setViewPosition("TOP")
                    .setGravity(Gravity.center)
                    .setDismissListener {
                        // The dismiss listener and the swipe area's click both hide the hint if it
                        // is showing and clear the builder, so either path leaves no tour step
                        // behind.
                        mShowCaseView?.let {
                            val isShow = it.isShowing()
                            if (isShow) it.dismiss()
                        }
                        mShowCaseBuilder?.clear()
                    }
                mShowCaseView = mShowCaseBuilder!!.build()
                mShowCaseView!!.show()
                swipeUp.setOnClickListener {
                    mShowCaseView?.let {
                        val isShow = it.isShowing()
                        if (isShow) it.dismiss()
                    }
                    mShowCaseBuilder?.clear()
                }
                MalaCounters.TOTAL_SWIPE_UP_COUNT = 0
            } else MalaCounters.TOTAL_SWIPE_UP_COUNT =
                MalaCounters.TOTAL_SWIPE_UP_COUNT + 1
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps reverseLayout true, redraws the beads, starts a scroll to four positions behind
     * recyclerPos and then advances one bead. Example: with recyclerPos at 9, it scrolls toward 5,
     * then moveRudra scrolls to 9, leaving count one higher and recyclerPos at 10.
     */
    fun onSwipeDown() {
        customLayoutManagerDown.reverseLayout = true
        adapter.notifyDataSetChanged()
        recyclerview!!.smoothScrollToPosition(recyclerPos - 4)
        moveRudra()
    }
}
