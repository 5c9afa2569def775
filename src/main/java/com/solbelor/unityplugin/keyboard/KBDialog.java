/*
 * Dialog that holds a 1x1 transparent text field pinned to the bottom of the screen, so the soft
 * keyboard opens without any visible widget. Text edits reach the listener as TextWatcher events.
 * The back key ends input as canceled and the IME send action ends it as confirmed; both go
 * through onTextCompleted, which dismisses the dialog. A dismiss from any other path reports a
 * cancel unless completion was already reported.
 */
package com.solbelor.unityplugin.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class KBDialog extends Dialog {
	private final KBInputListener listener;
	private final KBView v;
	private boolean textCompleted = false;

	// this constructor is supplied with listener
	public KBDialog(Context context, KBInputListener listener) {
		super(context);
		super.getWindow().setGravity(Gravity.BOTTOM);
		// requestFeature has to come before setContentView below, or Android rejects it once
		// content is added.
		super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Asks for the soft keyboard to be visible as soon as the window gains focus.
		super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this.listener = listener;
		v = new KBView(context);

		v.addTextChangedListener(this.listener);
		this.setContentView(v);
		v.setFocusableInTouchMode(true);
		// A 1x1 field that is not drawn and fully transparent stays focusable, so it still
		// receives keyboard input.
		v.setHeight(1);
		v.setWidth(1);
		v.setWillNotDraw(true);
		v.setCursorVisible(false);
		v.setAlpha(0);
		super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public void show() {
		super.show();
		// The text is set after super.show and comes from AndroidKeyboard's stored default.
		// setText fires onTextChanged, so the listener records the same text again.
		v.setText(AndroidKeyboard.getText());
		v.requestFocus();
	}

	@Override
	public void dismiss() {
		Log.d(AndroidKeyboard.logTag, "dismiss");
		// Reports a cancel only when no completion was reported yet, so back key, close and
		// outside dismissals all read as canceled.
		if (!this.textCompleted) {
			this.listener.onTextCompleted(false);
		}
		super.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(AndroidKeyboard.logTag, "onstop");
		// Detaches the watcher so text changes after the dialog stops no longer reach the
		// listener.
		v.removeTextChangedListener(this.listener);
	}

	// ------------------------------------------------------------------
	private void onTextCompleted(boolean wasActionButtonPressed) {
		// The flag is set before dismiss so dismiss does not report a cancel; the listener then
		// gets the real outcome after the dialog is gone.
		this.textCompleted = true;
		this.dismiss();
		listener.onTextCompleted(wasActionButtonPressed);
	}

	// ------------------------------------------------------------------
	// inner class
	// ------------------------------------------------------------------

	private class KBView extends EditText implements OnEditorActionListener {
		public KBView(Context context) {
			super(context);
			this.setOnEditorActionListener(this);
		}

		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
			outAttrs.actionLabel = null;
			// Plain text with autocorrect, a Send action key, and no extract or fullscreen editor,
			// so the keyboard stays a panel over the game.
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			outAttrs.imeOptions = EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
			return new BaseInputConnection(this, false);
		}

		@Override
		public boolean onCheckIsTextEditor() {
			return true;
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			boolean result;
			// The back key is caught before the IME handles it and ends input as canceled;
			// returning true consumes the key.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				KBDialog.this.onTextCompleted(false);
				result = true;
			} else {
				result = super.onKeyPreIme(keyCode, event);
			}
			return result;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the key-up event completes input, so one press completes once; every editor
			// action is consumed by returning true.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				KBDialog.this.onTextCompleted(true);
			}
			return true;
		}
	}
}
