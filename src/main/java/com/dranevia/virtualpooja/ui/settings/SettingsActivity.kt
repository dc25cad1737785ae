/*
 * Builds a settings screen whose entries are cards inflated at run time into one vertical
 * container, each card pairing a title and icon with a tap action. onCreate sends back-arrow taps
 * to this activity's shared click handler. It then adds cards for coin history, pooja stats,
 * rating the app and sharing it, and they appear in that order. Rating tries a market-scheme link
 * first, then the Play Store web page, then a toast. Sharing goes through the system chooser
 * behind a short tap guard.
 */
package com.dranevia.virtualpooja.ui.settings

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.widget.ImageViewCompat
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.ui.coinHistory.CoinHistoryActivity
import com.dranevia.virtualpooja.ui.poojaStatsHistory.PoojaStatsActivity

class SettingsActivity : AppCompatActivity() , View.OnClickListener {
    private lateinit var backBtn: ImageView
    private lateinit var cardContainer: LinearLayout
    private lateinit var settingTitle: ImageView
    /**
     * Elapsed-realtime timestamp of the last accepted share tap; shareApp compares against it to
     * drop repeat taps within 500 ms.
     */
    private var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        backBtn = findViewById(R.id.iv_back_btn)
        cardContainer = findViewById(R.id.card_container)
        settingTitle = findViewById(R.id.toolbar)

        backBtn.setOnClickListener(this)
        // The toolbar is routed to onClick too, but only the back button's id has a branch there,
        // so toolbar taps do nothing.
        settingTitle.setOnClickListener(this)

        val buttonMyCoins = getString(R.string.coin_history)
        addCard( title = buttonMyCoins, icon = R.drawable.ic_coin, onClick = {
            startActivity(Intent(this, CoinHistoryActivity::class.java))
        })

        val buttonMyStats = getString(R.string.pooja_stats_history)
        addCard( title = buttonMyStats, icon = R.drawable.ic_stats, onClick = {
            startActivity(Intent(this, PoojaStatsActivity::class.java))
        })

        val buttonRateUs = getString(R.string.key_rate_us)
        // openAppRatingPage() returns a lambda instead of running, so this call only builds the
        // action; the store opens when the card is tapped.
        addCard( title = buttonRateUs, icon = R.drawable.ic_play_store, onClick = openAppRatingPage())

        val buttonShareUs = getString(R.string.key_share_us)
        // Only this card is tinted, with the surface colour; the other icons keep their drawables'
        // own colours.
        addCard( title = buttonShareUs, icon = R.drawable.ic_share , onClick = {shareApp()}, tintColour = ContextCompat.getColor(this, R.color.surface))
    }

    private fun addCard( title: String, @DrawableRes icon: Int, onClick: (() -> Unit)? = null, tintColour :Int? = null) {
        val inflater = LayoutInflater.from(this)
        // attachToRoot is false so the card gets layout params suited to the container's type but
        // is only added by the addView call below.
        val cardView = inflater.inflate(R.layout.single_card_layout, cardContainer, false)

        val iconView = cardView.findViewById<ImageView>(R.id.cardIcon)
        val titleView = cardView.findViewById<TextView>(R.id.cardTitle)

        titleView.text = title

        tintColour?.let {
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(it))
        }

        iconView.setImageResource(icon)

        // Set click listener if provided
        onClick?.let { action ->
            cardView.setOnClickListener { action() }
        }

        cardContainer.addView(cardView)
    }

    /**
     * The "= { }" body makes this function return a () -> Unit, which addCard stores as the card's
     * click action.
     */
    private fun openAppRatingPage() = {
        val appPackageName = applicationContext.packageName
        try {
            val uri = "market://details?id=$appPackageName".toUri()
            val intent = Intent(Intent.ACTION_VIEW, uri)

            // If no installed app handles the market scheme, the Play Store web page is opened
            // instead.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                // Fallback to browser if Google Play is not installed
                openInBrowser("https://play.google.com/store/apps/details?id=$appPackageName")
            }
        } catch (_: Exception) {
            // Fallback in case of an exception
            openInBrowser("https://play.google.com/store/apps/details?id=$appPackageName")
        }
    }

    private fun openInBrowser(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
        } catch (_: Exception) {
            // Show a Toast if no browser is available
            Toast.makeText(this, "No web browser found to open the link.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareApp() {
        // Debounce: a tap 300 ms after an accepted one returns here, while one 600 ms later goes
        // through and resets the timestamp.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) return
        lastClickTime = SystemClock.elapsedRealtime()

        val shareBody = getString(R.string.app_share_message)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareBody)
        }
        // Wrapping in a chooser shows the list of target apps on every share, titled with
        // share_via.
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
    }

    /**
     * Handles views registered with this listener; any id without a branch, including a null view,
     * is ignored.
     */
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.iv_back_btn -> onBackPressedDispatcher.onBackPressed()
        }
    }
}
