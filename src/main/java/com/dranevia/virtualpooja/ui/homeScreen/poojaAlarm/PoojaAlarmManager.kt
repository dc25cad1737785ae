/*
 * Schedules one exact wake-up broadcast to PoojaAlarmReceiver at the next pooja time, worked out
 * from the time ranges stored as JSON in SharedPrefHelper. resetPoojaAlarm cancels any pending
 * alarm first and then asks getAlarmTime for a new time. When getAlarmTime returns 0, no new alarm
 * is set, so the reset leaves nothing pending. Cancel and set both get their PendingIntent from
 * getAlarmPendingIntent. That shared intent is what lets the cancel match the earlier alarm. The
 * alarm fires once, so each later alarm needs another reset call.
 */
package com.dranevia.virtualpooja.ui.homeScreen.poojaAlarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.data.remote.dto.TimeRange
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar

class PoojaAlarmManager(private val context: Context) {

    companion object {
        private const val REQUEST_CODE = 420
        private const val ACTION_START_SERVICE = "com.dranevia.virtualpooja.poojaAlarm.ACTION_START_SERVICE"
    }

    /**
     * Every call uses the same receiver, action, package and request code. With
     * FLAG_UPDATE_CURRENT these give one matching PendingIntent, so a new alarm replaces the old
     * one and cancel finds it.
     */
    private fun getAlarmPendingIntent(): PendingIntent {
        val intent = Intent(context, PoojaAlarmReceiver::class.java)
        intent.action = ACTION_START_SERVICE
        intent.setPackage(context.packageName)
        // Apps targeting Android 12 or higher must state mutability, so the immutable flag is
        // added from S on.
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            flags
        )
    }

    /**
     * Walks the ranges in list order and takes the first one not yet over today. For example, with
     * ranges 06:00–07:00 and 18:00–19:00: at 12:30 the result is 18:00 today, at 06:30 it is now,
     * and at 20:00 it is 06:00 tomorrow.
     */
    private fun getAlarmTime(): Long {
        val poojaTimeRangeJson = SharedPrefHelper(context).poojaTimeRange
        if (poojaTimeRangeJson.isNotEmpty()) {
            val gson = Gson()
            val listType = object : TypeToken<List<TimeRange>>() {}.type
            val timeRangeList = gson.fromJson<List<TimeRange>>(poojaTimeRangeJson, listType)
            val currentTime = Calendar.getInstance()

            var alarmTimeMillis: Long = 0L
            var alarmScheduled = false

            for (timeRange in timeRangeList) {
                val startTime =
                    Calendar.getInstance().apply {
                        // Times are read as "HH:mm". Parts after the second are ignored, and a
                        // part that is not a number throws NumberFormatException.
                        val startTimeParts = timeRange.start.split(":").map { it.toInt() }
                        set(Calendar.HOUR_OF_DAY, startTimeParts[0])
                        set(Calendar.MINUTE, startTimeParts[1])
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                val endTime =
                    Calendar.getInstance().apply {
                        val endTimeParts = timeRange.end.split(":").map { it.toInt() }
                        set(Calendar.HOUR_OF_DAY, endTimeParts[0])
                        set(Calendar.MINUTE, endTimeParts[1])
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }

                if (currentTime.before(startTime)) {
                    alarmTimeMillis = startTime.timeInMillis
                    alarmScheduled = true
                    break
                } else if (currentTime.before(endTime)) {
                    alarmTimeMillis = System.currentTimeMillis()
                    alarmScheduled = true
                    break
                }
            }
            // No range is still ahead today, so the first entry's start on the next day is used.
            // An empty list makes first() throw.
            if (!alarmScheduled) {
                val timeRange = timeRangeList.first()
                val startTimeParts = timeRange.start.split(":").map { it.toInt() }
                alarmTimeMillis =
                    Calendar.getInstance().apply {
                        add(Calendar.DAY_OF_MONTH, 1)
                        set(Calendar.HOUR_OF_DAY, startTimeParts[0])
                        set(Calendar.MINUTE, startTimeParts[1])
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }.timeInMillis
            }
            return alarmTimeMillis
        }
        // 0 is the "no alarm" value that setPoojaAlarm checks.
        return 0L
    }

    private fun setPoojaAlarm() {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = this.getAlarmPendingIntent()
        val alarmTime = getAlarmTime()
        if (alarmTime != 0L) {
            // RTC_WAKEUP with the allow-while-idle exact call wakes the device at that wall-clock
            // time, even in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent)
        }
    }

    fun cancelPoojaAlarm() {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getAlarmPendingIntent())
    }

    fun resetPoojaAlarm() {
        cancelPoojaAlarm()
        setPoojaAlarm()
    }
}
