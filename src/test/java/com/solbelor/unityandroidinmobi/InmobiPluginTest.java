/*
 * Checks the InMobi interstitial's state machine, from UNKNOWN after init through READY after
 * loading and ACTIVE while shown, back to INIT after dismissal. It also checks the show and
 * dismiss Runnables, reuse of a ready ad, failure with an empty app id, and how the log level
 * filters lines under the tag InMobi.
 */
package com.solbelor.unityandroidinmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.solbelor.unityandroidsystem.UnityAndroidSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InmobiPluginTest {
	/**
	 * Records the Runnables' calls in order, so one list shows both that they ran and their order.
	 */
	private final List<String> screens = new ArrayList<String>();

	@Before
	public void startGame() {
		Robolectric.buildActivity(UnityAndroidSystem.class).setup();
		// The plug-in's state is static, as in the game's process; each test starts a new game.
		InmobiPlugin._interstitial = null;
		InmobiPlugin.setOnShowInterstitialScreen(new Runnable() {
			@Override
			public void run() {
				screens.add("shown");
			}
		});
		InmobiPlugin.setOnDismissInterstitialScreen(new Runnable() {
			@Override
			public void run() {
				screens.add("dismissed");
			}
		});
	}

	/**
	 * Loading completes on the main looper, so the state is only READY after idle().
	 */
	private static void load() {
		InmobiPlugin.loadInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void interstitialLoadsShowsAndDismisses() {
		InmobiPlugin.init("app-id");
		assertEquals("UNKNOWN", InmobiPlugin.getInterstitialState());
		load();
		assertEquals("READY", InmobiPlugin.getInterstitialState());

		InmobiPlugin.showInterstitial();
		assertEquals("ACTIVE", InmobiPlugin.getInterstitialState());
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("INIT", InmobiPlugin.getInterstitialState());
		assertEquals("[shown, dismissed]", screens.toString());

		load();
		assertEquals("READY", InmobiPlugin.getInterstitialState());
	}

	@Test
	public void readyInterstitialIsReusedAndNoneIsShownBeforeLoading() {
		InmobiPlugin.showInterstitial();
		// With nothing loaded, showInterstitial opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		InmobiPlugin.init("app-id");
		load();
		Object first = InmobiPlugin.getInterstitial();
		load();
		// Loading again while an ad is ready keeps the same interstitial object instead of
		// creating a new one.
		assertSame(first, InmobiPlugin.getInterstitial());
	}

	@Test
	public void emptyAppIdFailsBackToInit() {
		// An empty app id makes the load fail and drop back to INIT, and a later show opens
		// nothing.
		InmobiPlugin.init("");
		load();
		assertEquals("INIT", InmobiPlugin.getInterstitialState());
		InmobiPlugin.showInterstitial();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void logLevelReachesInMobi() {
		// Level 0 logs nothing, level 1 one line, and level 7 three lines in the order LOADING,
		// READY, then the loaded message.
		InmobiPlugin.setLogLevel(0);
		InmobiPlugin.init("app-id");
		load();
		assertEquals(0, ShadowLog.getLogsForTag("InMobi").size());

		// Cleared so the next load builds and logs a new interstitial instead of reusing the ready
		// one.
		InmobiPlugin._interstitial = null;
		InmobiPlugin.setLogLevel(1);
		load();
		assertEquals(1, ShadowLog.getLogsForTag("InMobi").size());

		InmobiPlugin._interstitial = null;
		ShadowLog.clear();
		InmobiPlugin.setLogLevel(7);
		load();
		assertEquals("[interstitial LOADING, interstitial READY, interstitial loaded for app-id]",
				messages(ShadowLog.getLogsForTag("InMobi")));
	}

	/**
	 * Joins the message texts in List.toString form, such as "[a, b]", for a single comparison.
	 */
	private static String messages(List<ShadowLog.LogItem> logs) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : logs) {
			messages.add(item.msg);
		}
		return messages.toString();
	}
}
