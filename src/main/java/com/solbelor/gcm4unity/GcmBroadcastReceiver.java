/*
 * Forwards each received broadcast to GcmIntentService under a wake lock.
 */
package com.solbelor.gcm4unity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM message and hands it to GcmIntentService, keeping the device awake until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// setClass rewrites the received intent in place, so the service gets the same extras the
		// broadcast carried.
		startWakefulService(context, intent.setClass(context, GcmIntentService.class));
	}
}
