/*
 * Static entry points for Unity code to schedule or cancel a delayed local notification.
 * showNotification packs the strings into an intent for NotificationService and has AlarmManager
 * start it after the delay. cancelNotification removes the alarm set with the same requestCode.
 */
package com.solbelor.unityplugin.pushnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PushNotification {
	/**
	 * These key strings must match the names NotificationService reads from the intent.
	 */
	public static final String KEY_TICKER = "ticker";

	public static final String KEY_TITLE = "title";

	public static final String KEY_ICON_NAME = "iconName";

	public static final String KEY_TEXT = "text";

	public static final String KEY_CLAZZ = "launchClazz";

	public static final String KEY_SOUNDNAME = "soundName";

	public static final String action = "com.push.notification";

	/**
	 * after is measured in milliseconds from now, so 60000 fires one minute later. className must
	 * be a fully qualified activity name that Class.forName can resolve.
	 */
	public static void showNotification(String ticker, String title, String text,
			String iconName, long after, String className, String soundName, int requestCode) {
		Intent myIntent = new Intent(UnityPlayer.currentActivity, NotificationService.class);
		myIntent.putExtra(KEY_TICKER, ticker);
		myIntent.putExtra(KEY_TITLE, title);
		myIntent.putExtra(KEY_TEXT, text);
		myIntent.putExtra(KEY_ICON_NAME, iconName);
		myIntent.putExtra(KEY_CLAZZ, className);
		myIntent.putExtra(KEY_SOUNDNAME, soundName);
		Log.e("PushNotification", "put ticker=" + ticker);

		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity
				.getSystemService(Context.ALARM_SERVICE);
		// requestCode identifies the alarm: setting it again with the same code replaces the
		// pending one, and FLAG_UPDATE_CURRENT gives it the new extras.
		PendingIntent pendIntent = PendingIntent.getService(UnityPlayer.currentActivity,
				requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP wakes the device when the alarm time is reached.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + after, pendIntent);
	}

	public static void cancelNotification(int requestCode) {
		// With no current Unity activity there is no context to use, so nothing is cancelled.
		if (UnityPlayer.currentActivity != null) {
			Intent myIntent = new Intent(UnityPlayer.currentActivity, NotificationService.class);
			// Intent matching ignores extras, so a bare intent for the same service and
			// requestCode finds the alarm set by showNotification.
			PendingIntent pendIntent = PendingIntent.getService(UnityPlayer.currentActivity, requestCode, myIntent, 0);
			AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity
					.getSystemService(Context.ALARM_SERVICE);

			alarmManager.cancel(pendIntent);
		}
	}
}
