/*
 * Lets a downward drag pull the scrolling child down to ask for a refresh. onInterceptTouchEvent
 * takes a move only when the child is at its top and the drag passed the touch slop; onTouchEvent
 * then shifts the child by half the drag and, on release, either holds it at the threshold with
 * the spinner and calls onRefresh or springs it back. Touches are swallowed while refreshing,
 * until refreshFinish().
 */
package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container for the scrolling view declared inside it: pulling down while that view
 * is at its top and letting go past the threshold shows a spinner and asks the listener to refresh,
 * until refreshFinish().
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener m_refreshListener;
	private ProgressBar m_progressBar;
	private float m_fDownY;
	private float m_fOffset;
	private boolean m_bIsRefreshing;
	private int m_s32Threshold;
	private int m_s32TouchSlop;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, e.g. 120 px at density 2.0.
		m_s32Threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_progressBar = new ProgressBar(context);
		m_progressBar.setVisibility(INVISIBLE);
		addView(m_progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		m_refreshListener = listener;
	}

	/* result 0: the refresh succeeded */
	public void refreshFinish(int s32Result) {
		m_bIsRefreshing = false;
		setOffset(0);
	}

	private View getContentView() {
		// Index 1 because the constructor adds the spinner first and children declared in the
		// layout come after it.
		return getChildAt(1);
	}

	private void setOffset(float fOffset) {
		m_fOffset = fOffset;
		getContentView().setTranslationY(fOffset);
		m_progressBar.setVisibility(fOffset > 0 ? VISIBLE : INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down Y is taken here, as intercept sees the down event first; it is the base for
			// the drag in both methods.
			m_fDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// canScrollVertically(-1) false means the child is already at its top, so a pull there
			// cannot be a scroll.
			return !m_bIsRefreshing && ev.getY() - m_fDownY > m_s32TouchSlop
					&& !getContentView().canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (m_bIsRefreshing) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The offset is half the drag, e.g. a 200 px drag moves the child 100 px, so reaching
			// the threshold takes twice its length.
			setOffset(Math.max(0, (ev.getY() - m_fDownY) / 2));
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is handled like a release.
		case MotionEvent.ACTION_CANCEL:
			if (m_fOffset >= m_s32Threshold) {
				m_bIsRefreshing = true;
				// Holding at the threshold keeps the spinner visible while the listener refreshes.
				setOffset(m_s32Threshold);
				if (m_refreshListener != null) {
					m_refreshListener.onRefresh(this);
				}
			} else {
				setOffset(0);
			}
			break;
		}
		return true;
	}
}
