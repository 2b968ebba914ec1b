/*
 * Builds a horizontal row in code from a previous button, a centre text and a next button. setText
 * or setChannel loads the entries and resets to the first one, and each click moves one step with
 * wrap-around. One of the two must run before any click, since onClick uses the entry array and
 * its length.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picks one of a few entries with "<" and ">"; getNum() is the 0-based index of the entry shown.
 */
public class HorizontalNumPicker extends LinearLayout implements View.OnClickListener {
	private Button		m_btnPrev;
	private Button		m_btnNext;
	private TextView	m_tvText;
	private String[]	m_arrayText;
	private int			m_s32Num	= 0;

	public HorizontalNumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		m_btnPrev = new Button(context);
		m_btnPrev.setText("<");
		m_btnPrev.setOnClickListener(this);
		m_tvText = new TextView(context);
		m_tvText.setGravity(Gravity.CENTER);
		m_btnNext = new Button(context);
		m_btnNext.setText(">");
		m_btnNext.setOnClickListener(this);
		addView(m_btnPrev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1 lets the text fill all the space left between the two buttons.
		addView(m_tvText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(m_btnNext, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Labels channels from 1, so a count of 4 shows "1" to "4" while getNum stays 0-based.
	 */
	public void setChannel(int s32Count) {
		String[] arrayText = new String[s32Count];
		for (int i = 0; i < s32Count; i++) {
			arrayText[i] = String.valueOf(i + 1);
		}
		setText(arrayText);
	}

	public void setText(String[] arrayText) {
		m_arrayText = arrayText;
		// Loading new entries always returns to the first, so an old index cannot point past a
		// shorter array.
		m_s32Num = 0;
		m_tvText.setText(m_arrayText[m_s32Num]);
	}

	public int getNum() {
		return m_s32Num;
	}

	@Override
	public void onClick(View v) {
		// Going back adds length - 1 instead of subtracting 1, which keeps the modulo from going
		// negative: with 4 entries, index 0 goes to (0 + 3) % 4 = 3.
		int s32Step = v == m_btnNext ? 1 : m_arrayText.length - 1;
		m_s32Num = (m_s32Num + s32Step) % m_arrayText.length;
		m_tvText.setText(m_arrayText[m_s32Num]);
	}
}
