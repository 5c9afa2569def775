/*
 * Checks the text-input dialog Unity opens from its own thread. It covers completing with the
 * action key, cancelling with back or close(), ignoring a second open while visible, keyboard
 * height, and restoring immersive flags. The keyboard's state is static, so every test ends by
 * closing it.
 */
package com.solbelor.unityplugin.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solbelor.unityandroidsystem.UnityAndroidSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class AndroidKeyboardTest {
	private UnityAndroidSystem activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityAndroidSystem.class).setup().get();
	}

	@After
	public void closeKeyboard() {
		// Without this, a keyboard left visible would make the next test's open() a no-op.
		AndroidKeyboard.close();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText open(String text) throws InterruptedException {
		// Unity's thread opens it and polls before the UI thread has shown the dialog.
		Thread script = new Thread(() -> AndroidKeyboard.open(text));
		script.start();
		script.join();
		assertFalse(AndroidKeyboard.isDone());
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The text field is the first child of the dialog's content view.
		return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void typingThenTheActionKeyEndsInput() throws Exception {
		// Before any open, the keyboard reports done.
		assertTrue(AndroidKeyboard.isDone());
		EditText field = open("hello");
		assertTrue(AndroidKeyboard.isVisible());
		assertTrue(AndroidKeyboard.isInited());
		assertEquals("hello", field.getText().toString());
		assertFalse(AndroidKeyboard.isDone());

		field.setText("typed");
		assertEquals("typed", AndroidKeyboard.getText());
		// The action key as the view gets it from the keyboard: enter down, then up.
		field.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The down event alone doesn't finish input. Only the up event does, after the looper
		// idles.
		assertFalse(AndroidKeyboard.isDone());
		field.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertTrue(AndroidKeyboard.isDone());
		assertFalse(AndroidKeyboard.isCanceled());
		assertFalse(AndroidKeyboard.isVisible());
	}

	@Test
	public void backOrCloseCancels() throws Exception {
		EditText field = open("hello");
		// Back is seen before the keyboard gets it, and marks the input done and canceled without
		// waiting for the looper.
		field.getRootView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AndroidKeyboard.isDone());
		assertTrue(AndroidKeyboard.isCanceled());

		open("again");
		AndroidKeyboard.close();
		idle();
		assertTrue(AndroidKeyboard.isCanceled());
		assertFalse(AndroidKeyboard.isVisible());
		// close() also clears the inited flag.
		assertFalse(AndroidKeyboard.isInited());
	}

	@Test
	public void secondOpenWhileVisibleIsIgnored() throws Exception {
		open("first");
		Dialog dialog = ShadowDialog.getLatestDialog();
		open("second");
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// The text stays the first call's, since the second open changed nothing.
		assertEquals("first", AndroidKeyboard.getText());
	}

	@Test
	public void heightIsWhatTheKeyboardCovers() {
		// 0 while the visible frame covers the whole window.
		assertEquals(0, AndroidKeyboard.getHeight());
		// Robolectric's visible frame is the display's: a keyboard of 300 pixels takes them off it.
		Display display = ShadowDisplay.getDefaultDisplay();
		// Worked example: a display 300 pixels shorter than the decor view makes the covered
		// height 300.
		shadowOf(display).setHeight(activity.getWindow().getDecorView().getHeight() - 300);
		assertEquals(300, AndroidKeyboard.getHeight());
	}

	@Test
	public void immersiveFlagsComeBackWhenTheBarsShow() {
		// The listener is attached on the UI thread, hence idle() before simulating the bars
		// showing with a visibility of 0.
		AndroidKeyboard.keepImmerssive();
		idle();
		View decor = activity.getWindow().getDecorView();
		decor.dispatchSystemUiVisibilityChanged(0);
		int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		assertEquals(immersive, decor.getSystemUiVisibility());
	}
}
