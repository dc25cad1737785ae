/*
 * Shows at most one custom confirmation dialog at a time, tracked in the singleton's currentDialog
 * field, and draws a custom reminder toggle inside it. showCustomDialog inflates the layout, fills
 * title, message and button texts, and optionally shows the toggle, seeded from the stored
 * pooja-alarm flag. The buttons and the dismiss listener clear currentDialog, so a later call can
 * open a new dialog; clearDialog dismisses and clears it from outside. changeSwitchState is public
 * so callers can redraw the toggle themselves.
 */
package com.dranevia.virtualpooja.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper

object DialogUtils {
    /**
     * Holds the dialog currently on screen; showCustomDialog returns without opening another while
     * this one is showing.
     */
    private var currentDialog: Dialog? = null

    /**
     * Draws the toggle: the knob sits at the end (on) or start (off) of the track via gravity, and
     * the track swaps drawable. reminderSwitchBtn must be a direct child of a FrameLayout, because
     * its layout params are cast to that type.
     */
    fun changeSwitchState(isToggleOn: Boolean, context: Context, reminderSwitchBtn: View, customSwitch: FrameLayout) {

        (reminderSwitchBtn.layoutParams as FrameLayout.LayoutParams).also {
            it.gravity = if (isToggleOn) Gravity.END or Gravity.CENTER_VERTICAL else Gravity.START or Gravity.CENTER_VERTICAL
            // Reassigning the layout params is what makes the view lay out again with the new
            // gravity.
            reminderSwitchBtn.layoutParams = it
        }

        customSwitch.background = ContextCompat.getDrawable(
            context,
            if (isToggleOn) R.drawable.toggle_on_bc else R.drawable.toggle_off_bc
        )
    }

    fun showCustomDialog(
        context: Context,
        title: String,
        message: String,
        positiveBtnText: String = "Yes",
        negativeBtnText: String? = "No",
        onPositiveClick: (Dialog) -> Unit = {},
        onNegativeClick: (Dialog) -> Unit = {},
        onReminderSwitchChanged: (isEnable: Boolean, reminderSwitchBtn: View, customSwitch: FrameLayout) -> Unit = { _, _, _ -> },
        cancelable: Boolean = false,
        canShowUnTimeCheckBox: Boolean = false
    ) {
        if (currentDialog?.isShowing == true) return

        val prefHelper = SharedPrefHelper(context)
        // Local copy of the stored flag; toggling changes only this copy and informs the callback,
        // and this method writes nothing back to preferences.
        var reminderStatus = prefHelper.isPoojaAlarmSet

        val dialog = Dialog(context)
        currentDialog = dialog

        // No parent is passed, so the window size is set below instead of coming from the layout
        // root's params.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null)
        dialog.setContentView(dialogView)
        dialog.setCancelable(cancelable)

        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            setGravity(Gravity.CENTER)
        }

        // A transparent window background lets the layout's own shape show, and clearing the dim
        // flag leaves the screen behind undimmed.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val titleTv = dialogView.findViewById<TextView>(R.id.dialogTitle)
        val messageTv = dialogView.findViewById<TextView>(R.id.dialogMessage)
        val yesButton = dialogView.findViewById<CardView>(R.id.yesCard)
        val yesBtnTV = dialogView.findViewById<TextView>(R.id.yesButtonTV)
        val noButton = dialogView.findViewById<Button>(R.id.noButton)
        val customSwitchContainer = dialogView.findViewById<LinearLayout>(R.id.customSwitchContainer)
        val checkBoxContainer = dialogView.findViewById<LinearLayout>(R.id.checkBoxContainer)
        val customSwitch = dialogView.findViewById<FrameLayout>(R.id.customSwitch)
        val reminderSwitchBtn = dialogView.findViewById<View>(R.id.reminderSwitchBtn)
        val reminderText = dialogView.findViewById<TextView>(R.id.tv_notify_me)
        reminderText.text = context.getString(R.string.remind_me)



        titleTv.text = title
        messageTv.text = message

        yesBtnTV.text = positiveBtnText

        // The dialog is not dismissed here; onPositiveClick receives it and decides, while
        // currentDialog is cleared either way.
        yesButton.setOnClickListener {
            onPositiveClick(dialog)
            DialogUtils.currentDialog = null
        }

        if(canShowUnTimeCheckBox){
            checkBoxContainer.visibility = View.VISIBLE
            // The toggle only gets its initial look when the check box row is shown; otherwise it
            // keeps the layout's default appearance.
            changeSwitchState(isToggleOn = reminderStatus, context = context, reminderSwitchBtn = reminderSwitchBtn, customSwitch = customSwitch)
        } else {
            checkBoxContainer.visibility = View.GONE
        }


        // Each tap flips reminderStatus, redraws the toggle and passes the new value to the
        // callback, e.g. true after one tap starting from false.
        customSwitchContainer.setOnClickListener {
            reminderStatus = !reminderStatus
            changeSwitchState(isToggleOn = reminderStatus, context = context, reminderSwitchBtn = reminderSwitchBtn, customSwitch = customSwitch)
            onReminderSwitchChanged(reminderStatus, reminderSwitchBtn, customSwitch)
        }

        // A null or empty negativeBtnText hides the no button entirely, leaving a single-action
        // dialog.
        if (!negativeBtnText.isNullOrEmpty()) {
            noButton.text = negativeBtnText
            noButton.setOnClickListener {
                onNegativeClick(dialog)
                DialogUtils.currentDialog = null
            }
        } else {
            noButton.visibility = View.GONE
        }

        // Covers dismissals not made through the buttons, such as back or outside taps when
        // cancelable is true.
        dialog.setOnDismissListener { DialogUtils.currentDialog = null }
        dialog.show()
    }

    fun clearDialog() {
        currentDialog?.dismiss()
        currentDialog = null
    }
}
