/*
 * Each tracking call logs its report as one line under the tag AppsFlyer, and the tests read the
 * last such line. The settings calls only show up in reports sent after them.
 */
package com.solbelor.unityappsflyerplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.solbelor.unityandroidsystem.UnityAndroidSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAppsFlyerPluginTest {
	private UnityAndroidSystem activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityAndroidSystem.class).setup().get();
	}

	/**
	 * Throws if nothing has been logged under the tag yet.
	 */
	private static String lastReport() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppsFlyer");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void settingsReachTheLaunchReport() {
		UnityAppsFlyerPlugin.setAppsFlyerKey("devkey");
		UnityAppsFlyerPlugin.setCurrencyCode("EUR");
		UnityAppsFlyerPlugin.setUseHTTPFalback(true);
		UnityAppsFlyerPlugin.setDeviceTrackingDisabled(false);
		UnityAppsFlyerPlugin.sendTracking();
		String report = lastReport();
		// The launch report starts with the event, a null value and the activity class as context.
		// The key, currency, fallback flag and uid follow.
		assertTrue(report, report.startsWith("event=launch value=null context=" + UnityAndroidSystem.class.getName()));
		assertTrue(report, report.contains(" key=devkey currency=EUR httpFallback=true uid="
				+ UnityAppsFlyerPlugin.getAppsFlyerUID() + " "));

		UnityAppsFlyerPlugin.setDeviceTrackingDisabled(true);
		UnityAppsFlyerPlugin.sendTracking();
		// With device tracking disabled, the uid field is left empty.
		assertTrue(lastReport(), lastReport().contains(" uid= "));
	}

	@Test
	public void inAppEventIsReported() {
		UnityAppsFlyerPlugin.sendTrackingWithEvent("purchase", "1.99");
		assertTrue(lastReport(), lastReport().startsWith("event=purchase value=1.99 context="));
	}

	@Test
	public void appUserIdRoundTrips() {
		UnityAppsFlyerPlugin.setAppUserId("player-7");
		assertEquals("player-7", UnityAppsFlyerPlugin.getAppUserId());
	}

	@Test
	public void appsFlyerUidIsKeptForTheInstall() {
		// The uid is non-empty and stays the same across calls.
		String uid = UnityAppsFlyerPlugin.getAppsFlyerUID();
		assertNotEquals("", uid);
		assertEquals(uid, UnityAppsFlyerPlugin.getAppsFlyerUID());
	}

	@Test
	public void userEmailIsTheFirstWholeAddress() {
		// The email is read when setUserEmail runs, not when tracking is sent. So it has to be
		// called again after the accounts are added. With no accounts, the field is empty.
		UnityAppsFlyerPlugin.setUserEmail();
		UnityAppsFlyerPlugin.sendTracking();
		assertTrue(lastReport(), lastReport().endsWith(" email="));

		AccountManager accounts = AccountManager.get(activity);
		shadowOf(accounts).addAccount(new Account("Player <player@example.com>", "com.google"));
		shadowOf(accounts).addAccount(new Account("player@example.com", "com.google"));
		UnityAppsFlyerPlugin.setUserEmail();
		UnityAppsFlyerPlugin.sendTracking();
		assertTrue(lastReport(), lastReport().endsWith(" email=player@example.com"));
	}
}
