/*
 * Tests the gesture lock by sending patterns as touch events to the pattern pad. It covers
 * changing the pattern from MaGestureLockManageActivity, turning the lock on through a check
 * screen, and unlocking the Manage grid in SettingMenuWithGestureLockActivity. Screens started for
 * a result are built from the recorded request, and their result is passed back with
 * receiveResult. setUp resets the stored pattern and the switch, which MaApplication keeps in
 * statics.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.miledor.SettingAboutVersionActivity;
import com.miledor.SettingCenterActivity;
import com.miledor.SettingMenuWithGestureLockActivity;
import com.miledor.SettingOthersActivity;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* Job: the gesture lock, set and changed on the Help tab, guarding the Manage tab's grid. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest extends Jobs.WithStandIn {
	private Context m_context;

	@Before
	public void setUp() {
		m_context = RuntimeEnvironment.getApplication();
		// MaApplication's statics outlive a test: start from the default pattern, lock off
		MaApplication.saveEnableGesturePwd(m_context, "1475369");
		MaApplication.saveEnableGestureLock(m_context, false);
	}

	/* Draws the pattern through the pad's points, numbered 1..9 row by row over its 3x3 grid. */
	static void draw(Activity activity, String strPattern) {
		// Runs pending main-looper work first, so the pad has its laid-out size before cell
		// positions are computed from it.
		shadowOf(Looper.getMainLooper()).idle();
		View pad = ((ViewGroup) activity.findViewById(R.id.body_layout)).getChildAt(0);
		// Cells are squares a third of the shorter side, centred in the pad: for a 300x450 pad a
		// cell is 100, fLeft is 0 and fTop is 75.
		float fCell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		float fLeft = (pad.getWidth() - 3 * fCell) / 2, fTop = (pad.getHeight() - 3 * fCell) / 2;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < strPattern.length(); i++) {
			// Digit to zero-based index: '5' gives 4, so column 4%3=1 and row 4/3=1, the centre
			// cell at (150, 225) in the pad above.
			int s32Index = strPattern.charAt(i) - '1';
			x = fLeft + fCell * (s32Index % 3 + 0.5f);
			y = fTop + fCell * (s32Index / 3 + 0.5f);
			// The first point presses and the rest drag, all with the same down time t.
			touch(pad, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		// Lifts at the last point drawn, which ends the gesture.
		touch(pad, t, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(View pad, long t, int s32Action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(t, t, s32Action, x, y, 0);
		pad.dispatchTouchEvent(event);
		// Returns the event to the pool once it has been dispatched.
		event.recycle();
	}

	private static String tips(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString();
	}

	private static Intent request(Activity activity) {
		// The pad screens are started for a result, so the request is read from the for-result
		// record.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static String lastStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void patternChangedAndLockEnabledThenOpensTheManageGrid() throws Exception {
		MaGestureLockManageActivity manage = Robolectric.buildActivity(MaGestureLockManageActivity.class).setup().get();
		manage.findViewById(R.id.layout_change_pwd).performClick();
		Activity test = Jobs.open(request(manage));
		// The current pattern must be drawn before the pad asks for a new one.
		draw(test, "1475369");
		assertEquals(m_context.getString(R.string.setting_title_gesture_first), tips(test));
		draw(test, "2589");
		assertEquals(m_context.getString(R.string.setting_title_gesture_second), tips(test));
		// A second drawing that differs from the first shows the mismatch error; the next two
		// draws of 2589 then set the new pattern.
		draw(test, "258");
		assertEquals(m_context.getString(R.string.setting_title_gesture_setpwd_err), tips(test));
		draw(test, "2589");
		draw(test, "2589");
		// Advances looper time by a second so the screen's finish after a successful change can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(test.isFinishing());
		SharedPreferences prefs = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		// The new pattern is stored in the app's preferences.
		assertEquals("2589", prefs.getString("GESTRUELOCK_PWD", ""));

		manage.findViewById(R.id.sbtn_gestruelock).performClick();
		Intent request = request(manage);
		test = Jobs.open(request);
		draw(test, "2589");
		// Passes the check screen's result back by hand; this is what must turn the switch on in
		// preferences.
		shadowOf(manage).receiveResult(request, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
		assertTrue(prefs.getBoolean("MA_GESTURELOCK_SWITCH", false));

		Activity menu = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().get();
		View grid = menu.findViewById(R.id.layout_gridview_menu);
		// With the lock on, the grid stays hidden until the right pattern is drawn on the menu's
		// pad.
		assertEquals(View.GONE, grid.getVisibility());
		draw(menu, "2589");
		assertEquals(View.VISIBLE, grid.getVisibility());
		GridView gridView = (GridView) menu.findViewById(R.id.gv_setting);
		// Grid position 0 opens SettingCenterActivity.
		gridView.performItemClick(null, 0, 0);
		assertEquals(SettingCenterActivity.class.getName(), lastStarted(menu));
	}

	@Test
	public void wrongPatternShowsTheErrorAndOpensNothing() throws Exception {
		MaGestureLockManageActivity manage = Robolectric.buildActivity(MaGestureLockManageActivity.class).setup().get();
		manage.findViewById(R.id.sbtn_gestruelock).performClick();
		Intent request = request(manage);
		Activity test = Jobs.open(request);
		// A pattern unlike the stored one gives the error and keeps the check screen open.
		draw(test, "123");
		assertEquals(m_context.getString(R.string.setting_title_gesture_err), tips(test));
		assertFalse(test.isFinishing());
		test.findViewById(R.id.btn_back).performClick();
		// Backing out also passes a result, and the lock must stay off after it.
		shadowOf(manage).receiveResult(request, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
		assertFalse(MaApplication.isEnableGestureLock());

		// Turns the lock on directly, so the menu's pad is tested without the check screen.
		MaApplication.saveEnableGestureLock(m_context, true);
		Activity menu = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().get();
		draw(menu, "123");
		assertEquals(m_context.getString(R.string.setting_title_gesture_err), tips(menu));
		assertEquals(View.GONE, menu.findViewById(R.id.layout_gridview_menu).getVisibility());
	}

	@Test
	public void withTheLockOffTheGridShowsAtOnceAndMoreFollowsTheDeviceType() {
		Activity menu = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().get();
		// setUp turned the lock off, so the grid shows without any drawing.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_gridview_menu).getVisibility());
		menu.findViewById(R.id.btn_ctrl).performClick();
		assertEquals(SettingAboutVersionActivity.class.getName(), lastStarted(menu));
		// btn_ctrl follows MaApplication's device type: before this call it opens the version
		// screen, and with type 1 it opens SettingOthersActivity.
		MaApplication.setDevType(1);
		menu.findViewById(R.id.btn_ctrl).performClick();
		assertEquals(SettingOthersActivity.class.getName(), lastStarted(menu));
	}
}
