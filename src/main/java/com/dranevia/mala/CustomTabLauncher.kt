/*
 * Opens urlStr in a Custom Tab as soon as the object is constructed, so the constructor call is
 * the whole use. The toolbar and navigation bar take the saved PALETTE_BG_COLOR, falling back to
 * color_primary when none is stored. The secondary toolbar is always color_primary. Entry and exit
 * use the platform fade animations.
 */
package com.dranevia.mala

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

class CustomTabLauncher(private val ctx: Context, private val urlStr: String) {

    private val preference: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)

    init{
        val paletteColor = preference.getInt("PALETTE_BG_COLOR", ContextCompat.getColor(ctx, R.color.color_primary))
        val intentbuilder = CustomTabsIntent.Builder()
        val colorParams: CustomTabColorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setNavigationBarColor(paletteColor)
            .setToolbarColor(paletteColor)
            .setSecondaryToolbarColor(ContextCompat.getColor(ctx,R.color.color_primary))
            .build()
        intentbuilder.setDefaultColorSchemeParams(colorParams)
        intentbuilder.setStartAnimations(ctx, android.R.anim.fade_in, android.R.anim.fade_out)
        intentbuilder.setExitAnimations(ctx, android.R.anim.fade_in, android.R.anim.fade_out)
        val customTabsIntent = intentbuilder.build()
        // Uri.parse does not validate the string, so a malformed URL only fails when the tab tries
        // to load it.
        customTabsIntent.launchUrl(ctx, Uri.parse(urlStr))

    }
}
