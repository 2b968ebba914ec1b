package com.android;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.util.ViewUtil;

/**
 * Finds a button, sets its click listener and returns it.
 */
public class ButtonUtil {

	public static Button setButtonListener(Activity activity, int s32Id, View.OnClickListener listener) {
		return (Button) ViewUtil.setViewListener(activity, s32Id, listener);
	}

	/**
	 * As setButtonListener, and the button dims while pressed.
	 */
	public static Button setButtonListenerEx(Activity activity, int s32Id, View.OnClickListener listener) {
		return (Button) ViewUtil.setViewListenerEx(activity, s32Id, listener);
	}
}
