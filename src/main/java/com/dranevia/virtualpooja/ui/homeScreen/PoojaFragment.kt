/*
 * Runs the pooja room screen. onViewCreated binds the views and observes PoojaRoomViewModel for
 * coins, deity, offerings, song and profile result, and PoojaViewModel for mantra playback. Taps
 * on the hand bell, hanging bell and aarti plate run rotation animations and the instrument sound
 * held in bellPlayer; navigation taps go to the host through the CoinStoreListener set in onAttach
 * and cleared in onDetach. A loaded profile can close the screen, update coins and timings, offer
 * an event deity through the arguments bundle, and open the reward dialog.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.animation.ObjectAnimator
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.model.PoojaItem
import com.dranevia.virtualpooja.data.model.PoojaSongs
import com.dranevia.virtualpooja.data.model.RewardType
import com.dranevia.virtualpooja.data.remote.dto.ProfileResponse
import com.dranevia.virtualpooja.utils.DialogUtils
import com.dranevia.virtualpooja.utils.ResultWrapper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.CoinStoreListener

/**
 * The pooja room: the selected deity with its offerings, the bell, the aarti plate and the mantra,
 * the coin balance, and the ways out to gods, items, songs, coin store, history and settings.
 */
@AndroidEntryPoint
class PoojaFragment : Fragment(), View.OnClickListener {

    /**
     * Created on first access by createViewModelLazy from the given store, extras and factory
     * providers.
     */
    val poojaViewModel: PoojaViewModel by createViewModelLazy(
        PoojaViewModel::class,
        ActivityViewModelStoreProvider(this),
        ActivityCreationExtrasProvider(null, this),
        ActivityViewModelFactoryProvider(this)
    )
    val poojaRoomViewModel: PoojaRoomViewModel by createViewModelLazy(
        PoojaRoomViewModel::class,
        FallbackViewModelStoreProvider(this),
        FallbackCreationExtrasProvider(null, this),
        FallbackViewModelFactoryProvider(this)
    )

    /**
     * Null when the host is not a CoinStoreListener; every navigation call below then does
     * nothing.
     */
    private var listener: CoinStoreListener? = null

    lateinit var handBell: ImageView
    private lateinit var hangingBell: ImageView
    private lateinit var aartiPlate: ImageView
    lateinit var mainPlateShadow: View
    private lateinit var godImage: ImageView
    private lateinit var godName: TextView
    private lateinit var coinCountView: TextView
    private lateinit var coinIcon: ImageView
    private lateinit var songTitle: TextView
    private lateinit var mantraPlayBtn: ImageView
    private lateinit var flowerImage: ImageView
    private lateinit var foodImage: ImageView
    private lateinit var instrumentImage: ImageView
    private lateinit var ritualItemImage: ImageView

    var isHandBellPlaying = false
    var isHangingBellSwinging = false
    var canShowMainPlateShadow = false

    private var selectedSong: PoojaSongs? = null
    private var instrumentSound: String? = null
    /**
     * At most one player is held; it is released when replaced, when it finishes and when the view
     * is destroyed.
     */
    private var bellPlayer: MediaPlayer? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement CoinStoreListener leaves listener null instead of
        // throwing.
        listener = context as? CoinStoreListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pooja, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handBell = view.findViewById(R.id.handBell)
        hangingBell = view.findViewById(R.id.hangingBell)
        aartiPlate = view.findViewById(R.id.aartiPlate)
        mainPlateShadow = view.findViewById(R.id.mainPlateShadow)
        godImage = view.findViewById(R.id.godImage)
        godName = view.findViewById(R.id.godName)
        coinCountView = view.findViewById(R.id.coinCount)
        coinIcon = view.findViewById(R.id.coinIcon)
        songTitle = view.findViewById(R.id.songTitle)
        mantraPlayBtn = view.findViewById(R.id.mantraPlayBtn)
        flowerImage = view.findViewById(R.id.flowerImage)
        foodImage = view.findViewById(R.id.foodImage)
        instrumentImage = view.findViewById(R.id.instrumentImage)
        ritualItemImage = view.findViewById(R.id.ritualItemImage)

