// Stand-in for the AppsFlyer SDK's static AppsFlyerLib: no AppsFlyer server is reached. It keeps the
// settings, keeps one AppsFlyer id per install, and logs each report (tag "AppsFlyer") with what it
// would send.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";

	private static String appsFlyerKey;
	private static String currencyCode;
	private static boolean useHTTPFalback;
	private static boolean deviceTrackingDisabled;
	private static String appUserId;
	private static String userEmail;

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
	}

	public static void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public static void setUseHTTPFalback(boolean useHttp) {
		useHTTPFalback = useHttp;
	}

	public static void setDeviceTrackingDisabled(boolean disabled) {
		deviceTrackingDisabled = disabled;
	}

	public static void setAppUserId(String id) {
		appUserId = id;
	}

	public static String getAppUserId() {
		return appUserId;
	}

	public static void setUserEmail(String email) {
		userEmail = email;
	}

	public static String getAppsFlyerUID(Context context) {
		SharedPreferences store = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
		String uid = store.getString("AF_INSTALLATION", null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
			store.edit().putString("AF_INSTALLATION", uid).commit();
		}
		return uid;
	}

	public static void sendTracking(Context context) {
		report(context, "launch", null);
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		report(context, eventName, eventValue);
	}

	private static void report(Context context, String eventName, String eventValue) {
		Log.i(TAG, "event=" + eventName + " value=" + eventValue + " context=" + context.getClass().getName()
				+ " key=" + appsFlyerKey + " currency=" + currencyCode + " httpFallback=" + useHTTPFalback
				+ " uid=" + (deviceTrackingDisabled ? "" : getAppsFlyerUID(context))
				+ " appUserId=" + appUserId + " email=" + userEmail);
	}
}
