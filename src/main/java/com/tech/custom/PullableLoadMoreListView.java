package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its listener for more rows: once when the listener is set (the first page) and
 * then each time the user scrolls to its end, until finishAllLoading(). A spinner footer shows while
 * loading.
 */
public class PullableLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad(PullableLoadMoreListView pullableListView);
	}

	private static final int STATE_INIT = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_NO_MORE = 2;

	private OnLoadListener m_loadListener;
	private int m_s32State = STATE_INIT;
	private ProgressBar m_progressBar;

	public PullableLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout footer = new FrameLayout(context);
		m_progressBar = new ProgressBar(context);
		m_progressBar.setVisibility(GONE);
		footer.addView(m_progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		m_loadListener = listener;
		post(new Runnable() {
			@Override
			public void run() {
				load();
			}
		});
	}

	/* 1: loading, footer spinner shown; 0: idle; 2: nothing more to load */
	public void changeState(int s32State) {
		m_s32State = s32State;
		m_progressBar.setVisibility(s32State == STATE_LOADING ? VISIBLE : GONE);
	}

	public void finishLoading() {
		changeState(STATE_INIT);
	}

	public void finishAllLoading() {
		changeState(STATE_NO_MORE);
	}

	private void load() {
		if (m_loadListener != null) {
			changeState(STATE_LOADING);
			m_loadListener.onLoad(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && m_s32State == STATE_INIT
				&& getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
