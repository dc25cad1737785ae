/*
 * Runs once per alarm. It posts the pooja reminder notification and then clears the alarm-set flag
 * in SharedPrefHelper. The NOTIFY_SOUND preference and the ringer mode decide between a loud and a
 * silent notification. On Android O and later that choice selects one of two channels. Before O it
 * sets priority and sound on the notification itself. enableSound is written in
 * showAlarmNotification before either sound helper reads it, so the helpers only work after that
 * assignment. Tapping the notification opens VirtualPoojaActivity in a fresh task.
 */
package com.dranevia.virtualpooja.ui.homeScreen.poojaAlarm

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.ui.homeScreen.VirtualPoojaActivity

class PoojaReminderWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Created in doWork only after the notification has been posted.
     */
    private var sharedPrefHelper: SharedPrefHelper? = null

    /**
     * Stays false until showAlarmNotification copies NOTIFY_SOUND into it.
     */
    private var enableSound: Boolean = false

    /**
     * Change notification sound behavior based on enableSound flag
     *
     * @param notification Notification
     */
    private fun notificationSoundControl(notification: Notification) {
        // When sound is off, the notification keeps whatever sound the builder gave it.
        if (enableSound) {
            notification.sound = Uri.parse(
                "android.resource://" + applicationContext.packageName + "/" + R.raw.pooja_alarm
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun notificationSoundControlForChannel(notificationChannel: NotificationChannel) {
        // USAGE_NOTIFICATION makes the channel sound play on the notification audio stream.
        val att = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        if (enableSound) {
            notificationChannel.setSound(
                Uri.parse(
                    "android.resource://" + this.applicationContext.packageName + "/" + R.raw.pooja_alarm
                ), att
            )
        } else {
            // A null sound makes the channel silent.
            notificationChannel.setSound(null, att)
        }
    }

    @SuppressLint("ServiceCast")
    private fun showAlarmNotification() {
        // NOTIFY_SOUND comes from the default preference store, which is not the store
        // SharedPrefHelper uses.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val mNotificationManager =
            applicationContext.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        val audioManager: AudioManager =
            applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val newId: String
        val channelName: String
        var channelImportance: Int

        enableSound = sharedPref.getBoolean("NOTIFY_SOUND", false)

        // Sound is used only when the preference is on and the ringer is in normal mode. On O and
        // later, a channel's sound and importance stay fixed once it is created, so the two cases
        // use separate channel ids rather than changing one channel.
        if (enableSound && audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            newId = "com.dranevia.tamilcalendar.one"
            channelName = "Pooja Reminder"
            channelImportance = NotificationManager.IMPORTANCE_HIGH
        } else {
            newId = "com.dranevia.tamilcalendar.two"
            channelName = "Pooja Reminder (S)"
            channelImportance = NotificationManager.IMPORTANCE_LOW
        }

        val intent = Intent(applicationContext, VirtualPoojaActivity::class.java)
        // NEW_TASK with CLEAR_TASK starts the activity in a new task and clears the old one.
        // NEW_TASK is needed because a worker context is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Android 12 and later needs a mutability flag. Earlier versions update the extras of an
        // existing matching intent instead.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val contentIntent = PendingIntent.getActivity(
            applicationContext,
            101,
            intent,
            flags
        )

        // Depending on API notification is set accordingly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(newId, channelName, channelImportance)
            notificationSoundControlForChannel(mChannel)
            // Creating a channel whose id already exists does not change its sound or importance,
            // so the first settings for each id remain.
            mNotificationManager.createNotificationChannel(mChannel)
            val mBuilder =
                NotificationCompat.Builder(
                    applicationContext,
                    newId
                ).setGroup(System.currentTimeMillis().toString())
                    .setContentTitle("பூஜை நேரம் வந்துவிட்டது!")
                    .setContentText(
                        "இறைவனை நினைத்து, பக்தியுடன் பூஜையை தொடங்குங்கள்."
                    )
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(
                                "இறைவனை நினைத்து, பக்தியுடன் பூஜையை தொடங்குங்கள்."
                            )
                    )
                    .setSmallIcon(R.drawable.ic_notify)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            applicationContext.resources,
                            R.drawable.app_icon_round
                        )
                    )
                    .setContentIntent(contentIntent)
                    .setColor(ContextCompat.getColor(applicationContext, R.color.highlighted_text_material_dark))
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setShowWhen(true)
            val notification: Notification = mBuilder.build()

            // The fixed id 1001 makes each reminder replace the previous one rather than stack.
            mNotificationManager.notify(1001, notification)
        } else {
            // Before O there are no channels, so the builder takes no channel id and sound and
            // priority are set per notification.
            val mBuilder =
                NotificationCompat.Builder(applicationContext).setGroup(
                    System.currentTimeMillis().toString()
                )
                    .setContentTitle("பூஜை நேரம் வந்துவிட்டது!")
                    .setContentText(
                        "இறைவனை நினைத்து, பக்தியுடன் பூஜையை தொடங்குங்கள்."
                    )
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(
                                "இறைவனை நினைத்து, பக்தியுடன் பூஜையை தொடங்குங்கள்."
                            )
                    )
                    .setSmallIcon(R.drawable.ic_notify)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            applicationContext.resources,
                            R.drawable.app_icon_round
                        )
                    )
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(contentIntent)
                    .setColor(ContextCompat.getColor(applicationContext, R.color.highlighted_text_material_dark))

            val notification: Notification = mBuilder.build()

            // This assignment replaces all flags the builder set, leaving only these two.
            notification.flags = Notification.FLAG_HIGH_PRIORITY or Notification.FLAG_AUTO_CANCEL

            // The sound is attached to the built Notification object, after build().
            notificationSoundControl(notification)

            mNotificationManager.notify(1001, notification)
        }
    }

    override fun doWork(): Result {
        // The notification is posted before the alarm-set flag is cleared. The worker reports
        // success on every path that returns.
        showAlarmNotification()
        sharedPrefHelper = SharedPrefHelper(this.applicationContext)
        sharedPrefHelper?.isPoojaAlarmSet = false
        return Result.success()
    }
}
