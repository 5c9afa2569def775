/*
 * Runs one scripted session across every plug-in and prints each result for a reader to inspect.
 * Nothing is asserted. The activity has to be set up first, because later calls reach it through
 * UnityPlayer.currentActivity. Calls that post work to the UI thread are each followed by idle(),
 * so the state printed next reflects that work.
 */
package com.solbelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.solbelor.gcm4unity.Gcm4Unity;
import com.solbelor.gcm4unity.UnityCallBack;
import com.solbelor.unityandroidinmobi.InmobiPlugin;
import com.solbelor.unityandroidsystem.UnityAndroidSystem;
import com.solbelor.unityappsflyerplugin.UnityAppsFlyerPlugin;
import com.solbelor.unityplugin.keyboard.AndroidKeyboard;
import com.solbelor.unityplugin.pushnotification.PushNotification;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: the game's main activity comes up as the Unity player starts it, then a game script
 * calls each plug-in once and prints what comes back. Run with: mvn -q test -Dtest=GameScriptExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptExample {
	/**
	 * Prints one line in the form "call -> result". Callers wrap string results in quotes so that
	 * an empty string still shows up as "".
	 */
	private static void show(String call, Object result) {
		System.out.println(call + " -> " + result);
	}

	/**
	 * Runs everything posted to the main looper so far. The ad and keyboard calls below only
	 * change state once this has run.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void play() throws Exception {
		// setup() takes the activity through create, start and resume before any plug-in is
		// called.
		Robolectric.buildActivity(UnityAndroidSystem.class).setup();

		show("UnityAndroidSystem.osVersion()", UnityAndroidSystem.osVersion());
		// Passes a store-style query instead of a bare package name. isInstalled takes the package
		// from the id= part, so this checks the store app's package.
		show("UnityAndroidSystem.isInstalled(\"id=com.android.vending&hl=en\")",
				UnityAndroidSystem.isInstalled("id=com.android.vending&hl=en"));
		// The quotes make an empty IMEI, advertising id or email visible in the output.
		show("UnityAndroidSystem.getImei()", "\"" + UnityAndroidSystem.getImei() + "\"");
		show("UnityAndroidSystem.getAdvertisingID()", "\"" + UnityAndroidSystem.getAdvertisingID() + "\"");
		show("UnityAndroidSystem.getEmail()", "\"" + UnityAndroidSystem.getEmail() + "\"");
		show("UnityAndroidSystem.getNetworkState()", UnityAndroidSystem.getNetworkState());

		// The key, currency and user id are set before sendTracking so they appear in the launch
		// report it logs.
		UnityAppsFlyerPlugin.setAppsFlyerKey("devkey");
		UnityAppsFlyerPlugin.setCurrencyCode("USD");
		UnityAppsFlyerPlugin.setAppUserId("player-1");
		UnityAppsFlyerPlugin.sendTracking();
		UnityAppsFlyerPlugin.sendTrackingWithEvent("level_up", "2");
		show("UnityAppsFlyerPlugin.getAppsFlyerUID()", UnityAppsFlyerPlugin.getAppsFlyerUID());
		// Each tracking call logs one report line under the tag AppsFlyer. This replays the launch
		// report and the level_up event report.
		for (ShadowLog.LogItem report : ShadowLog.getLogsForTag("AppsFlyer")) {
			show("AppsFlyer report", report.msg);
		}

		// Only the register outcome counts the latch down, success or failure, so the script waits
		// for whichever result arrives on the background thread.
		final CountDownLatch registered = new CountDownLatch(1);
		Gcm4Unity.init("123456789", "ic_launcher", UnityAndroidSystem.class.getName(), true, new UnityCallBack() {
			public void OnRegisterPushFailed(String errorMessage) {
				show("UnityCallBack.OnRegisterPushFailed", errorMessage);
				registered.countDown();
			}

			public void OnPushNotificationsReceived(String message) {
				show("UnityCallBack.OnPushNotificationsReceived", message);
			}

			public void OnRegisterPushSucceeded(String registrationId) {
				show("UnityCallBack.OnRegisterPushSucceeded", registrationId);
				registered.countDown();
			}

			public void OnUnregisterPushFailed(String errorMessage) {
			}

			public void OnUnregisterPushSucceeded(String message) {
			}
		});
		show("Gcm4Unity.checkPlayServices()", Gcm4Unity.checkPlayServices(UnityPlayer.currentActivity));
		Gcm4Unity.registerGCM();
		// await returns false after 10 seconds without throwing, so the script carries on even if
		// registration never answers.
		registered.await(10, TimeUnit.SECONDS);
		// Delivered to OnPushNotificationsReceived on the callback above.
		Gcm4Unity.sendPushNotification("hello from the server");

		InmobiPlugin.init("inmobi-app-id");
		InmobiPlugin.setOnShowInterstitialScreen(new Runnable() {
			public void run() {
				show("InMobi show Runnable", "ran");
			}
		});
		InmobiPlugin.setOnDismissInterstitialScreen(new Runnable() {
			public void run() {
				show("InMobi dismiss Runnable", "ran");
			}
		});
		show("InmobiPlugin.getInterstitialState()", InmobiPlugin.getInterstitialState());
		InmobiPlugin.loadInterstitial();
		idle();
		// Loading finishes only after idle(), so this state is read after the ad has had a chance
		// to become ready.
		show("InmobiPlugin.getInterstitialState() after loadInterstitial()", InmobiPlugin.getInterstitialState());
		InmobiPlugin.showInterstitial();
		show("InmobiPlugin.getInterstitialState() after showInterstitial()", InmobiPlugin.getInterstitialState());
		// Dismissing the ad's dialog runs the dismiss Runnable once the looper idles.
		ShadowDialog.getLatestDialog().dismiss();
		idle();

		AndroidKeyboard.open("player name");
		idle();
		show("AndroidKeyboard.isVisible()", AndroidKeyboard.isVisible());
		show("AndroidKeyboard.getText()", AndroidKeyboard.getText());
		AndroidKeyboard.close();
		idle();
		// close() counts as a cancel, so this prints true.
		show("AndroidKeyboard.isCanceled() after close()", AndroidKeyboard.isCanceled());
		show("AndroidKeyboard.getHeight()", AndroidKeyboard.getHeight());

		// Schedules a notification one hour (3600000 ms) ahead with request code 1 and an empty
		// sound name. The count that follows is the number of alarms now pending.
		PushNotification.showNotification("Ticker", "Come back", "Your energy is full", "ic_launcher", 3600000,
				UnityAndroidSystem.class.getName(), "", 1);
		show("PushNotification.showNotification(...) scheduled alarms",
				shadowOf((AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}
}
