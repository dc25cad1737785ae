/*
 * Maps seek bar steps to a radius in kilometres, updating the label and writing the value into the
 * activity's seekbarCurrentProgress while the user drags.
 */
package com.dranevia.tamilcalendar.nearby

import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import com.dranevia.tamilcalendar.R

internal class RadiusSeekBarListener(
    private val textView: TextView,
    private val activity: NearbyTemplesActivity
) :
    OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Step 0 gives 5 km and step 9, the dialog's max, gives 50 km, in 5 km steps.
        val seekbar_progress = (progress + 1) * 5
        textView.text = seekbar_progress.toString() + " " + activity.getString(R.string.kilometres_txt)
        activity.seekbarCurrentProgress = seekbar_progress.toDouble()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
