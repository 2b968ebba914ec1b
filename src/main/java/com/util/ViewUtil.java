package com.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Finds a view, sets its click listener and returns it.
 */
public class ViewUtil {

	private static final View.OnTouchListener m_pressListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Dims the view while it is pressed; the click itself is left to the click listener.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.5f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1.0f);
			}
			return false;
		}
	};

	public static View setViewListener(Activity activity, int s32Id, View.OnClickListener listener) {
		View view = activity.findViewById(s32Id);
		view.setOnClickListener(listener);
		return view;
	}

	public static View setViewListener(View parent, int s32Id, View.OnClickListener listener) {
		View view = parent.findViewById(s32Id);
		view.setOnClickListener(listener);
		return view;
	}

	/**
	 * As setViewListener, and the view dims while pressed.
	 */
	public static View setViewListenerEx(Activity activity, int s32Id, View.OnClickListener listener) {
		View view = setViewListener(activity, s32Id, listener);
		view.setOnTouchListener(m_pressListener);
		return view;
	}

	/**
	 * Shows the popup at the right edge of the screen, just below the anchor.
	 */
	public static void showRightTopMenu(Activity activity, PopupWindow popup, View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT | Gravity.TOP, 0, location[1] + anchor.getHeight());
	}
}
