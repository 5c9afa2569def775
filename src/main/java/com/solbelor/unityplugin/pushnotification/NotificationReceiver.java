/*
 * Builds and posts a status-bar notification from a broadcast whose extras carry the ticker,
 * title, text, drawable icon name and the class name of the activity to open. onReceive resolves
 * that class and hands everything to showNotification, which looks up the icon by name and posts
 * under the fixed id 1.
 */
package com.solbelor.unityplugin.pushnotification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e("PushNotification", "OnReceiver");

		try {
			// If the class name does not resolve, the exception is only printed and no
			// notification is shown.
			showNotification(context, intent.getStringExtra("ticker"),
					intent.getStringExtra("title"), intent.getStringExtra("text"),
					intent.getStringExtra("iconName"),
					Class.forName(intent.getStringExtra("launchClazz")));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showNotification(Context ctx, String ticker, String title, String text,
			String smallIconName, Class<?> launchActivityClazz) {
		NotificationManager mnotiManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.e("pushNotification", "ticker=" + ticker);
		Log.e("pushNotification", "iconName=" + smallIconName);

		// getIdentifier returns 0 when no drawable has that name, and that 0 then becomes both the
		// small and large icon.
		int id = ctx.getResources().getIdentifier(smallIconName, "drawable", ctx.getPackageName());
		Log.e("pushNotification", "iconID=" + id);

		Notification noti = new Notification(id, ticker, System.currentTimeMillis());
		noti.defaults = Notification.DEFAULT_SOUND;
		noti.flags |= Notification.FLAG_AUTO_CANCEL; // 자동으로 Notification UI 제거
		noti.largeIcon = BitmapFactory.decodeResource(ctx.getResources(), id);

		Intent notificationIntent = new Intent(ctx, launchActivityClazz);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// The fixed request code plus FLAG_UPDATE_CURRENT reuses one PendingIntent for every
		// notification, and the single-top flags bring the running activity forward.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, R.string.app_name,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		noti.contentIntent = contentIntent;

		noti.setLatestEventInfo(ctx, title, text, contentIntent);

		// Because the id is always 1, each notification replaces the one already shown.
		mnotiManager.notify(1, noti);
	}

}
