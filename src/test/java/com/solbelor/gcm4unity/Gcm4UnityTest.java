/*
 * Checks Gcm4Unity end to end. It covers the settings init stores, log filtering, the Play
 * Services check, registering and unregistering on a background thread, and forwarding pushes to
 * the callback. It also covers the path a GCM message takes: a broadcast to the receiver, a wake
 * lock, GcmIntentService handling the intent, then a notification. Every callback is recorded into
 * one queue as "method argument", and tests read that queue in order with nextCall().
 */
package com.solbelor.gcm4unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solbelor.gcm4unity.debug.Logger;
import com.solbelor.gcm4unity.debug.LoggerFactory;
import com.solbelor.unityandroidsystem.UnityAndroidSystem;
import com.solbelor.unityplugin.pushnotification.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Gcm4UnityTest {
	/**
	 * Gcm4Unity logs under its own class name, so the log assertions filter on this tag.
	 */
	private static final String TAG = Gcm4Unity.class.getName();
	private static final String GAME = UnityAndroidSystem.class.getName();

	/**
	 * Filled from whichever thread runs the callback. Each entry is the method name, a space, then
	 * the argument.
	 */
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
	/**
	 * volatile because the callback thread writes it and the test thread reads it afterwards.
	 */
	private volatile Thread callThread;
	private final UnityCallBack callBack = new UnityCallBack() {
		private void called(String call) {
			callThread = Thread.currentThread();
			calls.add(call);
		}

		public void OnRegisterPushFailed(String errorMessage) {
			called("OnRegisterPushFailed " + errorMessage);
		}

		public void OnPushNotificationsReceived(String message) {
			called("OnPushNotificationsReceived " + message);
		}

		public void OnRegisterPushSucceeded(String registrationId) {
			called("OnRegisterPushSucceeded " + registrationId);
		}

		public void OnUnregisterPushFailed(String errorMessage) {
			called("OnUnregisterPushFailed " + errorMessage);
		}

		public void OnUnregisterPushSucceeded(String message) {
			called("OnUnregisterPushSucceeded " + message);
		}
	};

	private UnityAndroidSystem activity;
	private Application app;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityAndroidSystem.class).setup().get();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Waits up to 10 seconds and returns null on timeout. A missing callback then fails the
	 * assertEquals instead of hanging the run.
	 */
	private String nextCall() throws InterruptedException {
		return calls.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void initSavesThePushSettings() {
		// The getters take the application context and are read back independently of the
		// arguments passed to init.
		Gcm4Unity.init("12345", "ic_launcher", GAME, true, callBack);
		assertEquals("ic_launcher", Gcm4Unity.getIconName(app));
		assertEquals(GAME, Gcm4Unity.getTargetClazzName(app));
		assertTrue(Gcm4Unity.isEnablePush(app));
		Gcm4Unity.setEnablePush(false);
		assertFalse(Gcm4Unity.isEnablePush(app));
	}

	@Test
	public void logLevelLetsThroughThatLevelAndUp() {
		// Worked table: levels 0 and 1 let through the debug and the info line that
		// checkPlayServices logs, level 2 only the info line, and 3, 4, 5 and -1 nothing. The log
		// is cleared before each pass so the passes don't mix.
		int[] levels = { 0, 1, 2, 3, 4, 5, -1 };
		String[] seen = { "DI", "DI", "I", "", "", "", "" };
		for (int n = 0; n < levels.length; n++) {
			ShadowLog.clear();
			Gcm4Unity.setLogLevel(levels[n]);
			Gcm4Unity.setEnablePush(true);
			Gcm4Unity.checkPlayServices(activity);
			StringBuilder lines = new StringBuilder();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
				lines.append(item.type == Log.DEBUG ? "D" : "I");
			}
			assertEquals("level " + levels[n], seen[n], lines.toString());
		}

		// A fresh Logger starts silent, so v() logs nothing. At Warn, i() is dropped and w() and
		// e() pass, which gives exactly 2 lines.
		Logger logger = LoggerFactory.getLogger(Gcm4UnityTest.class);
		logger.v("silent while None");
		logger.setLevel(Logger.Level.Warn);
		logger.i("below Warn");
		logger.w("warn");
		logger.e("error");
		assertEquals(2, ShadowLog.getLogsForTag(Gcm4UnityTest.class.getName()).size());
	}

	@Test
	public void playServicesMustBeInstalled() {
		// Returns false until a package named com.google.android.gms is installed in the shadow
		// package manager.
		assertFalse(Gcm4Unity.checkPlayServices(activity));
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		assertTrue(Gcm4Unity.checkPlayServices(activity));
	}

	@Test
	public void registerReportsTheIdOnABackgroundThread() throws Exception {
		Gcm4Unity.init("12345", "ic_launcher", GAME, true, callBack);
		Gcm4Unity.registerGCM();
		// The expected id comes from registering the same sender again, so this relies on register
		// giving one id per sender.
		assertEquals("OnRegisterPushSucceeded " + GoogleCloudMessaging.getInstance(app).register("12345"), nextCall());
		// The success callback must come from a thread other than the one that called registerGCM.
		assertNotSame(Thread.currentThread(), callThread);
	}

	@Test
	public void registerFailsAfterThreeTries() throws Exception {
		Gcm4Unity.setLogLevel(4);
		// An empty sender id makes every attempt fail with INVALID_SENDER. At level 4, the three
		// lines under TAG are one per attempt before the failure is reported.
		Gcm4Unity.init("", "ic_launcher", GAME, true, callBack);
		Gcm4Unity.registerGCM();
		assertEquals("OnRegisterPushFailed INVALID_SENDER", nextCall());
		assertEquals(3, ShadowLog.getLogsForTag(TAG).size());
	}

	@Test
	public void unregisterNeedsARegistration() throws Exception {
		Gcm4Unity.init("12345", "ic_launcher", GAME, true, callBack);
		// unregisterGCM is an instance method. Before any registration it reports NOT_REGISTERED.
		new Gcm4Unity().unregisterGCM();
		assertEquals("OnUnregisterPushFailed NOT_REGISTERED", nextCall());
		Gcm4Unity.registerGCM();
		// Consumes the register success so the next call read is the unregister result.
		nextCall();
		new Gcm4Unity().unregisterGCM();
		// The success message is empty, so the recorded entry ends in the separating space.
		assertEquals("OnUnregisterPushSucceeded ", nextCall());
	}

	@Test
	public void pushNotificationReachesUnity() throws Exception {
		Gcm4Unity.init("12345", "ic_launcher", GAME, true, callBack);
		Gcm4Unity.sendPushNotification("hello");
		assertEquals("OnPushNotificationsReceived hello", nextCall());
	}

	// GCM's part: the message arrives as a broadcast; Android then runs the service it started.
	private Notification receive(Intent message) {
		// The GCM receive action is what routes the broadcast to the receiver. idle() is then
		// needed to deliver it.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// The wake lock must already be held between the receiver starting the service and the
		// service finishing. Afterwards it must be released.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildIntentService(GcmIntentService.class, started).handleIntent();
		assertFalse("wake lock released", ShadowPowerManager.getLatestWakeLock().isHeld());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/**
	 * Reports this app's process at the given importance. The notification path checks it and
	 * posts nothing while the game is in the foreground.
	 */
	private void runAt(int importance) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), Process.myPid(), null);
		process.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void gcmMessageBecomesANotification() {
		Gcm4Unity.init("12345", "ic_launcher", GAME, true, callBack);
		runAt(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		Notification n = receive(new Intent().putExtra("title", "Title").putExtra("message", "Message")
				.putExtra("ticker", "Ticker"));
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Ticker", n.tickerText.toString());
		// The icon name given to init is resolved to the drawable id of the same name.
		assertEquals(R.drawable.ic_launcher, n.icon);
		// Tapping the notification opens the class named in init.
		assertEquals(GAME, shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// With only a title, the text becomes empty and the ticker falls back to the title.
		n = receive(new Intent().putExtra("title", "Only a title"));
		assertEquals("", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Only a title", n.tickerText.toString());
	}

	@Test
	public void noNotificationUnlessEnabledComplete() {
		runAt(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		Gcm4Unity.setEnablePush(true);
		// Each case below blocks the notification for one reason: no init yet, push disabled, no
		// title, a class that can't be found, or the game in the foreground.
		assertNull("init never ran", receive(new Intent().putExtra("title", "Title")));
		Gcm4Unity.init("12345", "ic_launcher", GAME, false, callBack);
		assertNull("push disabled", receive(new Intent().putExtra("title", "Title")));
		Gcm4Unity.setEnablePush(true);
		assertNull("no title", receive(new Intent().putExtra("message", "Message")));
		Gcm4Unity.init("12345", "ic_launcher", "com.nowhere.Missing", true, callBack);
		assertNull("unknown class", receive(new Intent().putExtra("title", "Title")));
		Gcm4Unity.init("12345", "ic_launcher", GAME, true, callBack);
		runAt(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertNull("in the foreground", receive(new Intent().putExtra("title", "Title")));
	}
}
