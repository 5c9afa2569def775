package com.solbelor.unityappsflyerplugin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Log;
import android.util.Patterns;

import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;

import java.util.regex.Pattern;

/**
 * Static entry points for Unity scripts. Calls that need a context use whatever
 * UnityPlayer.currentActivity holds when they run.
 */
public class UnityAppsFlyerPlugin
{
	public final static String TAG_DEBUG = "UnityAppsFlyerPlugin";
	
	// AppsFlyerLib.setAppsFlyerKey
	public static void setAppsFlyerKey(String appsFlyerKey) {
		Log.i(TAG_DEBUG, "setAppsFlyerKey");
		AppsFlyerLib.setAppsFlyerKey(appsFlyerKey);
	}
	
	// AppsFlyerLib.setCurrencyCode
	public static void setCurrencyCode(String currencyCode) {
		AppsFlyerLib.setCurrencyCode(currencyCode);
	}
	
	public static void setUseHTTPFalback(Boolean isUseHttp) {
		AppsFlyerLib.setUseHTTPFalback(isUseHttp);
	}
	
	public static void sendTracking() {
		Log.i(TAG_DEBUG, "sendTracking!");
		AppsFlyerLib.sendTracking(UnityPlayer.currentActivity);
	}
	
	public static void sendTrackingWithEvent(String eventName, String eventValue) {	
		AppsFlyerLib.sendTrackingWithEvent(UnityPlayer.currentActivity, eventName, eventValue);
	}
	
	public static String getAppUserId() {
		return AppsFlyerLib.getAppUserId();
	}
	
	public static void setAppUserId(String appUserId) {
		Log.i(TAG_DEBUG, "setAppUserId = " + appUserId);
		AppsFlyerLib.setAppUserId(appUserId);
	}
	
	public static String getAppsFlyerUID() {
		return AppsFlyerLib.getAppsFlyerUID(UnityPlayer.currentActivity);
	}
	
	public static void setDeviceTrackingDisabled(Boolean isDisabled) {
		AppsFlyerLib.setDeviceTrackingDisabled(isDisabled);
	}
	
	public static void setUserEmail() {
		// With no matching account this passes an empty string, never null.
		AppsFlyerLib.setUserEmail(getEmails());
	}
	
	// Returns the first device account name that looks like an e-mail address, or "" if none
	public static String getEmails() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(UnityPlayer.currentActivity).getAccounts();
		for (Account account: accounts) {
		    // matches() requires the whole account name to be an address, so names that only
		    // contain one are skipped, and the first match in AccountManager's order wins.
		    if (emailPattern.matcher(account.name).matches()) {
		        Log.i(TAG_DEBUG, "Email address = " + account.name);
		        return account.name;
		    }
		}
		
		Log.i(TAG_DEBUG, "Email address is null!");
		
		return "";
	}
}
