package com.tech.custom;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Gesture lock pad: lays the nine points out in a 3x3 grid over its parent view and holds the Drawl
 * on which the pattern is drawn.
 */
public class ContentView extends ViewGroup {
	private Drawl m_drawl;

	public ContentView(Context context, String strPwd, Drawl.GestureCallBack callBack) {
		super(context);
		m_drawl = new Drawl(context, strPwd, callBack);
		addView(m_drawl);
	}

	public void setAnswer(String strAnswer) {
		m_drawl.setAnswer(strAnswer);
	}

	public void setDefaultAnswer(String strAnswer) {
		m_drawl.setDefaultAnswer(strAnswer);
	}

	/* 255: verify the drawn pattern; 0: take a new pattern, drawn twice */
	public void setFirstAnswer(int s32FirstAnswer) {
		m_drawl.setFirstAnswer(s32FirstAnswer);
	}

	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		m_drawl.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		float fCell = Math.min(w, h) / 3f;
		float fLeft = (w - fCell * 3) / 2, fTop = (h - fCell * 3) / 2;
		for (int i = 0; i < 9; i++) {
			m_drawl.setPoint(i, fLeft + fCell * (i % 3 + 0.5f), fTop + fCell * (i / 3 + 0.5f), fCell * 0.3f);
		}
		m_drawl.layout(0, 0, w, h);
	}
}
