/*
 * Persists the background chosen in the theme dialog and applies it at once. The name at the
 * dashboard's bgPosition is saved under BG_THEME_IMAGE, the adapter is refreshed, the dialog is
 * closed and backgroundView is repainted. An analytics event is logged if a client exists. The
 * dashboard then re-themes and re-initialises its palette colours, both after the new name is
 * stored.
 */
package com.dranevia.mala

import android.content.SharedPreferences
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

class BgThemeClickListener (private val list:ArrayList<String>, private val dashboard: MalaMainDashboard, private val preferences: SharedPreferences, private val dialog: AlertDialog, private val backgroundView: ImageView) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        // bgPosition must be non-null and a valid index into list, or this throws before anything
        // is saved.
        val name = list.get(dashboard.bgPosition!!)
        preferences.edit().putString("BG_THEME_IMAGE",name).apply()
        dashboard.adapter.notifyDataSetChanged()
        dialog.dismiss()
        // "mala_bg_light_blue" and any unknown name both map to R.drawable.mala_bg;
        // "mala_white_bg" sets a plain white colour instead of a drawable.
        when(name){
            "mala_bg_violet"-> backgroundView.setBackground(ContextCompat.getDrawable(dashboard, R.drawable.mala_bg_violet))
            "mala_bg_yellow"-> backgroundView.setBackground(ContextCompat.getDrawable(dashboard, R.drawable.mala_bg_yellow))
            "mala_bg_light_blue"-> backgroundView.setBackground(ContextCompat.getDrawable(dashboard, R.drawable.mala_bg))
            "mala_bg_light_yellow"-> backgroundView.setBackground(ContextCompat.getDrawable(dashboard, R.drawable.mala_bg_light_yellow))
            "mala_white_bg"-> backgroundView.setBackgroundColor(ContextCompat.getColor(dashboard,android.R.color.white))
            else->backgroundView.setBackground(ContextCompat.getDrawable(dashboard,R.drawable.mala_bg))

        }

        if(dashboard.analyticsApp!= null) {
            dashboard.analyticsApp!!.logCustomEvent("Mala","bg_selected",dashboard.bgPosition.toString(),0)
        }
        dashboard.backgroundThemeChange()
        dashboard.initPalatteColor()
    }
}