        // All eleven controls share this fragment's onClick, which dispatches on the view id.
        for (id in intArrayOf(R.id.handBell, R.id.hangingBell, R.id.aartiPlate, R.id.mantraPlayBtn,
                R.id.changeGodBtn, R.id.poojaItemsBtn, R.id.poojaSongsBtn, R.id.settingsBtn,
                R.id.coinStoreBtn, R.id.coinHistoryBtn, R.id.backBtn)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }

        // The balance observer caps the display: 1000 shows as 999+, while 999 shows as 999.
        poojaRoomViewModel.refreshCoinCount()
        poojaRoomViewModel.currentCoin.observe(viewLifecycleOwner, FunctionObserver { coins ->
            coinCountView.text = if ((coins as Int) > 999) "999+" else coins.toString()
        })
        poojaRoomViewModel.selectedAvatar.observe(viewLifecycleOwner, FunctionObserver { avatar ->
            avatar as com.dranevia.virtualpooja.data.model.AvatarItem
            godName.text = avatar.name
            // img is appended right after godthumbnails, with no separator added between them.
            Glide.with(this).load("file:///android_asset/godthumbnails${avatar.img}").into(godImage)
        })
        poojaRoomViewModel.selectedItems.observe(viewLifecycleOwner, FunctionObserver { items ->
            @Suppress("UNCHECKED_CAST")
            showOfferings(items as Map<String, PoojaItem>)
        })
        poojaRoomViewModel.dashSelectedSong.observe(viewLifecycleOwner, FunctionObserver { song ->
            selectedSong = song as PoojaSongs?
            songTitle.text = selectedSong?.songName ?: ""
        })
        poojaViewModel.isPlaying.observe(viewLifecycleOwner, FunctionObserver { playing ->
            mantraPlayBtn.setImageResource(if (playing == true) R.drawable.pause else R.drawable.play)
        })
        // A recreated view gets the last profile again; that one was handled before.
        val handledProfile = poojaRoomViewModel.profileLiveData.value
        // Only the first callback is compared: if it is the very object captured here it is
        // skipped, and any other value, like every later one, is handled.
        var redelivered = handledProfile != null
        poojaRoomViewModel.profileLiveData.observe(viewLifecycleOwner, FunctionObserver { result ->
            if (redelivered) {
                redelivered = false
                if (result === handledProfile) return@FunctionObserver
            }
            // Any other ResultWrapper kind is ignored.
            when (result) {
                is ResultWrapper.ValueResult -> onProfileLoaded(result.value as ProfileResponse)
                is ResultWrapper.MessageResult -> Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
                else -> {}
            }
        })

