/*
 * Posts the calendar app's local notifications for one run: today's and tomorrow's festivals and
 * auspicious days, user reminders, birthdays, the daily rasipalan and the chandrashtamam for the
 * chosen star. initialize must be called first. It loads the preference flags, picks a
 * notification channel and then calls checkAll, which runs each check against the content provider
 * or the preferences. Each check sets the shared notificationText (and sometimes notificationType
 * or chandrasamamText) before it calls showNotification, which reads those fields to build and
 * post the notification. Once-a-day checks store the date they fired under a
 * "LAST_..._NOTIFY_DATE" preference key so later runs skip them.
 */
package com.dranevia.tamilcalendar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.utils.NetworkUtils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DataSyncTask {
	public Context context;
	int languageSetting;
	String language = "tm";
	/**
	 * Captured once when the instance is created. Every time gate and date query in a run reads
	 * this same instant, so a run sees one consistent hour and minute, but a reused instance keeps
	 * its old time.
	 */
	Calendar now = Calendar.getInstance();
	/**
	 * Stays null until initialize sets it to one day after the moment initialize runs. The
	 * prior-day and tomorrow queries all format this calendar.
	 */
	Calendar tomorrowCalendar;
	boolean notifyFestival,notifyAuspicious,notifyFestivalPrior, notifyAuspiciousPrior,notifySound,notifyRasipalan, notifyChandrasamam;
	/**
	 * The "dd-MM-yyyy" text is both the ndate query key and the value stored under the last-notify
	 * keys. The day, month and year parsers split it on "-" and read indexes 0, 1 and 2. Changing
	 * the pattern would break both uses.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	/**
	 * notificationText is shared state. Each check assigns it just before calling
	 * showNotification, which uses it as title or body and as the notification tag.
	 */
	String formattedDate,festivalText,auspiciousText,notificationText,chandrasamamText;
	/**
	 * Sent as the REMAINDER_TYPE extra by reminder-type notifications. checkReminders sets
	 * "GENERAL" and checkBirthdays sets "BIRTHDAY" before they post.
	 */
	String notificationType = "";
	SharedPreferences prefs,appPrefs;
	SharedPreferences gcmPrefs;
	/**
	 * Counts custom sounds applied in this instance. Both sound helpers do nothing once it is
	 * nonzero, so at most one notification per run gets the custom sound.
	 */
	int soundPlayedCount = 0;
	/**
	 * channelId, channelName and channelImportance are chosen in initialize from the sound setting
	 * and the ringer mode. Every channel built in showNotification uses them.
	 */
	String rasiDisplay,channelId;
	CharSequence channelName;
	int channelImportance;

	/**
	 * Only stores the context. prefs, tomorrowCalendar and the channel fields are null until
	 * initialize runs, so the check methods must not be called before it.
	 */
	DataSyncTask(Context context) {

		this.context = context;
	}

	/**
	 * Builds and posts one notification. Five independent blocks are chosen by
	 * dailyNotificationType ("CURRENT", "PRIOR", "RASIPALAN", "CHANDRASAMAM") or by type "R".
	 * rCode is the PendingIntent request code and id is the notification id. Every block posts
	 * with notificationText as the tag, so the tag plus id identifies the notification.
	 */
	private void showNotification(String dailyNotificationType, int id, int rCode, String type) {

		String todayIs,tomorrowIs,tapTO;

		// Any language value other than "tm" gets the English labels.
		if (language.equalsIgnoreCase("tm")) {

			todayIs = "இன்று";
			tomorrowIs = "நாளை";
			tapTO = "ஓம் தமிழ் காலண்டர்";
		} else {
			todayIs = "Today is";
			tomorrowIs = "Tomorrow is";
			tapTO = "Tap to open Om Tamil Calendar";
		}

		// Today's festival or auspicious day. MINUTE is never negative, so only the hour of 6 or
		// later decides this gate.
		if (now.get(Calendar.HOUR_OF_DAY) >= 6  && now.get(Calendar.MINUTE) >=0 &&  dailyNotificationType.equals("CURRENT")) {

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, TamilDailyCalendar.class);
			// NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
			// makes tapping replace any existing task with a fresh TamilDailyCalendar screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("SCREEN", "1");
			intent.putExtra("PRIOR_DATE", "N");
			PendingIntent pendingIntent;
			// Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used
			// there. On older versions, UPDATE_CURRENT puts the new extras into an existing
			// PendingIntent with the same request code.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(context, rCode, intent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, rCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}


			// From Android 8 a notification needs a channel. Creating a channel whose id already
			// exists does not change the sound or importance the system has stored for it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, channelImportance);

				// The group key comes from the current milliseconds, so notifications posted in
				// different milliseconds land in different groups.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
						.setGroup(String.valueOf(System.currentTimeMillis()))
						.setContentTitle(todayIs +" " +notificationText)
						.setContentText(tapTO)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.t_icon))
						.setContentIntent(pendingIntent)
						.setColor(getColor(R.color.colorNotification))
						.setChannelId(channelId)
						.setOngoing(false)
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_SOUND)
						.setShowWhen(true);

		
				// The sound has to be set on the channel object before createNotificationChannel
				// registers it.
				setChannelSound(mChannel);

				notificationManager.createNotificationChannel(mChannel);
				// Posting again with the same tag and id would replace the notification. The ids
				// here are random, so each call normally adds a new one.
				notificationManager.notify(notificationText, id, builder.build());

			}else {

				// Before Android 8 there are no channels, so urgency is set through PRIORITY_MAX
				// on the builder instead.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder
						.setGroup(String.valueOf(System.currentTimeMillis()))
						.setContentTitle(todayIs+" "+notificationText)
						.setContentIntent(pendingIntent)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.t_icon))
						.setPriority(Notification.PRIORITY_MAX)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setContentText(tapTO)
						.setColor(getColor(R.color.colorNotification))
						.build();
	
				Notification notification = mBuilder.build();
				// This assignment replaces any flags the builder set, leaving only auto-cancel and
				// high priority.
				notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_HIGH_PRIORITY;

				// Before channels, the sound is set directly on the built Notification's sound
				// field.
				setNotificationSound(notification);

				notificationManager.notify(notificationText, id, notification);
			}

		}

		// Tomorrow's festival or auspicious day, shown from 15:00. It carries PRIOR_DATE "Y" where
		// the current block sends "N", and its title uses the "tomorrow" label.
		if (now.get(Calendar.HOUR_OF_DAY) >= 15  && now.get(Calendar.MINUTE) >= 0 &&  dailyNotificationType.equals("PRIOR")) {

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, TamilDailyCalendar.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("SCREEN", "1");
			intent.putExtra("PRIOR_DATE", "Y");
			PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(context, rCode, intent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, rCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, channelImportance);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
						.setGroup(String.valueOf(System.currentTimeMillis()))
						.setContentTitle(tomorrowIs +" " +notificationText)
						.setContentText(tapTO)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.t_icon))
						.setContentIntent(pendingIntent)
						.setColor(getColor(R.color.colorNotification))
						.setChannelId(channelId)
						.setOngoing(false)
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_SOUND)
						.setShowWhen(true);

				setChannelSound(mChannel);

				notificationManager.createNotificationChannel(mChannel);
				notificationManager.notify(notificationText, id, builder.build());

			}  else {

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder
						.setGroup(String.valueOf(System.currentTimeMillis()))
						.setContentTitle(tomorrowIs+" "+notificationText)
						.setContentIntent(pendingIntent)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.t_icon))
						.setPriority(Notification.PRIORITY_MAX)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setColor(getColor(R.color.colorNotification))
						.setContentText(tapTO)
						.build();

				Notification notification = mBuilder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_HIGH_PRIORITY;

				setNotificationSound(notification);

				notificationManager.notify(notificationText, id, notification);
			}
		}

		// Reminder and birthday notifications are chosen by type "R" alone, with no time gate
		// here; the callers already matched the hour. dailyNotificationType becomes the title and
		// notificationText the body.
		if (type.equalsIgnoreCase("R")) {

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, TamilDailyCalendar.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("REMAINDER_TYPE", notificationType);
			PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(context, rCode, intent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, rCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, channelImportance);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
						.setGroup(String.valueOf(System.currentTimeMillis()))
						.setContentTitle(dailyNotificationType)
						.setContentText(notificationText)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.t_icon))
						.setContentIntent(pendingIntent)
						.setColor(getColor(R.color.colorNotification))
						.setChannelId(channelId)
						.setOngoing(false)
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_SOUND)
						.setShowWhen(true);

				setChannelSound(mChannel);

				notificationManager.createNotificationChannel(mChannel);
				notificationManager.notify(notificationText, id, builder.build());

			} else {

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder
						.setGroup(String.valueOf(System.currentTimeMillis()))
						.setContentTitle(dailyNotificationType)
						.setContentIntent(pendingIntent)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.t_icon))
						.setPriority(Notification.PRIORITY_MAX)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setContentText(notificationText)
						.setColor(getColor(R.color.colorNotification))
						.build();

				Notification notification = mBuilder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_HIGH_PRIORITY;

				setNotificationSound(notification);

				notificationManager.notify(notificationText, id, notification);
			}

		}

		// Daily rasipalan from 7:00. Its title is notificationText and it carries the rasipalan
		// extras ("D" type, tracking name) instead of the screen extras.
		if (now.get(Calendar.HOUR_OF_DAY) >= 7  && now.get(Calendar.MINUTE) >=0 &&  dailyNotificationType.equals("RASIPALAN")) {

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, TamilDailyCalendar.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("RASIPALAN", "RASIPALAN");
			intent.putExtra("RASIPALAN_TYPE", "D");
			intent.putExtra("RASI_CAN_TRACK", "Y");
			intent.putExtra("RASI_TRACK_NAME", "LOCAL_NOTIFICATION");
			PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(context, rCode, intent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, rCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, channelImportance);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
						.setGroup(String.valueOf(System.currentTimeMillis()))
						.setContentTitle(notificationText)
						.setContentText(tapTO)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.t_icon))
						.setContentIntent(pendingIntent)
						.setColor(getColor(R.color.colorNotification))
						.setChannelId(channelId)
						.setDefaults(Notification.DEFAULT_SOUND)
						.setOngoing(false)
						.setAutoCancel(true)
						.setShowWhen(true);

				setChannelSound(mChannel);

				notificationManager.createNotificationChannel(mChannel);
				notificationManager.notify(notificationText, id, builder.build());

			}else {

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder
						.setGroup(String.valueOf(System.currentTimeMillis()))
						.setContentTitle(notificationText)
						.setContentIntent(pendingIntent)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.t_icon))
						.setPriority(Notification.PRIORITY_MAX)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setContentText(tapTO)
						.setColor(getColor(R.color.colorNotification))
						.build();

				Notification notification = mBuilder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_HIGH_PRIORITY;

				setNotificationSound(notification);

				notificationManager.notify(notificationText, id, notification);
			}
		}


		// Chandrashtamam from 7:00. The body comes from chandrasamamText, which checkChandrasamam
		// fills in with the star name.
		if (now.get(Calendar.HOUR_OF_DAY) >= 7  && now.get(Calendar.MINUTE) >=0 &&  dailyNotificationType.equals("CHANDRASAMAM")) {

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, TamilDailyCalendar.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("SCREEN", "1");
			intent.putExtra("PRIOR_DATE", "N");

			PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(context, rCode, intent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, rCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}


			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, channelImportance);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
						.setGroup(String.valueOf(System.currentTimeMillis()))
						.setContentTitle(notificationText)
						.setContentText(chandrasamamText)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.t_icon))
						.setContentIntent(pendingIntent)
						.setColor(getColor(R.color.colorNotification))
						.setChannelId(channelId)
						.setDefaults(Notification.DEFAULT_SOUND)
						.setOngoing(false)
						.setAutoCancel(true)
						.setShowWhen(true);

				setChannelSound(mChannel);

				notificationManager.createNotificationChannel(mChannel);
				notificationManager.notify(notificationText, id, builder.build());

			} else {

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder
						.setGroup(String.valueOf(System.currentTimeMillis()))
						.setContentTitle(notificationText)
						.setContentIntent(pendingIntent)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.t_icon))
						.setPriority(Notification.PRIORITY_MAX)
						.setSmallIcon(R.drawable.ic_stat_name)
						.setContentText(chandrasamamText)
						.setColor(getColor(R.color.colorNotification))
						.build();

				Notification notification = mBuilder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_HIGH_PRIORITY;

				setNotificationSound(notification);

				notificationManager.notify(notificationText, id, notification);
			}
		}

	}


	// Only the first notification of a run plays the custom sound
	private void setNotificationSound(Notification notification) {

		if(soundPlayedCount == 0) {
			if (notifySound) {
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notes);
				soundPlayedCount = soundPlayedCount + 1;
			}
		}


	}

	// Only the first notification of a run on the sound channel gets the custom sound; otherwise the channel stays silent
	private void setChannelSound(NotificationChannel mChannel) {

		if(soundPlayedCount == 0) {


		// Channel "one" is only chosen in initialize when sound is on and the ringer is normal.
		// Checking the id keeps the custom sound off the low-importance channel "two".
		if (notifySound && channelId.equalsIgnoreCase("com.dranevia.tamilcalendar.one") ) {
			Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notes);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mChannel.setSound(sound, new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.build());
			}
			soundPlayedCount = soundPlayedCount + 1;
		} else {

			// Otherwise the first channel of the run is given no sound. Once soundPlayedCount is
			// nonzero, this method sets no sound on later channels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mChannel.setSound(null, new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.build());
			}

		}
	}
	}



	/**
	 * Posts today's and tomorrow's birthdays. Rows match by day and month only, so a birthday
	 * repeats every year. A row fires only when the run's hour equals the hour in its btime and
	 * the minute is 0.
	 */
	protected void checkBirthdays() {

		notificationType = "BIRTHDAY";
		ContentResolver cr = context.getContentResolver();
		// Splitting the "dd-MM-yyyy" text on "-" gives the day at index 0 and the month at index
		// 1. Integer parsing also drops leading zeros, so "07" becomes 7.
		String toDate = dateFormat.format(now.getTime());
		String[] dateParts1 = toDate.split("-");
		int bdate = Integer.parseInt(dateParts1[0]);
		int bmonth = Integer.parseInt(dateParts1[1]);
		Cursor c = cr.query(
				Uri.parse("content://com.dranevia.tamilcalendar.tamilcalendar/birthday"),
				null,
				"bdate = " + bdate
						+ " AND bmonth = "
						+ bmonth, null, null);

		if (c != null) {

			if (c.moveToFirst()) {

				do {

					// cnotify "Y" asks for a notification on the day itself. A null value would
					// throw here.
					String needNotificationCurrent = c.getString(c.getColumnIndexOrThrow("cnotify"));

					if (needNotificationCurrent.equalsIgnoreCase("Y")) {

						String bTime = c.getString(c.getColumnIndexOrThrow("btime"));
						String firstName = c.getString(c.getColumnIndexOrThrow("fname"));
						String lastName = c.getString(c.getColumnIndexOrThrow("lname"));
						// btime is split on ":" and only the hour part is used. For example,
						// "09:30" gives bHour 9.
						String[] bTimeParts = bTime.split(":");
						String text = "Celebrate Birthday of " + firstName + " " + lastName;

						notificationText = text;

						int rhour = now.get(Calendar.HOUR_OF_DAY);
						int rminute = now.get(Calendar.MINUTE);

						int bHour = Integer.parseInt(bTimeParts[0]);

						// With bHour 9, this fires only when the run falls between 9:00 and
						// 9:00:59. Runs at any other minute skip the row, and there is no stored
						// date guarding against a second run in that minute.
						if (rhour == bHour && rminute == 0) {

							if (notificationText != null) {

								// The title text selects nothing in showNotification; only type
								// "R" routes it to the reminder block.
								showNotification("Today's Birthday"
										, generateNotificationId(), generateNotificationId(),"R");

							}
						}

					}

				} while (c.moveToNext());
			}
			c.close();
		}

		// Same lookup for tomorrow's day and month, using tomorrowCalendar from initialize.
		String priorDate = dateFormat.format(tomorrowCalendar.getTime());
		String[] dateParts2 = priorDate.split("-");
		int bdate1 = Integer.parseInt(dateParts2[0]);
		int bmonth1 = Integer.parseInt(dateParts2[1]);
		Cursor c1 = cr.query(
				Uri.parse("content://com.dranevia.tamilcalendar.tamilcalendar/birthday"),
				null,
				"bdate = " + bdate1
						+ " AND bmonth = "
						+ bmonth1, null, null);

		if (c1 != null) {

			if (c1.moveToFirst()) {

				do {

					// pnotify "Y" asks for a notice the day before. It fires at the stored hour on
					// the preceding day.
					String needNotificationPrior = c1.getString(c1.getColumnIndexOrThrow("pnotify"));

					if (needNotificationPrior.equalsIgnoreCase("Y")) {

						String bTime = c1.getString(c1.getColumnIndexOrThrow("btime"));
						String firstName = c1.getString(c1.getColumnIndexOrThrow("fname"));
						String lastName = c1.getString(c1.getColumnIndexOrThrow("lname"));
						String[] bTimeParts = bTime.split(":");
						String text = "Celebrate Birthday of " + firstName + " " + lastName;

						notificationText = text;

						int rhour = now.get(Calendar.HOUR_OF_DAY);
						int rminute = now.get(Calendar.MINUTE);

						int bHour = Integer.parseInt(bTimeParts[0]);

						if (rhour == bHour && rminute == 0) {

							if (notificationText != null) {

								showNotification("Tomorrow's Birthday"
										, generateNotificationId(), generateNotificationId(),"R");

							}
						}

					}

				} while (c1.moveToNext());
			}
			c1.close();
		}

	}

	/**
	 * Posts at most one chandrashtamam notice per day for the star saved under STAR_VALUE, between
	 * 7:00 and 12:59. Any exception is printed and the run continues with the next caller step.
	 */
	public void checkChandrasamam() {

		try {
			notificationType = "CHANDRASAMAM";
			ContentResolver cr = context.getContentResolver();
			String toDate = dateFormat.format(now.getTime());

			// A STAR_VALUE of 0 (the default) means no star is chosen, and the check is skipped.
			int starValue = prefs.getInt("STAR_VALUE", 0);
			String lastNotificationDate = prefs.getString("LAST_CHANDRASAMAM_NOTIFY_DATE", null);
			String currentDate = dateFormat.format(now.getTime());
			// Compared with today's "dd-MM-yyyy" text, so a notice posted earlier today blocks any
			// later run today.
			if (notifyChandrasamam && starValue != 0 && (lastNotificationDate == null || !currentDate.equals(lastNotificationDate))) {

				// The check is on the hour only, so 12:45 passes and 13:00 returns.
				if (now.get(Calendar.HOUR_OF_DAY) < 7 || now.get(Calendar.HOUR_OF_DAY) > 12) {
					// Only notify between 7 and 12 o'clock
					return;
				}

				// ndate is matched as quoted "dd-MM-yyyy" text and starid as the numeric star
				// value.
				Cursor c = cr.query(Uri.parse("content://com.dranevia.tamilcalendar.tamilcalendar/chandrasamam"),
						null,
						"ndate = '" + toDate + "' AND starid = " + starValue,
						null, null);


				if (c != null) {

					if (c.moveToFirst()) {

						do {

							if (language.equalsIgnoreCase("tm")) {
								notificationText = "இன்று சந்திராஷ்டமம்";
								String[] chandraStarArray = context.getResources().getStringArray(R.array.chandra_star_name_array);
								// Star values are 1-based: value 1 reads array entry 0. A value
								// above the array length would throw, which the catch below
								// absorbs.
								chandrasamamText = "உங்கள் " + chandraStarArray[starValue-1] + " நட்சத்திரத்திற்கு";
							} else {
								notificationText = "Today Chandrashtamam";
								String[] chandraStarArray = context.getResources().getStringArray(R.array.chandra_star_english_array);
								chandrasamamText = "For your star "+chandraStarArray[starValue-1];
							}



							// An empty type keeps the "R" block out, so only the CHANDRASAMAM
							// block runs.
							showNotification("CHANDRASAMAM", generateNotificationId()
									, generateNotificationId(), "");
							String currentNotificationDate = dateFormat.format(now.getTime());
							// The date is written after each posted row. The once-a-day guard is
							// evaluated before the loop, so several matching rows in the first run
							// would each post.
							prefs.edit().putString("LAST_CHANDRASAMAM_NOTIFY_DATE", currentNotificationDate).apply();

						} while (c.moveToNext());
					}
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs every check in a fixed order. Each check overwrites notificationText and possibly
	 * notificationType before posting, so no check depends on state left by an earlier one.
	 */
	public void checkAll() {

		checkCurrentFestivals();
		checkPriorFestivals();
		checkReminders();
		checkBirthdays();
		checkRasipalan();
		checkChandrasamam();
	}

	/**
	 * Posts today's festival (type "F") and auspicious (type "A") rows for the current language,
	 * from 6:00, once per day per kind.
	 */
	protected void checkCurrentFestivals() {

		// Both last-notify dates are read once before the loop. Every matching row in the first
		// qualifying run of the day posts, and later runs that day skip them.
		String lastCurrentNotificationDate = prefs.getString("LAST_CURRENT_FESTIVAL_NOTIFY_DATE", null);

		String lastCurrentAuspiciousDate = prefs.getString("LAST_CURRENT_AUSPICIOUS_NOTIFY_DATE", null);


		// LANGUAGE_SETTINGS is stored as text and defaults to "1". A value of "0" suppresses both
		// kinds, and non-numeric text would throw NumberFormatException from here.
		languageSetting = Integer.parseInt(prefs.getString("LANGUAGE_SETTINGS", "1"));

		ContentResolver cr = context.getContentResolver();
		// Rows are matched by today's "dd-MM-yyyy" text and the lang column ("tm" or "en" from
		// initialize).
		Cursor c = cr.query(Uri
						.parse("content://com.dranevia.tamilcalendar.tamilcalendar/notification"),
				null, "ndate= '" + dateFormat.format(now.getTime())
						+ "' AND lang = '"
						+ language + "'", null, null);

		if (c != null) {
			if (c.moveToFirst()) {

				do {

					if (languageSetting != 0) {
						formattedDate = new SimpleDateFormat("dd MMM EEE").format(now.getTime());
					}


					String currentDated = dateFormat.format(now.getTime());
					if (notifyFestival && languageSetting != 0 && c.getString(c.getColumnIndexOrThrow("type")).equals("F")) {
							if (lastCurrentNotificationDate == null || !currentDated.equals(lastCurrentNotificationDate)) {

								// This gate matches the CURRENT block's 6:00 gate in
								// showNotification, so a call made here is always posted.
								if (now.get(Calendar.HOUR_OF_DAY) >= 6 && now.get(Calendar.MINUTE) >=0) {


									festivalText = c.getString(c
											.getColumnIndexOrThrow("text"));
									notificationText = festivalText;
									if (festivalText != null) {

										showNotification("CURRENT"
												, generateNotificationId(), generateNotificationId(),"");
										String currentNotificationDate = dateFormat.format(now.getTime());
										// Storing today's date makes later runs today skip
										// festival rows. Auspicious rows use their own key below.
										prefs.edit().putString("LAST_CURRENT_FESTIVAL_NOTIFY_DATE", currentNotificationDate).apply();
									}

								}
							}

					}

					String currentDate = dateFormat.format(now.getTime());
					// Auspicious rows are handled independently, so one row's type decides which
					// of the two blocks can run.
					if (notifyAuspicious  && languageSetting != 0 && c.getString(c.getColumnIndexOrThrow("type")).equals("A")) {

							if (lastCurrentAuspiciousDate == null  || !currentDate.equals(lastCurrentAuspiciousDate)) {

								if (now.get(Calendar.HOUR_OF_DAY) >= 6 && now.get(Calendar.MINUTE) >=0){

								auspiciousText = c.getString(c
										.getColumnIndexOrThrow("text"));
								notificationText = auspiciousText;
								if (auspiciousText != null) {

									showNotification("CURRENT",
											generateNotificationId(), generateNotificationId(),"");
									String currentAuspiciousDate = dateFormat.format(now.getTime());
									prefs.edit().putString("LAST_CURRENT_AUSPICIOUS_NOTIFY_DATE", currentAuspiciousDate).apply();

								}
							}

						}

					}

				} while (c.moveToNext());
			}
			c.close();
		}
	}

	// Builds an id from the two-digit year, the day of month and a random five-digit number
	public int generateNotificationId() {

		Date now = new Date();
		DateFormat sdf = new SimpleDateFormat("yydd");
		@SuppressWarnings("unused")
		String format = sdf.format(now);

		// nextInt(20000) yields 0 to 19999, shifted to 10000 to 29999 so the part always has five
		// digits. The seed is the current milliseconds, so calls in the same millisecond return
		// the same number.
		int n = 10000 + new Random(System.currentTimeMillis()).nextInt(20000);

		return Integer.parseInt(sdf.format(now) + String.valueOf(n));

	}

	/**
	 * Resolves a color resource through ContextCompat for the notification accent color.
	 */
	public int getColor(int colorId) {
		return ContextCompat.getColor(context, colorId);
	}

	/**
	 * Entry point for a run. It computes tomorrow, loads the three preference stores and the
	 * user's toggles, picks the channel, and then runs checkAll.
	 */
	public void initialize() {

		// Adding one to DAY_OF_MONTH rolls over months and years, so the last day of a month gives
		// the first of the next.
		tomorrowCalendar = Calendar.getInstance();
		tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
		gcmPrefs = context.getSharedPreferences(
				"com.dranevia.otc.gcm", Context.MODE_PRIVATE);
		appPrefs = context.getSharedPreferences(
				"com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// ENGLISH_VIEW absent or false selects "tm". This value drives both the query's lang
		// column and the label language.
		if (!prefs.getBoolean("ENGLISH_VIEW", false)) {
			language = "tm";
		} else {
			language = "en";
		}
		// Festival and auspicious notices are on by default. Sound, rasipalan and chandrashtamam
		// are off unless the user enables them.
		notifyFestival = prefs.getBoolean("NOTIFY_FESTIVAL", true);
		notifyAuspicious = prefs.getBoolean("NOTIFY_AUSPICIOUS", true);
		notifyFestivalPrior = prefs.getBoolean("NOTIFY_FESTIVAL_PRIOR", true);
		notifyAuspiciousPrior = prefs.getBoolean("NOTIFY_AUSPICIOUS_PRIOR", true);
		notifySound = prefs.getBoolean("NOTIFY_SOUND", false);
		notifyRasipalan = prefs.getBoolean("NOTIFY_RASIPALAN", false);
		notifyChandrasamam = prefs.getBoolean("NOTIFY_CHANDRASAMAM", false);
		rasiDisplay = appPrefs.getString("RASI_DISPLAY", "Y");

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// The sounding high-importance channel "one" is used only when sound is enabled and the
		// ringer is in normal mode. Silent or vibrate mode, or sound off, selects the
		// low-importance channel "two".
		if (notifySound && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

			channelId = "com.dranevia.tamilcalendar.one";
			channelName ="News & Announcements (S)";
			channelImportance = NotificationManager.IMPORTANCE_HIGH;


		} else {
			channelId = "com.dranevia.tamilcalendar.two";
			channelName ="News & Announcements";
			channelImportance = NotificationManager.IMPORTANCE_LOW;
		}

		// On Android 13 and later, the checks are skipped entirely when the app's notifications
		// are disabled. Earlier versions always run them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
			if(areNotificationsEnabled) {
				checkAll();
			}
		} else {
			checkAll();
		}

	}

	/**
	 * Posts tomorrow's festival and auspicious rows from 15:00, once per festival date per kind.
	 */
	protected void checkPriorFestivals() {

		String lastPriorNotificationDate = prefs.getString("LAST_PRIOR_FESTIVAL_NOTIFY_DATE", null);

		String lastPriorAuspiciousDate = prefs.getString("LAST_PRIOR_AUSPICIOUS_NOTIFY_DATE", null);

		languageSetting = Integer.parseInt(prefs.getString("LANGUAGE_SETTINGS", "1"));

		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(Uri
						.parse("content://com.dranevia.tamilcalendar.tamilcalendar/notification"),
				null, "ndate= '" + dateFormat.format(tomorrowCalendar.getTime()) + "' AND lang = '"
						+ language + "'", null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				do {

					if (languageSetting != 0) {
						formattedDate = new SimpleDateFormat("dd MMM EEE").format(tomorrowCalendar.getTime());
					}

					// The stored value is tomorrow's date, so the guard means "already announced
					// this festival date" rather than "already ran today".
					String priorDated = dateFormat.format(tomorrowCalendar.getTime());
					if (notifyFestivalPrior && languageSetting != 0 && c.getString(c.getColumnIndexOrThrow("type")).equals("F")) {

							if (lastPriorNotificationDate == null || !priorDated.equals(lastPriorNotificationDate)) {

								// This gate matches the PRIOR block's 15:00 gate in
								// showNotification.
								if (now.get(Calendar.HOUR_OF_DAY) >= 15 && now.get(Calendar.MINUTE) >=0) {



									festivalText = c.getString(c
											.getColumnIndexOrThrow("text"));
									notificationText = festivalText;
									if (festivalText != null) {

										showNotification("PRIOR"
												, generateNotificationId(), generateNotificationId(),"");
										String priorNotificationDate = dateFormat.format(tomorrowCalendar.getTime());
										prefs.edit().putString("LAST_PRIOR_FESTIVAL_NOTIFY_DATE", priorNotificationDate).apply();
									}

								}
							}



					}

					String priorDate = dateFormat.format(tomorrowCalendar.getTime());
					if (notifyAuspiciousPrior  && languageSetting != 0 && c.getString(c.getColumnIndexOrThrow("type")).equals("A")) {

							if (lastPriorAuspiciousDate == null || !priorDate.equals(lastPriorAuspiciousDate)) {

								if (now.get(Calendar.HOUR_OF_DAY) >= 15 && now.get(Calendar.MINUTE) >=0){

								auspiciousText = c.getString(c
										.getColumnIndexOrThrow("text"));
								notificationText = auspiciousText;
								if (auspiciousText != null) {

									showNotification("PRIOR",
											generateNotificationId(), generateNotificationId(),"");
									String priorAuspiciousDate = dateFormat.format(tomorrowCalendar.getTime());
									prefs.edit().putString("LAST_PRIOR_AUSPICIOUS_NOTIFY_DATE", priorAuspiciousDate).apply();

								}
							}

						}


					}

				} while (c.moveToNext());
			}
			c.close();
		}
	}

	/**
	 * Posts one rasipalan notice per day between 7:00 and 12:59. It requires the rasipalan toggle,
	 * RASI_DISPLAY "Y" and an online network status.
	 */
	protected void checkRasipalan() {

		String currentDated = dateFormat.format(now.getTime());
		String lastCurrentRasipalanDate = prefs.getString("LAST_CURRENT_RASIPALAN_NOTIFY_DATE", null);

		if (notifyRasipalan && rasiDisplay.equalsIgnoreCase("Y") && (lastCurrentRasipalanDate == null || !currentDated.equals(lastCurrentRasipalanDate))) {

			if (now.get(Calendar.HOUR_OF_DAY) < 7 || now.get(Calendar.HOUR_OF_DAY) > 12) {
				// Only notify between 7 and 12 o'clock
				return;
			}

			// The status string from NetworkUtils is compared case-insensitively with "ONLINE".
			String type = NetworkUtils.getNetworkStatus(context);

			// When offline, no date is stored, so a later run inside the time window tries again.
			if ((type.equalsIgnoreCase("ONLINE"))) {
				if (language.equalsIgnoreCase("tm")) {
					notificationText = "இன்றைய இராசிபலன்";
				}  else {
					notificationText = "Today Rasipalan";
				}

				showNotification("RASIPALAN"
						, generateNotificationId(), generateNotificationId(), "");
				String currentNotificationDate = dateFormat.format(now.getTime());
				prefs.edit().putString("LAST_CURRENT_RASIPALAN_NOTIFY_DATE", currentNotificationDate).apply();

			}
		}

	}

	/**
	 * Posts user reminders for today and tomorrow. Unlike birthdays, rows match day, month and
	 * year. Each row fires only when the run's hour equals the hour in rtime and the minute is 0.
	 */
	protected void checkReminders() {

		notificationType = "GENERAL";
		ContentResolver cr = context.getContentResolver();
		String toDate = dateFormat.format(now.getTime());
		String[] dateParts1 = toDate.split("-");
		int rdate = Integer.parseInt(dateParts1[0]);
		int rmonth = Integer.parseInt(dateParts1[1]);
		// The year sits at index 2 of the "dd-MM-yyyy" split.
		int ryear = Integer.parseInt(dateParts1[2]);
		Cursor c = cr.query(
				Uri.parse("content://com.dranevia.tamilcalendar.tamilcalendar/remainder"),
				null,
				"rdate = " + rdate
						+ " AND rmonth = "
						+ rmonth + " AND ryear = " + ryear, null, null);

		if (c != null) {

			if (c.moveToFirst()) {

				do {

					String needNotificationCurrent = c.getString(c.getColumnIndexOrThrow("cnotify"));

					if (needNotificationCurrent.equalsIgnoreCase("Y")) {

						// rtime is read as "HH:..." and only the part before the first ":" is
						// used. A row without a numeric hour would throw NumberFormatException.
						String rTime = c.getString(c.getColumnIndexOrThrow("rtime"));
						String text = c.getString(c.getColumnIndexOrThrow("rtext"));
						String[] rTimeParts = rTime.split(":");

						notificationText = text;


						int rhour = now.get(Calendar.HOUR_OF_DAY);
						int rminute = now.get(Calendar.MINUTE);

						int rHour = Integer.parseInt(rTimeParts[0]);

						// For an rtime of "18:15", this posts only in a run between 18:00 and
						// 18:00:59.
						if (rhour == rHour && rminute == 0) {

							if (notificationText != null) {

								showNotification("Today's Reminder"
										, generateNotificationId(), generateNotificationId(),"R");

							}

						}
						
					}

				} while (c.moveToNext());
			}
			c.close();
		}

		// Tomorrow's reminders with pnotify "Y" are announced at their stored hour one day early.
		String priorDate = dateFormat.format(tomorrowCalendar.getTime());
		String[] dateParts2 = priorDate.split("-");
		int rdate1 = Integer.parseInt(dateParts2[0]);
		int rmonth1 = Integer.parseInt(dateParts2[1]);
		int ryear1 = Integer.parseInt(dateParts2[2]);
		Cursor c1 = cr.query(
				Uri.parse("content://com.dranevia.tamilcalendar.tamilcalendar/remainder"),
				null,
				"rdate = " + rdate1
						+ " AND rmonth = "
						+ rmonth1 + " AND ryear = " + ryear1, null, null);

		if (c1 != null) {

			if (c1.moveToFirst()) {

				do {

					String needNotificationPrior = c1.getString(c1.getColumnIndexOrThrow("pnotify"));

					if (needNotificationPrior.equalsIgnoreCase("Y")) {

						String rTime = c1.getString(c1.getColumnIndexOrThrow("rtime"));
						String text = c1.getString(c1.getColumnIndexOrThrow("rtext"));
						String[] rTimeParts = rTime.split(":");

						notificationText = text;


						int rhour = now.get(Calendar.HOUR_OF_DAY);
						int rminute = now.get(Calendar.MINUTE);

						int rHour = Integer.parseInt(rTimeParts[0]);

						if (rhour == rHour && rminute == 0) {

							if (notificationText != null) {

								showNotification("Tomorrow's Reminder"
										, generateNotificationId(), generateNotificationId(),"R");

							}

						}
						
					}

				} while (c1.moveToNext());
			}
			c1.close();
		}

	}


}
