/*
 * Checks local notifications: scheduling an alarm for a delay, replacing and cancelling alarms by
 * request code, and the service the alarm starts posting notification 1 then stopping itself. It
 * also checks the broadcast receiver that posts the same notification from intent extras, and
 * skips it when the target class can't be found.
 */
package com.solbelor.unityplugin.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solbelor.unityandroidsystem.UnityAndroidSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	private static final String GAME = UnityAndroidSystem.class.getName();

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void startGame() {
		Robolectric.buildActivity(UnityAndroidSystem.class).setup();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * All paths here post under id 1.
	 */
	private Notification posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private void assertPosted(Notification n) {
		assertEquals("Ticker", n.tickerText.toString());
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher, n.icon);
		// defaults is exactly DEFAULT_SOUND, even when the sound name given was "no_such_sound".
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertEquals(GAME, shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmFiresTheNotificationService() {
		long before = System.currentTimeMillis();
		// Scheduled again with the same code: the alarm carries the newer message.
		PushNotification.showNotification("Old", "Old", "Old", "ic_launcher", 60000, GAME, "", 5);
		PushNotification.showNotification("Ticker", "Title", "Text", "ic_launcher", 60000, GAME, "no_such_sound", 5);
		// The second call with code 5 replaced the first alarm, so only one is pending.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger is the current time plus 60000 ms, so it must lie between before + 60000 and
		// now + 60000.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

		// The alarm fires: Android starts the service it names.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationService.class.getName(), fired.getComponent().getClassName());
		// Flags 0 and start id 1. The service must post the notification and then stop itself.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, fired)
				.create().startCommand(0, 1);
		assertPosted(posted());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void cancelRemovesOnlyThatAlarm() {
		PushNotification.showNotification("Ticker", "Title", "Text", "ic_launcher", 60000, GAME, "", 5);
		PushNotification.showNotification("Ticker", "Title", "Text", "ic_launcher", 90000, GAME, "", 6);
		// Only the alarm with request code 5 is removed. The one with code 6 stays.
		PushNotification.cancelNotification(5);
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
		assertEquals(1, left.size());
		assertEquals(6, shadowOf(left.get(0).operation).getRequestCode());
	}

	/**
	 * Builds the intent the receiver reads: its action plus the ticker, title, text, icon and
	 * class extras.
	 */
	private static Intent broadcast(String className) {
		return new Intent(PushNotification.action).putExtra(PushNotification.KEY_TICKER, "Ticker")
				.putExtra(PushNotification.KEY_TITLE, "Title").putExtra(PushNotification.KEY_TEXT, "Text")
				.putExtra(PushNotification.KEY_ICON_NAME, "ic_launcher").putExtra(PushNotification.KEY_CLAZZ, className);
	}

	@Test
	public void receiverPostsTheBroadcastNotification() {
		// An unknown class name means nothing is posted. The same broadcast naming the game class
		// then posts.
		app.sendBroadcast(broadcast("com.nowhere.Missing"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(posted());
		app.sendBroadcast(broadcast(GAME));
		shadowOf(Looper.getMainLooper()).idle();
		assertPosted(posted());
	}
}
