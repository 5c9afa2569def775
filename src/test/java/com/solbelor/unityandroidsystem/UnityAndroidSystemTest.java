/*
 * Checks the activity's forwarding of results and new intents to listeners, and the static device
 * queries. Those queries cover install checks on names and store queries, SDK level, IMEI,
 * advertising id, first e-mail account and network type. Each query is driven by setting the
 * matching shadow service, and tests pass only if the activity was set up first.
 */
package com.solbelor.unityandroidsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidSystemTest {
	/**
	 * Kept so a test can deliver a new intent through the activity's lifecycle.
	 */
	private ActivityController<UnityAndroidSystem> controller;
	private UnityAndroidSystem activity;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(UnityAndroidSystem.class).setup();
		activity = controller.get();
	}

	/**
	 * Registers the package with the shadow package manager, where isInstalled and the Play
	 * Services check look for it.
	 */
	private static void install(Context context, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@Test
	public void listenersGetResultsAndNewIntents() {
		// Slot 0 holds the request code, 1 the result code, 2 the result intent and 3 the new
		// intent.
		final Object[] got = new Object[4];
		activity.setActivityResultListener(new UnityAndroidSystem.IOnActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				got[0] = requestCode;
				got[1] = resultCode;
				got[2] = intent;
			}
		});
		activity.setNewIntentListener(new UnityAndroidSystem.IOnNewIntent() {
			@Override
			public void onNewIntent(Intent intent) {
				got[3] = intent;
			}
		});
		Intent request = new Intent("pick");
		Intent data = new Intent("picked");
		activity.startActivityForResult(request, 7);
		// The activity receives onActivityResult and must pass the same objects on to the
		// listener.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		Intent newIntent = new Intent("again");
		controller.newIntent(newIntent);

		assertEquals(7, got[0]);
		assertEquals(Activity.RESULT_OK, got[1]);
		assertSame(data, got[2]);
		assertSame(newIntent, got[3]);
	}

	@Test
	public void isInstalledTakesNamesAndStoreQueries() {
		install(activity, "com.a.b");
		assertTrue(UnityAndroidSystem.isInstalled("com.a.b"));
		// Worked example: "id=com.a.b&hl=en" drops the id= prefix and cuts at the first "&",
		// leaving "com.a.b". A bare name with a trailing "&x=1" is cut the same way.
		assertTrue(UnityAndroidSystem.isInstalled("id=com.a.b&hl=en"));
		assertTrue(UnityAndroidSystem.isInstalled("id=com.a.b"));
		assertTrue(UnityAndroidSystem.isInstalled("com.a.b&x=1"));
		assertFalse(UnityAndroidSystem.isInstalled("id=com.other&hl=en"));
		// null and the empty string return false instead of throwing.
		assertFalse(UnityAndroidSystem.isInstalled(null));
		assertFalse(UnityAndroidSystem.isInstalled(""));
	}

	@Test
	public void osVersionIsTheSdkLevel() {
		// Expects the SDK level the test runs under, so changing the configured SDK changes this
		// value.
		assertEquals(35, UnityAndroidSystem.osVersion());
	}

	@Test
	public void imeiIsTheDeviceIdOrEmpty() {
		// Empty, not null, when no device id is set.
		assertEquals("", UnityAndroidSystem.getImei());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", UnityAndroidSystem.getImei());
	}

	@Test
	public void advertisingIdNeedsPlayServices() {
		// Empty until Play Services is installed. After that, repeated calls return the same id.
		assertEquals("", UnityAndroidSystem.getAdvertisingID());
		install(activity, "com.google.android.gms");
		String id = UnityAndroidSystem.getAdvertisingID();
		assertNotEquals("", id);
		assertEquals(id, UnityAndroidSystem.getAdvertisingID());
	}

	@Test
	public void emailIsTheFirstAccountThatIsAnAddress() {
		// The first account, "Player <...>", isn't a bare address and is skipped. Of the two bare
		// ones, the earlier wins.
		assertEquals("", UnityAndroidSystem.getEmail());
		AccountManager accounts = AccountManager.get(activity);
		shadowOf(accounts).addAccount(new Account("Player <player@example.com>", "com.google"));
		shadowOf(accounts).addAccount(new Account("player@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("second@example.com", "com.google"));
		assertEquals("player@example.com", UnityAndroidSystem.getEmail());
	}

	@Test
	public void networkStateIsTypeAndSubtype() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Type and subtype names joined with an underscore give "MOBILE_LTE". With no active
		// network the result is the string "null".
		NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		// The names a device's NetworkInfo carries; Robolectric's leaves them out.
		ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
		ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
		shadowOf(cm).setActiveNetworkInfo(lte);
		assertEquals("MOBILE_LTE", UnityAndroidSystem.getNetworkState());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("null", UnityAndroidSystem.getNetworkState());
	}
}
