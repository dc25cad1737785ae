/*
 * Builds a Custom Tab intent in the initializer and immediately launches urlStr with it, so
 * creating an instance is enough. It tints the toolbar and navigation bar with the stored
 * PALETTE_BG_COLOR preference, or color_primary if that key is absent, and keeps the secondary
 * toolbar on color_primary. Fade animations apply when the tab opens and closes.
 */
package com.dranevia.mala

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

class CustomTabOpener(private val ctx: Context, private val urlStr: String) {

    private val preference: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)

    init{
        val paletteColor = preference.getInt("PALETTE_BG_COLOR", ContextCompat.getColor(ctx, R.color.color_primary))
        val intentbuilder = CustomTabsIntent.Builder()
        val colorParams: CustomTabColorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setNavigationBarColor(paletteColor)
            .setToolbarColor(paletteColor)
            .setSecondaryToolbarColor(ContextCompat.getColor(ctx, R.color.color_primary))
            .build()
        intentbuilder.setDefaultColorSchemeParams(colorParams)
        intentbuilder.setStartAnimations(ctx, android.R.anim.fade_in, android.R.anim.fade_out)
        intentbuilder.setExitAnimations(ctx, android.R.anim.fade_in, android.R.anim.fade_out)
        val customTabsIntent = intentbuilder.build()
        customTabsIntent.launchUrl(ctx, Uri.parse(urlStr))

    }
}
