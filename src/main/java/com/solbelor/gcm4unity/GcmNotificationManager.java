/*
 * Builds and posts one auto-cancelling notification whose tap opens the given activity class.
 */
package com.solbelor.gcm4unity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solbelor.gcm4unity.debug.Logger;
import com.solbelor.gcm4unity.debug.LoggerFactory;

public class GcmNotificationManager
{
	private static final Logger logger = LoggerFactory.getLogger(GcmNotificationManager.class);
	
	public static void showNotificationArea(Context con, String title,
			String text, String smallIconName, String ticker, Class<?> targetActivity)
	{
		// 1. 生成builder
		NotificationManager notificationManager = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.d("GcmIntentService","#####notification :  title =" + title + " text = " + text
				+ " icon = " + smallIconName);
		// Nothing is shown when the notification service is unavailable.
		if(null != notificationManager)
		{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					con);
			// The notification id is fixed at 1 and the pending intent uses request code 0, so
			// each new message replaces the previous notification instead of stacking beside it.
			builder.setContentTitle(title).setContentText(text).setTicker(ticker)
					.setAutoCancel(true);
			
			Resources res = con.getResources();
			// Looks up the icon by name among the app's drawables; getIdentifier returns 0 when no
			// such drawable exists.
			int id = res.getIdentifier(smallIconName, "drawable", con.getPackageName());
			Log.d("GcmIntentService","getIdentifier " + id);
			builder.setSmallIcon(id);
			
			
			// 2.生成待处理的intent
			Intent resultIntent = new Intent(con, targetActivity);
			// 3.生成待处理的activity
			PendingIntent resultPendingIntent = PendingIntent.getActivity(con,
					0, resultIntent, 0);
			// 4.Pending添加到builder
			builder.setContentIntent(resultPendingIntent);
			// 5. 显示
			notificationManager.notify(1, builder.build());
		}
	}
}
