/*
 * Wraps the InMobi SDK so Unity can show one interstitial ad through static calls. init stores the
 * app id and initializes the SDK against Unity's current activity. loadInterstitial then builds
 * and loads the shared interstitial on the UI thread, showInterstitial displays it, and
 * getInterstitialState reports its state as a string. The two setters register callbacks that run
 * when the ad screen is shown or dismissed. init must run before loadInterstitial, because each
 * new interstitial is built from the stored app id.
 */
package com.solbelor.unityandroidinmobi;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class InmobiPlugin {

	public static void init(String appID) {
		_appID = appID;
		InMobi.initialize(UnityPlayer.currentActivity, appID);
	}

	/**
	 * 0 maps to NONE and 1 to DEBUG; any other value, including 2 or -1, maps to VERBOSE.
	 */
	public static void setLogLevel(int logLevel) {
		if (logLevel == 0) {
			InMobi.setLogLevel(InMobi.LOG_LEVEL.NONE);
		} else if (logLevel == 1) {
			InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
		} else {
			InMobi.setLogLevel(InMobi.LOG_LEVEL.VERBOSE);
		}
	}

	static IMInterstitial getInterstitial() {
		return _interstitial;
	}

	public static void setOnShowInterstitialScreen(Runnable lis) {
		_onShowInterstitialScreen = lis;
	}

	public static void setOnDismissInterstitialScreen(Runnable lis) {
		_onDismissInterstitialScreen = lis;
	}

	/**
	 * Load InterstitialScreen If Next Interstitial was not ready, Load
	 * Interstitial Screen
	 */
	public static void loadInterstitial() {
		// The check and construction are posted to the UI thread, so this method returns before
		// the ad object exists or starts loading.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An existing interstitial in INIT or READY is kept. With no interstitial yet, or
				// one in any other state, a fresh one gets its own listener, so a shown or failed
				// ad is replaced on the next call.
				if (getInterstitial() != null
						&& (getInterstitial().getState() == IMInterstitial.State.INIT || getInterstitial()
								.getState() == IMInterstitial.State.READY)) {
				} else {
					_interstitial = new IMInterstitial(
							UnityPlayer.currentActivity, _appID);
					_interstitial.setIMInterstitialListener(new IMInterstitialListener() {

						@Override
						public void onShowInterstitialScreen(
								IMInterstitial interstitial) {
							// The callback field is read when the event fires, so a setter called
							// after loading still takes effect; null means no notification.
							if (_onShowInterstitialScreen != null) {
								_onShowInterstitialScreen.run();
							}
						}

						@Override
						public void onLeaveApplication(IMInterstitial interstitial) {
						}

						@Override
						public void onInterstitialLoaded(IMInterstitial interstitial) {
						}

						@Override
						public void onInterstitialInteraction(
								IMInterstitial interstitial, Map<String, String> params) {

						}

						@Override
						public void onInterstitialFailed(IMInterstitial interstitial,
								IMErrorCode errorCode) {
						}

						@Override
						public void onDismissInterstitialScreen(
								IMInterstitial interstitial) {
							if (_onDismissInterstitialScreen != null) {
								_onDismissInterstitialScreen.run();
							}
						}
					});
				}
				// Only an INIT object is told to load, so calling this again while the ad is READY
				// does not reload it.
				if (getInterstitial().getState() == IMInterstitial.State.INIT) {
					getInterstitial().loadInterstitial();
				}
			}
		});

	}

	public static void showInterstitial() {
		// Until the first posted load task has run, _interstitial is null and this call does
		// nothing.
		if (_interstitial != null) {
			getInterstitial().show();
		}
	}

	public static String getInterstitialState() {
		// With nothing created yet, the UNKNOWN state's string is returned instead of a live
		// state.
		return _interstitial == null ? IMInterstitial.State.UNKNOWN.toString()
				: getInterstitial().getState().toString();
	}

	static Runnable _onShowInterstitialScreen;
	static Runnable _onDismissInterstitialScreen;

	/**
	 * Set by init and read each time loadInterstitial builds a new interstitial.
	 */
	static String _appID;

	static IMInterstitial _interstitial = null;
}
