/*
 * Singleton that lets Unity open a hidden text field with the soft keyboard and then poll the
 * outcome. Unity calls static synchronized methods, which delegate to the single instance. open
 * and close post work to the UI thread, where a KBDialog is created, shown and dismissed. The
 * dialog reports edits and completion back through the KBInputListener callbacks, and Unity reads
 * the result through isDone, isCanceled and getText. The volatile fields carry that state between
 * the UI thread and the polling thread.
 */
package com.solbelor.unityplugin.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.text.Editable;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class AndroidKeyboard implements KBInputListener {
	static final String logTag = "AndroidKeyboard";

	// singleton
	private static final AndroidKeyboard instance = new AndroidKeyboard();

	// Written on the UI thread and read on Unity's thread.
	private volatile KBDialog inputDialog = null;
	private volatile String lastKnownInputText = "";
	/**
	 * Becomes true only when the dialog reports the action button; reset to false on each open.
	 */
	private volatile boolean wasActionButtonPressed = false;
	// Set by open() until the posted task has shown the dialog or ignored the call.
	private volatile boolean isOpenPending = false;

	// enter singleton mode
	private AndroidKeyboard() {
	}

	/**
	 * Each time the fullscreen flag is cleared, the listener reapplies immersive sticky fullscreen
	 * flags, for example after system bars reappear. A later call replaces the listener rather
	 * than adding a second one.
	 */
	public static synchronized void keepImmerssive() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {

				final View decorView = UnityPlayer.currentActivity.getWindow().getDecorView();

				decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@SuppressLint("NewApi")
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
						}
					}
				});
			}
		});
	}

	public static synchronized void open(String defaultText) {
		instance.doOpen(defaultText);
	}

	public static synchronized void close() {
		instance.doClose();
	}

	public static synchronized boolean isDone() {
		return instance.doIsDone();
	}

	public static synchronized boolean isCanceled() {
		return instance.doIsCanceled();
	}
	public static synchronized boolean isInited() {
		return instance.inputDialog != null;
	}

	public static synchronized boolean isVisible() {
		return instance.doIsVisible();
	}

	public static synchronized String getText() {
		return instance.doGetText();
	}

	/**
	 * Takes the decor view height minus the visible frame height. For example, 1920 minus a
	 * visible 1200 gives 720, which covers the keyboard plus anything else hiding the window.
	 */
	public static synchronized int getHeight() {
		View root = UnityPlayer.currentActivity.getWindow().getDecorView();
		Rect r = new Rect();
		root.getWindowVisibleDisplayFrame(r);

		return root.getHeight() - r.height();
	}

	private Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	private void doOpen(String defaultText) {
		// Visibility is checked here to return early, and checked again on the UI thread in case
		// another open showed a dialog before the posted task ran.
		if (doIsVisible()) {
			Log.e(logTag, "open() Already visible. Ignore.");
			return;
		}
		wasActionButtonPressed = false;
		// The default text is stored here so KBDialog.show can read it back through getText and
		// seed the field.
		lastKnownInputText = defaultText;
		// Set before posting, so isDone reports false at once instead of true in the gap before
		// the dialog shows.
		isOpenPending = true;

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (doIsVisible()) {
					Log.e(logTag, "open() Already visible. Ignore.");
					isOpenPending = false;
					return;
				}
				inputDialog = new KBDialog(getActivity(), AndroidKeyboard.this);
				inputDialog.show();
				isOpenPending = false;
			}
		});
	}

	private void doClose() {
		// Dismissing a dialog that has not completed reports onTextCompleted(false), so close
		// counts as a cancel unless the action button was already pressed.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (inputDialog == null) {
					Log.e(logTag, "close() Already closed. Ignore.");
					return;
				}
				inputDialog.dismiss();
				inputDialog = null;
			}
		});
	}

	private boolean doIsVisible() {
		return (inputDialog != null && inputDialog.isShowing());
	}

	/**
	 * True when no dialog is showing or about to show, or the action button was pressed. That
	 * includes before the first open.
	 */
	public boolean doIsDone() {
		// For example, while a dialog is showing it is done only once the action button has been
		// pressed; after a back-key dismissal it is done with no action press.
		return (!(doIsVisible() || isOpenPending) || wasActionButtonPressed);
	}

	public boolean doIsCanceled() {
		// Canceled means ended without the action button, as with the back key or close.
		return (doIsDone() && !wasActionButtonPressed);
	}

	public String doGetText() {
		return lastKnownInputText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the latest text so getText can return it from Unity's thread.
		lastKnownInputText = s.toString();
		Log.d(logTag, "[onTextChanged]" + s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextCompleted(boolean wasActionButtonPressed) {
		Log.d(logTag, "onTextCompleted(" + wasActionButtonPressed + ")");
		// Receives false from a plain dismiss and the real outcome from the dialog's own
		// completion, which sets its flag first so the dismiss inside it does not report a cancel.
		this.wasActionButtonPressed = wasActionButtonPressed;
	}
}
