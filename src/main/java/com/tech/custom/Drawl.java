/*
 * Draws a 3x3 gesture pad and turns each stroke into a string of point numbers 1..9 in touch
 * order. The parent layout places the points through setPoint. onTouchEvent gathers the touched
 * points, and on lift the string goes to checkPattern, which by m_s32FirstAnswer either checks it
 * against the answer and default answer or runs the two-entry capture of a new pattern. Results
 * reach the owner only through GestureCallBack.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock surface: draws the nine points and the line through the touched ones, and checks the
 * drawn pattern (point numbers 1..9 in order) against the answer or takes it as a new pattern.
 */
public class Drawl extends View {

	public interface GestureCallBack {
		void onGestureEvent(boolean matched);

		void onUnmatchedExceedBoundary();

		/**
		 * cId is 1-based, like the digits of the pattern.
		 */
		void onBlockSelected(int cId);

		/* 1: first entry of a new pattern taken; 2: the second entry differs */
		void onInputPwd(int status);

		void onSavePwd(String pwd);
	}

	private GestureCallBack m_callBack;
	private String m_strAnswer;
	private String m_strDefaultAnswer;
	/* 255: verify; 0: wait for the first entry of a new pattern; 1: wait for its repeat */
	private int m_s32FirstAnswer = 255;
	/**
	 * The first entry of a new pattern, kept until its repeat is drawn.
	 */
	private String m_strFirstInput;

	private float[] m_pointX = new float[9];
	private float[] m_pointY = new float[9];
	private float m_fRadius;
	private List<Integer> m_listSelected = new ArrayList<Integer>();
	private float m_fTouchX, m_fTouchY;
	private boolean m_bIsDrawing;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Drawl(Context context, String strAnswer, GestureCallBack callBack) {
		super(context);
		m_strAnswer = strAnswer;
		m_callBack = callBack;
	}

	public void setAnswer(String strAnswer) {
		m_strAnswer = strAnswer;
	}

	public void setDefaultAnswer(String strAnswer) {
		m_strDefaultAnswer = strAnswer;
	}

	public void setFirstAnswer(int s32FirstAnswer) {
		m_s32FirstAnswer = s32FirstAnswer;
	}

	/* index 0..8, row by row */
	public void setPoint(int s32Index, float x, float y, float fRadius) {
		m_pointX[s32Index] = x;
		m_pointY[s32Index] = y;
		// All points share one radius, so the last call's value is the one drawn and hit-tested.
		m_fRadius = fRadius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		m_paint.setStrokeWidth(m_fRadius / 5);
		for (int i = 0; i < 9; i++) {
			boolean bSelected = m_listSelected.contains(i);
			m_paint.setColor(bSelected ? Color.rgb(0x16, 0xa8, 0xff) : Color.GRAY);
			m_paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(m_pointX[i], m_pointY[i], m_fRadius, m_paint);
			if (bSelected) {
				m_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(m_pointX[i], m_pointY[i], m_fRadius / 3, m_paint);
			}
		}
		m_paint.setColor(Color.rgb(0x16, 0xa8, 0xff));
		for (int i = 1; i < m_listSelected.size(); i++) {
			int from = m_listSelected.get(i - 1), to = m_listSelected.get(i);
			canvas.drawLine(m_pointX[from], m_pointY[from], m_pointX[to], m_pointY[to], m_paint);
		}
		// The rubber-band line to the finger shows only while the finger is down.
		if (m_bIsDrawing && !m_listSelected.isEmpty()) {
			int last = m_listSelected.get(m_listSelected.size() - 1);
			canvas.drawLine(m_pointX[last], m_pointY[last], m_fTouchX, m_fTouchY, m_paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_fTouchX = event.getX();
		m_fTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new stroke starts from an empty selection.
			m_listSelected.clear();
			m_bIsDrawing = true;
			selectPoint();
			break;
		case MotionEvent.ACTION_MOVE:
			selectPoint();
			break;
		case MotionEvent.ACTION_UP:
			m_bIsDrawing = false;
			// A lift that touched no point starts no check.
			if (!m_listSelected.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (int i : m_listSelected) {
					// i + 1 turns indexes 0..8 into digits 1..9: the top row left to right then
					// the centre gives "1235".
					sb.append(i + 1);
				}
				// Cleared before the check so the invalidate below redraws an empty pad whatever
				// the result.
				m_listSelected.clear();
				checkPattern(sb.toString());
			}
			break;
		}
		invalidate();
		return true;
	}

	private void selectPoint() {
		for (int i = 0; i < 9; i++) {
			float dx = m_fTouchX - m_pointX[i], dy = m_fTouchY - m_pointY[i];
			// Squared distances avoid a square root. A point already in the stroke is skipped, so
			// each digit appears at most once, and a fast move between points picks none between
			// them.
			if (dx * dx + dy * dy <= m_fRadius * m_fRadius && !m_listSelected.contains(i)) {
				m_listSelected.add(i);
				m_callBack.onBlockSelected(i + 1);
			}
		}
	}

	/**
	 * State 0 stores the entry, moves to 1 and calls onInputPwd(1). State 1 with an equal entry
	 * makes it the answer, returns to 255 and calls onSavePwd; an unequal one goes back to 0 and
	 * calls onInputPwd(2), so both entries start over.
	 */
	private void checkPattern(String strPwd) {
		if (m_s32FirstAnswer == 0) {
			m_strFirstInput = strPwd;
			m_s32FirstAnswer = 1;
			m_callBack.onInputPwd(1);
		} else if (m_s32FirstAnswer == 1) {
			if (strPwd.equals(m_strFirstInput)) {
				m_strAnswer = strPwd;
				m_s32FirstAnswer = 255;
				m_callBack.onSavePwd(strPwd);
			} else {
				m_s32FirstAnswer = 0;
				m_callBack.onInputPwd(2);
			}
		} else {
			// A null default answer never matches, since equals(null) is false.
			m_callBack.onGestureEvent(strPwd.equals(m_strAnswer) || strPwd.equals(m_strDefaultAnswer));
		}
	}
}
