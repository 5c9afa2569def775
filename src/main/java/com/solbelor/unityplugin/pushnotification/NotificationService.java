/*
 * Started by an alarm, this service turns the intent's extras into a status-bar notification and
 * then stops itself. onStartCommand resolves the launch activity class and passes the strings to
 * showNotification, which looks up the icon and an optional sound by resource name and posts under
 * id 1.
 */
package com.solbelor.unityplugin.pushnotification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class NotificationService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("Unity", "NotificationService Start");
	}

	// intent - push notification 정보
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing launch class only prints the exception, and the service still stops without
		// posting.
		Log.e("PushNotification", "StartNotificationService");

		try {
			showNotification(intent.getStringExtra("ticker"),
					intent.getStringExtra("title"), intent.getStringExtra("text"),
					intent.getStringExtra("iconName"),
					Class.forName(intent.getStringExtra("launchClazz")),
					intent.getStringExtra("soundName"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// The service does one job per start, and START_NOT_STICKY keeps the system from
		// restarting it after it is killed.
		stopSelf();

		return START_NOT_STICKY;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showNotification(String ticker, String title, String text, String smallIconName,
			Class<?> launchActivityClazz, String soundName) {
		NotificationManager mnotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Log.e("pushNotification", "ticker=" + ticker);
		Log.e("pushNotification", "iconName=" + smallIconName);
		Log.e("pushNotification", "soundName=" + soundName);

		int id = getResources().getIdentifier(smallIconName, "drawable", getPackageName());
		// getIdentifier gives 0 when res/raw has no entry with that name, and 0 selects the
		// default sound below.
		int soundID = getResources().getIdentifier(soundName, "raw", getPackageName());
		Log.e("pushNotification", "soundID=" + soundID);

		Log.e("pushNotification", "iconID=" + id);

		Notification noti = new Notification(id, ticker, System.currentTimeMillis());
		if (soundID == 0) {
			noti.defaults = Notification.DEFAULT_SOUND;
		} else {
			noti.sound = Uri.parse("android.resource://" + getPackageName() + "/" + soundID);
		}

		noti.flags |= Notification.FLAG_AUTO_CANCEL; // 자동으로 Notification UI 제거
		// An unknown icon name gives id 0, so both icons fall back to resource 0.
		noti.largeIcon = BitmapFactory.decodeResource(getResources(), id);

		Intent notificationIntent = new Intent(this, launchActivityClazz);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// All notifications share one request code, so FLAG_UPDATE_CURRENT updates and reuses a
		// single PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		noti.contentIntent = contentIntent;

		noti.setLatestEventInfo(this, title, text, contentIntent);

		// 1은 Notification 식별자
		mnotiManager.notify(1, noti);
	}

	/**
	 * Cancels the notification posted under id 1, which is the only id showNotification uses.
	 */
	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}
}
