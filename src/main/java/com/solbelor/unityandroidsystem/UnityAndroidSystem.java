/*
 * Serves as Unity's player activity and also offers static device queries that Unity can call.
 * Activity results and new intents are passed to optional listeners set through the two setters.
 * The static helpers each take UnityPlayer.currentActivity as their context. They report whether a
 * package is installed, the SDK level, the device id, the advertising id, the first account name
 * shaped like an email, and the active network type. isInstalled passes its argument through
 * extractPackageName first, so it accepts either a bare package name or a query-string-like link.
 */
package com.solbelor.unityandroidsystem;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.regex.Pattern;

public class UnityAndroidSystem extends UnityPlayerActivity
{
	@Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
	  super.onCreate(savedInstanceState);
	}

	public interface IOnActivityResultListener
	{
		void onActivityResult(int requestCode, int resultCode, Intent intent);
	}

	private IOnActivityResultListener _onActivityResultListener;

	public void setActivityResultListener(IOnActivityResultListener l)
	{
		_onActivityResultListener = l;
	}

	public interface IOnNewIntent
	{
		void onNewIntent(Intent intent);
	}

	private IOnNewIntent _onNewIntentListener;

	public void setNewIntentListener(IOnNewIntent l)
	{
		_onNewIntentListener = l;
	}

	/**
	 * The listener runs before super, so it sees each result before the Unity player's own
	 * handling.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (_onActivityResultListener != null)
		{
			_onActivityResultListener.onActivityResult(requestCode, resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	protected void onNewIntent(Intent intent)
	{
		// Here super runs first and the listener second, the reverse of onActivityResult.
		super.onNewIntent(intent);
		if (_onNewIntentListener != null)
		{
			_onNewIntentListener.onNewIntent(intent);
		}
	}

	/**
	 * Returns false for a missing context, a null or empty name, an unknown package, or any
	 * exception during lookup. It returns true only when PackageManager yields package info.
	 */
	public static boolean isInstalled(String packageName)
	{
		boolean result = false;

		Context ctx = UnityPlayer.currentActivity;
		if (ctx == null)
		{
			Log.e("Unity", "context is null(SystemInfo.isInstalled()");
			return result;
		}
		else
		{
			if ((packageName == null) || (packageName.length() == 0))
			{
				Log.e("Unity", "packageName is null(SystemInfo.isInstalled()");
				return result;
			}
			else
			{
				try
				{
					packageName = extractPackageName(packageName);
					PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
					if (packageInfo != null)
					{
						result = true;
					}
				}
				catch (PackageManager.NameNotFoundException ne)
				{
				}
				catch (Exception e)
				{
					
				}
			}
		}

		return result;
	}
	
	/**
	 * Worked cases: "id=com.a.b&hl=en" has '=' at 2, before '&' at 10, giving "com.a.b".
	 * "com.a.b&x=1" has '=' after '&', so the text before '&' is kept, giving "com.a.b".
	 * "id=com.a.b" has no '&', so the text after '=' is kept. A bare "com.a.b" comes back
	 * unchanged.
	 */
	public static String extractPackageName(String url)
	{
		int index = url.indexOf('&');
		if (index == -1)
		{
			int startIndex = url.indexOf('=');
			if (startIndex != -1)
			{
				url = url.substring(startIndex + 1);
			}
		}
		else
		{
			int startIndex = url.indexOf('=');
			if ((startIndex != -1) && (startIndex < index))
			{
				url = url.substring(startIndex + 1, index);
			}
			else
			{
				url = url.substring(0, index);
			}
		}
		
		return url;
	}

	public static int osVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static String getImei()
	{
		TelephonyManager telephonyManager = 
			(TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device id is turned into an empty string below, so callers never receive null.
		String imei = telephonyManager.getDeviceId();
		if (imei == null)
		{
			imei = "";
		}
		return imei;
	}

	/**
	 * If any of the four caught exceptions occurs, or the returned id is null, the result is an
	 * empty string.
	 */
	public static String getAdvertisingID()
	{
		String adid = "";
		try
		{
			AdvertisingIdClient.Info adInfo =AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
			adid = adInfo.getId();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (GooglePlayServicesRepairableException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (GooglePlayServicesNotAvailableException e)
		{
			e.printStackTrace();
		}
		if (adid == null)
		{
			adid = "";
		}
		return adid;
	}
	
	/**
	 * Accounts are scanned in the order AccountManager returns them, and the first name matching
	 * Patterns.EMAIL_ADDRESS wins; with no match the result is an empty string.
	 */
	public static String getEmail()
	{
		String email = "";

		Pattern pattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(UnityPlayer.currentActivity).getAccounts();
		for (Account account : accounts)
		{
			if (pattern.matcher(account.name).matches())
			{
				email = account.name;
				break;
			}
		}

		return email;
	}

	public static String getNetworkState()
	{
	    ConnectivityManager cm = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        //if no network is available networkInfo will be null
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            // Joins type and subtype with an underscore, in the form "MOBILE_LTE".
            return networkInfo.getTypeName() + "_" + networkInfo.getSubtypeName();
        }

        // With no active network, the literal text "null" is returned rather than a null
        // reference.
        return "null";
	}
}
