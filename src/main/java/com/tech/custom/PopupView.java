/*
 * Keeps one inflated layout inside a FrameLayout that starts GONE. show() makes it visible and
 * slides it up, dismiss() hides it at once, and each tells the onStatusListener when one is set.
 */
package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Popup panel inside the screen's layout: hidden until show(), slides up into view, and tells its
 * listener when it is shown or dismissed.
 */
public class PopupView extends FrameLayout {

	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	private View m_view;
	private onStatusListener m_statusListener;

	public PopupView(Context context, int s32LayoutRes) {
		this(context, null, s32LayoutRes);
	}

	protected PopupView(Context context, AttributeSet attrs, int s32LayoutRes) {
		super(context, attrs);
		setVisibility(GONE);
		// Inflating against this gives the root its layout params, and attachToRoot false lets the
		// view be held in m_view before addView.
		m_view = LayoutInflater.from(context).inflate(s32LayoutRes, this, false);
		addView(m_view);
	}

	public View getView() {
		return m_view;
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE;
	}

	public void show() {
		setVisibility(VISIBLE);
		// Y goes from one full own height to 0, so the panel rises from below into place over 200
		// ms.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(200);
		startAnimation(animation);
		if (m_statusListener != null) {
			m_statusListener.onShow();
		}
	}

	public void dismiss() {
		// No animation here, and the listener is told even if the panel was already hidden.
		setVisibility(GONE);
		if (m_statusListener != null) {
			m_statusListener.onDismiss();
		}
	}

	public void setOnStatusListener(onStatusListener listener) {
		m_statusListener = listener;
	}
}
