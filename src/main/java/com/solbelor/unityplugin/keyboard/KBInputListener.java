/*
 * TextWatcher that is also told whether input ended through the action button.
 */
package com.solbelor.unityplugin.keyboard;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher {
	void onTextCompleted(boolean wasActionButtonPressed);
}
