// Stand-in for Google Play services' AdvertisingIdClient: one random id kept for the device while
// Play services is installed.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Unlike Play services, which throws IllegalStateException when this is called on the main
	 * thread, this stub runs on any thread and returns without blocking.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws IOException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
			throw new GooglePlayServicesNotAvailableException();
		}
		SharedPreferences store = context.getSharedPreferences("com.google.android.gms.ads", Context.MODE_PRIVATE);
		String id = store.getString("adid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			store.edit().putString("adid", id).commit();
		}
		return new Info(id);
	}
}
