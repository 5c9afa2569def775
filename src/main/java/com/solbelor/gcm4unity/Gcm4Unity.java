/*
 * Bridges a Unity game to Google Cloud Messaging. init puts the sender id and the UnityCallBack in
 * static fields and writes the push settings to the default shared preferences, where
 * GcmIntentService later reads them back. registerGCM and unregisterGCM run GCM calls on an
 * AsyncTask and report each outcome through the callback. init must therefore run before them and
 * before sendPushNotification. checkPlayServices only reports whether Play services are usable,
 * and setLogLevel tunes this class's own logger.
 */
package com.solbelor.gcm4unity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solbelor.gcm4unity.debug.Logger;
import com.solbelor.gcm4unity.debug.LoggerFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class Gcm4Unity
{
	private static final Logger logger = LoggerFactory.getLogger(Gcm4Unity.class);
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


	/**
	 * Set by init and passed to GCM by registerGCM, so it is null until init runs.
	 */
	private static String senderId;

	private static boolean isDebugOn = false;
	
	public static String iconName = "ic_launcher";
	
	/**
	 * Receives every result this class reports; it must be set by init before any method that
	 * calls it.
	 */
	private static UnityCallBack unityCall;
	
	/**
	 * Stores the sender id and callback, and saves the push settings in the default shared preferences.
	 */
	public static void init(String senderId_, String smallIconName, String clazzName, boolean enable, UnityCallBack call)
	{		
		senderId = senderId_;
		unityCall = call;
		
		// The settings go to shared preferences as well as to the static fields, so
		// GcmIntentService can read them with its own Context through getIconName,
		// getTargetClazzName and isEnablePush.
		SharedPreferences.Editor shareData = PreferenceManager.getDefaultSharedPreferences(
				UnityPlayer.currentActivity).edit();
		shareData.putString("gcm_senderId", senderId);
		
		shareData.putString("gcm_iconName", smallIconName);
		
		shareData.putBoolean("gcm_isEnablePush", enable);	
		
		shareData.putString("gcm_clazzName", clazzName);
		
		// commit writes synchronously, so the values are stored before init returns.
		shareData.commit();

	}
	
	public static String getIconName(Context activity)
	{
		// Returns null when init has never stored an icon name, and GcmIntentService then skips
		// the notification.
		return PreferenceManager.getDefaultSharedPreferences(activity)
		.getString("gcm_iconName", null);
	}
	
	public static String getTargetClazzName(Context activity)
	{
		return PreferenceManager.getDefaultSharedPreferences(activity).getString("gcm_clazzName", null);
	}
	
	public static boolean isEnablePush(Context activity)
	{
		// Defaults to false, so notifications stay off until init or setEnablePush stores true.
		return PreferenceManager.getDefaultSharedPreferences(
				activity).getBoolean("gcm_isEnablePush", false);
	}
	
	public static void setEnablePush(boolean isEnable_)
	{
		logger.d("setEnable" + (UnityPlayer.currentActivity == null ? "null" : "" + isEnable_));
		SharedPreferences.Editor shareData = PreferenceManager.getDefaultSharedPreferences(
				UnityPlayer.currentActivity).edit();
		shareData.putBoolean("gcm_isEnablePush", isEnable_);
		shareData.commit();
	}
	

	public static void setLogLevel(int level)
	{
		// Maps 0 through 4 onto Verbose through Error, and any other value, negatives included,
		// onto None. Only this class's logger changes, because each class gets its own Logger from
		// LoggerFactory.
		switch(level)
		{
			case 0:
				logger.setLevel(Logger.Level.Verbose);
				break;
			case 1:
				logger.setLevel(Logger.Level.Debug);
				break;
			case 2:
				logger.setLevel(Logger.Level.Info);
				break;
			case 3:
				logger.setLevel(Logger.Level.Warn);
				break;
			case 4:
				logger.setLevel(Logger.Level.Error);
				break;
			default:
				logger.setLevel(Logger.Level.None);
				break;
		}
		
	}

	public static boolean checkPlayServices(Activity act)
	{
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(act);
		// Any result other than SUCCESS gives false; the recoverable check only chooses which
		// message is logged.
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{

				logger.i("Supported but has no google acount");

			}
			else
			{
				logger.i("This device is not supported.");

			}
			return false;
		}
		return true;
	}
	
	public static void registerGCM()
	{
		AsyncTask<Void, Void, Void> registerTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{

				String registrationId = "";
				String errorMsg = "";
				// Makes up to three attempts. registrationId keeps its empty value after a failed
				// attempt, so the loop stops at the first non-empty id.
				for (int i = 0; i < 3; ++i)
				{
					try
					{
						GoogleCloudMessaging gcm = GoogleCloudMessaging
								.getInstance(UnityPlayer.currentActivity);
						registrationId = gcm.register(senderId);
					}
					catch (Throwable ex)
					{
						logger.e("#####Push register is failed");
						// Only the message of the last failure survives, and it is passed to
						// OnRegisterPushFailed.
						errorMsg = ex.getMessage();
					}
					if (!registrationId.equals(""))
					{
						break;
					}
				}
				if (!TextUtils.isEmpty(registrationId))
				{					
					
					// Runs on the AsyncTask's background thread, not the UI thread.
					unityCall.OnRegisterPushSucceeded(registrationId);
					logger.d("#####RegisterPushSucceeded : " + registrationId);
					// ok
				}
				else
				{	
					
					unityCall.OnRegisterPushFailed(errorMsg);
					logger.d("#####RegisterPushFailed : ");
					// failed
				}
				return null;
			}
		};
		registerTask.execute(null, null);

	}
	
	public void unregisterGCM() throws IOException
	{
		logger.d("#####unregisterGCM");
		AsyncTask<Void, Void, Void> unregisterTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{

				GoogleCloudMessaging gcm = GoogleCloudMessaging
						.getInstance(UnityPlayer.currentActivity);
				try
				{
					// On success the callback gets an empty string. An IOException instead sends
					// its message to OnUnregisterPushFailed, and both calls come from the
					// background thread.
					gcm.unregister();
					unityCall.OnUnregisterPushSucceeded("");
				}
				catch (IOException e)
				{
					logger.d("#####Push unregister is failed");
					unityCall.OnUnregisterPushFailed(e.getMessage());
				}
				return null;
			}
		};
		unregisterTask.execute(null, null);

	}

	public static void sendPushNotification(String message)
	{	
		logger.d("#####sendPushNotification to Unity" + message);
		// Forwards the raw message unchanged.
		unityCall.OnPushNotificationsReceived(message);
	}
}
