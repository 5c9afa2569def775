// Stand-in for the InMobi SDK's IMInterstitial: no ad is fetched. It loads when InMobi was
// initialized and its app id is not empty, and shows a blank dialog as the ad.
package com.inmobi.monetization;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.inmobi.commons.InMobi;

public class IMInterstitial {
	public enum State {
		INIT, LOADING, READY, ACTIVE, UNKNOWN
	}

	private final Activity activity;
	private final String appId;
	private State state = State.INIT;
	private IMInterstitialListener listener;

	public IMInterstitial(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		this.listener = listener;
	}

	public State getState() {
		return state;
	}

	private void setState(State state) {
		this.state = state;
		InMobi.log(InMobi.LOG_LEVEL.VERBOSE, "interstitial " + state);
	}

	/**
	 * The listener is called before this returns, while the InMobi SDK reports the load result
	 * later, after its network request.
	 */
	public void loadInterstitial() {
		setState(State.LOADING);
		if (InMobi.isInitialized() && !TextUtils.isEmpty(appId)) {
			setState(State.READY);
			InMobi.log(InMobi.LOG_LEVEL.DEBUG, "interstitial loaded for " + appId);
			listener.onInterstitialLoaded(this);
		} else {
			setState(State.INIT);
			InMobi.log(InMobi.LOG_LEVEL.DEBUG, "interstitial failed: " + IMErrorCode.INVALID_REQUEST);
			listener.onInterstitialFailed(this, IMErrorCode.INVALID_REQUEST);
		}
	}

	public void show() {
		if (state != State.READY) {
			return;
		}
		Dialog ad = new Dialog(activity);
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setState(State.INIT);
				listener.onDismissInterstitialScreen(IMInterstitial.this);
			}
		});
		ad.show();
		setState(State.ACTIVE);
		listener.onShowInterstitialScreen(this);
	}
}