        // The deity's offerings and songs are read from the local database, off the main thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            LoadGodCategoriesCoroutine(this@PoojaFragment).invoke()
        }

        // The room is behind phone login; a logged-in user gets the profile (coins, rewards,
        // timings) once per visit.
        if (!poojaViewModel.isLoginedUser()) {
            // Without login the host is asked to start phone login and no profile is fetched;
            // canCallProfileApi decides whether this visit may fetch.
            listener?.phoneLogin()
        } else if (poojaViewModel.canCallProfileApi()) {
            poojaRoomViewModel.fetchUserProfile(requireContext())
        }
        // Marked on every view creation, whether the user is logged in or not.
        poojaRoomViewModel.sharedPrefHelper.poojaHomeGuideShowed = true
        // Offered only on a first creation, not after recreation; updateData can still trigger it
        // later.
        if (savedInstanceState == null) {
            showEventGodDialog()
        }
    }

    /**
     * Arguments from VirtualPoojaActivity: an event deity to offer (avatar_id) with its dialog
     * texts. A zero avatar id means no event.
     */
    fun updateData(avatarId: Int, title: String, msg: String) {
        arguments = Bundle().apply {
            putInt("avatar_id", avatarId)
            putString("title", title)
            putString("msg", msg)
        }
        // Before the view exists the arguments are only stored, and onViewCreated shows the dialog
        // on first creation.
        if (view != null) showEventGodDialog()
    }

    private fun showEventGodDialog() {
        val avatarId = arguments?.getInt("avatar_id", 0) ?: 0
        // No dialog when there is no event deity or it is already the selected one.
        if (avatarId == 0 || poojaRoomViewModel.checkSameAvatarId(avatarId)) return
        DialogUtils.showCustomDialog(
            requireContext(),
            arguments?.getString("title") ?: "",
            arguments?.getString("msg") ?: "",
            getString(R.string.continue_btn),
            getString(R.string.cancel_btn),
            onPositiveClick = { dialog ->
                poojaRoomViewModel.setEventAvatar(avatarId)
                dialog.dismiss()
            },
            onNegativeClick = { dialog -> dialog.dismiss() }
        )
        // The id is reset as soon as the dialog is shown, not when it is answered, so a repeat
        // call with the same arguments shows nothing.
        arguments?.putInt("avatar_id", 0)
    }

    private fun onProfileLoaded(profile: ProfileResponse) {
        // When both flags are set the maintenance texts win; OK closes the activity, and the rest
        // of the profile is not applied.
        if (profile.isMaintenance || profile.isProfileBlock) {
            DialogUtils.showCustomDialog(
                requireContext(),
                getString(if (profile.isMaintenance) R.string.vp_maintenance_title else R.string.vp_blocked_title),
                getString(if (profile.isMaintenance) R.string.vp_maintenance_msg else R.string.vp_blocked_msg),
                getString(R.string.ok),
                null,
                onPositiveClick = { dialog ->
                    dialog.dismiss()
                    requireActivity().finish()
                }
            )
            return
        }
        poojaRoomViewModel.sharedPrefHelper.showChanting = profile.showChanting
        poojaRoomViewModel.updateCurrentCoinUi(profile.currentCoin)
        poojaViewModel.saveTimeRanges(profile.poojaTimings)
        // Runs after saveTimeRanges, and only when the stored alarm flag is on.
        if (poojaRoomViewModel.sharedPrefHelper.isPoojaAlarmSet) {
            poojaViewModel.setReminder(true, requireContext())
        }
        if (profile.isDataStored) {
            // The server holds the sent transactions now, so the local copies are dropped.
            lifecycleScope.launch(Dispatchers.IO) { ClearTransactionHistoryCoroutine(this@PoojaFragment).invoke() }
        }
        val eventId = profile.eventId
        val defaultGod = profile.defaultGod
        // The event id is recorded and the dialog offered only when the event id and the default
        // deity's avatarId are present and the view model allows the change.
        if (eventId != null && defaultGod.avatarId != null &&
            poojaViewModel.canShowGodChangeDialog(eventId, defaultGod)) {
            poojaViewModel.updateEventId(eventId)
            // The arguments are replaced in the same shape as in updateData, so showEventGodDialog
            // reads the profile's deity and event name.
            arguments = Bundle().apply {
                putInt("avatar_id", defaultGod.avatarId)
                putString("title", profile.eventName ?: "")
                putString("msg", getString(R.string.vp_event_god_msg))
            }
            showEventGodDialog()
        }
        showReward(profile)
    }

    private fun showReward(profile: ProfileResponse) {
        val login = profile.coinReward.login
        val event = profile.coinReward.event
        val type = when {
            // When both login and event rewards can be claimed the type is Combined; with neither
            // there is no dialog.
            login.canClaim && event.canClaim -> RewardType.Combined
            login.canClaim -> RewardType.Login
            event.canClaim -> RewardType.Event
            else -> return
        }
        // Only claimable rewards count: login 25 plus event 10 gives 35.
        val coins = (if (login.canClaim) login.coinsAwarded else 0) + (if (event.canClaim) event.coinsAwarded else 0)
        val title = when (type) {
            RewardType.Login -> getString(R.string.vp_login_reward_title)
            RewardType.Event -> getString(R.string.vp_event_reward_title)
            RewardType.Combined -> getString(R.string.vp_combined_reward_title)
        }
        val dialog = ConfirmDialogFragment.newInstance(title, getString(R.string.vp_reward_msg, coins))
        dialog.setTargetScoreView(coinCountView, coinIcon)
        dialog.setOnConfirmListener {
            // Confirming stores each claimable reward with true; skipping stores them with false.
            if (login.canClaim) poojaViewModel.storeRewardData(true, login.rewardId)
            if (event.canClaim) poojaViewModel.storeRewardData(true, event.rewardId)
            val button = dialog.requireView().findViewById<TextView>(R.id.btnYes)
            // Ten coins fly to the balance; each landing adds an equal share of the reward.
            lifecycleScope.launch { CoinShowerCoroutine(dialog, button, this@PoojaFragment, coins / 10).invoke() }
            // coins / 10 is each flying coin's share and coins % 10 is credited at once: 35 gives
            // ten shares of 3 plus 5 now, 35 in all.
            poojaRoomViewModel.updateCoin(coins % 10)
        }
        dialog.setSkipListener {
            if (login.canClaim) poojaViewModel.storeRewardData(false, login.rewardId)
            if (event.canClaim) poojaViewModel.storeRewardData(false, event.rewardId)
        }
        dialog.show(childFragmentManager, "RewardDialog")
    }

    private fun showOfferings(items: Map<String, PoojaItem>) {
        val views = mapOf(
            PoojaItemCategory.FLOWERS.key to flowerImage,
            PoojaItemCategory.POOJA_FOODS.key to foodImage,
            PoojaItemCategory.INSTRUMENT_SOUNDS.key to instrumentImage,
            PoojaItemCategory.RITUAL_ITEM.key to ritualItemImage
        )
        // Each category key picks both the map entry and the asset folder the image is loaded
        // from.
        for ((key, imageView) in views) {
            val item = items[key]
            imageView.contentDescription = item?.name
            Glide.with(this).load("file:///android_asset/$key${item?.img}").into(imageView)
        }
        // Updated on every offerings change; the hand bell and the hanging bell play the sound
        // this names.
        instrumentSound = items[PoojaItemCategory.INSTRUMENT_SOUNDS.key]?.soundFileName
    }

    /**
     * Swings the hand bell four times with the selected instrument's sound; the mantra is turned
     * down while it rings.
     */
    fun startHandBellAnimation(view: ImageView) {
        isHandBellPlaying = true
        poojaViewModel.setMantraVolumeLow()
        playInstrumentSound()
        // Each cycle goes 0, 25, -25 and back to 0 in 400 ms; repeatCount 3 gives four cycles,
        // 1600 ms in all.
        ObjectAnimator.ofFloat(view, "rotation", 0f, 25f, -25f, 0f).apply {
            duration = 400
            repeatCount = 3
            addListener(ImageResetAnimatorListener(view))
            // onAnimationEnd also follows a cancel, so the flag and the mantra volume are restored
            // either way.
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    isHandBellPlaying = false
                    poojaViewModel.setMantraVolumeHigh()
                }
            })
            start()
        }
    }

    private fun playInstrumentSound() {
        val ctx = context ?: return
        val name = instrumentSound ?: return
        // The file name is looked up as a raw resource by name; 0 means there is no such resource.
        val resId = ctx.resources.getIdentifier(name, "raw", ctx.packageName)
        if (resId == 0) return
        // The previous player is released first, so a new tap cuts off a sound still playing.
        bellPlayer?.release()
        bellPlayer = MediaPlayer.create(ctx, resId)?.apply {
            // The identity check stops a finished player from clearing a newer one that has
            // replaced it.
            setOnCompletionListener { it.release(); if (bellPlayer === it) bellPlayer = null }
            start()
        }
    }

    private fun swingHangingBell() {
        // Taps are ignored while isHangingBellSwinging is set, so only one swing runs at a time.
        if (isHangingBellSwinging) return
        isHangingBellSwinging = true
        ObjectAnimator.ofFloat(hangingBell, "rotation", 0f, 20f, -20f, 0f).apply {
            // A single 600 ms swing, 0 to 20 to -20 and back, with the sound started alongside it.
            duration = 600
            addListener(BellSwingListener(hangingBell, this@PoojaFragment))
            start()
        }
        playInstrumentSound()
    }

    /**
     * Waves the aarti plate in a circle; the hand bell rings with it and the mantra starts a
     * second later if it is not already playing.
     */
    private fun performAarti() {
        // The shadow is hidden while the plate makes one full 1500 ms turn.
        mainPlateShadow.visibility = View.INVISIBLE
        canShowMainPlateShadow = true
        ObjectAnimator.ofFloat(aartiPlate, "rotation", 0f, 360f).apply {
            duration = 1500
            addListener(PlateRevealAnimatorListener(aartiPlate, this@PoojaFragment))
            start()
        }
        StartHandBellCoroutine(this).invoke()
        // With no selected song, or with chanting turned off by the profile, no mantra is started.
        selectedSong?.let { song ->
            if (poojaRoomViewModel.sharedPrefHelper.showChanting) {
                lifecycleScope.launch { DelayedMantraCoroutine(this@PoojaFragment, song).invoke() }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.handBell -> StartHandBellCoroutine(this).invoke()
            R.id.hangingBell -> swingHangingBell()
            R.id.aartiPlate -> performAarti()
            // Play and pause need a selected song; the button icon follows isPlaying.
            R.id.mantraPlayBtn -> selectedSong?.let { poojaViewModel.togglePlayPause(it.rawSongResId) }
            // Changing the deity pauses the mantra, while opening the songs screen stops it.
            R.id.changeGodBtn -> { poojaViewModel.pauseIfPlaying(); listener?.avatarListingScreen() }
            R.id.poojaItemsBtn -> listener?.poojaItemsScreen()
            R.id.poojaSongsBtn -> { poojaViewModel.stopIfPlaying(); listener?.poojaSongsScreen() }
            R.id.settingsBtn -> listener?.settingsScreen()
            R.id.coinStoreBtn -> listener?.coinStoreScreen()
            R.id.coinHistoryBtn -> listener?.transactionHistoryScreen()
            R.id.backBtn -> showExitConfirmationDialog()
        }
    }

    /**
     * Asked on back from the room: leaving stops the mantra; the switch sets or cancels the daily
     * pooja reminder.
     */
    fun showExitConfirmationDialog() {
        // A detached fragment shows no dialog.
        val ctx = context ?: return
        DialogUtils.showCustomDialog(
            ctx,
            getString(R.string.vp_exit_title),
            getString(R.string.vp_exit_msg),
            getString(R.string.vp_exit_yes),
            getString(R.string.cancel_btn),
            onPositiveClick = { dialog ->
                dialog.dismiss()
                poojaViewModel.stopIfPlaying()
                requireActivity().finish()
            },
            onNegativeClick = { dialog -> dialog.dismiss() },
            onReminderSwitchChanged = { isEnable, _, _ -> poojaViewModel.setReminder(isEnable, ctx) },
            cancelable = true,
            canShowUnTimeCheckBox = true
        )
    }

    override fun onPause() {
        super.onPause()
        // The mantra pauses whenever the screen leaves the foreground.
        poojaViewModel.pauseIfPlaying()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The bell player is freed together with the view, so a sound still playing stops.
        bellPlayer?.release()
        bellPlayer = null
    }
}
