package com.tech.custom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* The gesture pad as the lock screens use it: a pattern drawn through the 3x3 points is checked or taken as new. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawlTest {
	private List<String> m_listEvents = new ArrayList<String>();
	private ContentView m_contentView;

	@Before
	public void setUp() {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		m_contentView = new ContentView(parent.getContext(), "1475369", new Drawl.GestureCallBack() {
			@Override
			public void onGestureEvent(boolean matched) {
				m_listEvents.add("matched " + matched);
			}

			@Override
			public void onUnmatchedExceedBoundary() {
			}

			@Override
			public void onBlockSelected(int cId) {
			}

			@Override
			public void onInputPwd(int status) {
				m_listEvents.add("input " + status);
			}

			@Override
			public void onSavePwd(String pwd) {
				m_listEvents.add("save " + pwd);
			}
		});
		m_contentView.setFirstAnswer(255);
		m_contentView.setParentView(parent);
		parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 300, 300);
	}

	/* points are 100 px apart, numbered row by row */
	private void draw(String strPattern) {
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < strPattern.length(); i++) {
			int s32Index = strPattern.charAt(i) - '1';
			x = 50 + 100 * (s32Index % 3);
			y = 50 + 100 * (s32Index / 3);
			send(t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		send(t, MotionEvent.ACTION_UP, x, y);
	}

	private void send(long t, int s32Action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(t, t, s32Action, x, y, 0);
		m_contentView.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void verifyModeReportsMatchAndMismatch() {
		draw("1475369");
		draw("123");
		assertEquals(Arrays.asList("matched true", "matched false"), m_listEvents);
	}

	@Test
	public void defaultAnswerIsAlsoAccepted() {
		m_contentView.setAnswer("2589");
		m_contentView.setDefaultAnswer("1475369");
		draw("1475369");
		draw("2589");
		draw("147");
		assertEquals(Arrays.asList("matched true", "matched true", "matched false"), m_listEvents);
	}

	@Test
	public void newPatternDrawnTwiceIsSavedAndThenVerified() {
		m_contentView.setFirstAnswer(0);
		draw("2589");
		draw("2589");
		draw("2589");
		assertEquals(Arrays.asList("input 1", "save 2589", "matched true"), m_listEvents);
	}

	@Test
	public void differentSecondEntryIsRejectedAndStartsOver() {
		m_contentView.setFirstAnswer(0);
		draw("2589");
		draw("258");
		draw("123");
		draw("123");
		assertEquals(Arrays.asList("input 1", "input 2", "input 1", "save 123"), m_listEvents);
	}
}
