// Stand-in for Google Play services' GoogleCloudMessaging: no GCM server is reached. A registration
// id is made from the app's package and the sender ids and kept in the app's preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	private SharedPreferences registration() {
		return context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * Returns at once, while the Play services call blocks on the GCM server and must be kept off
	 * the main thread.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		for (String senderId : senderIds) {
			if (TextUtils.isEmpty(senderId)) {
				throw new IOException("INVALID_SENDER");
			}
		}
		String registrationId = context.getPackageName() + ":" + TextUtils.join(",", senderIds);
		registration().edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
		return registrationId;
	}

	public void unregister() throws IOException {
		if (!registration().contains(KEY_REGISTRATION_ID)) {
			throw new IOException("NOT_REGISTERED");
		}
		registration().edit().remove(KEY_REGISTRATION_ID).commit();
	}

	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType == null ? "gcm" : messageType;
	}
}
