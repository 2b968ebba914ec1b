/*
 * Draws itself from one flag: a rounded track, green when on and light grey when off, with a white
 * knob at the right or left end. A click runs performClick, which flips the flag, redraws, and
 * notifies the listener before the base click handling.
 */
package com.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap flips it and reports the new state; setCheck only moves it.
 */
public class SlipButton extends View {
	private boolean m_bChecked = false;
	private OnChangedListener m_listener = null;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF m_rect = new RectF();

	public interface OnChangedListener {
		void OnChanged(View v, boolean checkState);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, taps would not reach performClick.
		setClickable(true);
	}

	public void setCheck(boolean bChecked) {
		m_bChecked = bChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		m_listener = listener;
	}

	@Override
	public boolean performClick() {
		m_bChecked = !m_bChecked;
		invalidate();
		if (m_listener != null) {
			m_listener.OnChanged(this, m_bChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 30 dp, which is 104 by 60 px at density 2.0, unless the parent's measure
		// spec limits it.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		m_paint.setColor(m_bChecked ? Color.rgb(76, 175, 80) : Color.LTGRAY);
		m_rect.set(0, 0, w, h);
		canvas.drawRoundRect(m_rect, r, r, m_paint);
		m_paint.setColor(Color.WHITE);
		// A knob radius of r - 3 leaves a 3 px rim. The knob sits r from the left when off and r
		// from the right when on.
		canvas.drawCircle(m_bChecked ? w - r : r, r, r - 3, m_paint);
	}
}
