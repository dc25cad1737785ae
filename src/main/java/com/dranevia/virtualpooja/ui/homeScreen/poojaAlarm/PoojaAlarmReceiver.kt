/*
 * Turns the alarm broadcast into a one-time PoojaReminderWorker run through WorkManager, which
 * keeps onReceive short. A null context enqueues nothing.
 */
package com.dranevia.virtualpooja.ui.homeScreen.poojaAlarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

class PoojaAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            val intent = OneTimeWorkRequest.Builder(PoojaReminderWorker::class.java).build()
            WorkManager.getInstance(it).enqueue(intent)
        }
    }
}
