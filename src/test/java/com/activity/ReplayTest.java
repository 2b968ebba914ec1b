/*
 * Robolectric tests of MaReplayTimeSeekActivity, which replays a camera's recordings from a time
 * bar, and of the picture grid and pager screens. Cameras are logged in with
 * LiveViewTest.loginCameras before each test. Recorded segments on the bar are detected by drawing
 * the bar into a bitmap and testing one pixel for SEGMENT's colour. Playback requests are checked
 * as the last control text m_standIn received.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.view.HorizontalNumPicker;
import com.view.TimeBarScaleView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Replaying a camera's recordings by time bar, and browsing the snapshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayTest extends Jobs.WithStandIn {
	/**
	 * The colour a recorded segment is painted in on the time bar.
	 */
	private static final int SEGMENT = Color.parseColor("#00a3dd");
	@Before
	public void setUp() throws Exception {
		LiveViewTest.loginCameras(m_standIn);
	}

	/**
	 * The DID extra chooses the camera; setup() runs the screen through resume.
	 */
	static MaReplayTimeSeekActivity open(String strDid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaReplayTimeSeekActivity.class).putExtra("DID", strDid);
		return Robolectric.buildActivity(MaReplayTimeSeekActivity.class, intent).setup().get();
	}

	/** The colour the bar shows on its segment row, dx pixels right of the centre line (segments follow one frame late). */
	static int barPixel(TimeBarScaleView bar, int dx) {
		// The bitmap is the bar's own size, so any dx must stay within half the bar's width.
		Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bitmap));
		bar.draw(new Canvas(bitmap));
		float fDensity = bar.getResources().getDisplayMetrics().density;
		// Row y is the middle plus 20 dp plus 5 px; at density 1 and height 100 that is 50 + 20 +
		// 10 - 5 = 75.
		return bitmap.getPixel(bar.getWidth() / 2 + dx, (int) (bar.getHeight() / 2 + fDensity * 20 + 10 - 5));
	}

	/** Drags the bar by dx pixels to the left, slowly enough not to fling. */
	static void drag(TimeBarScaleView bar, int dx) {
		// The pointer goes down at x = dx and moves to x = 0, moving the bar by dx; up comes 2000
		// ms later at the same x.
		long s64Now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, dx, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 10, MotionEvent.ACTION_MOVE, 0, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 2000, MotionEvent.ACTION_UP, 0, 10, 0));
	}

	@Test
	public void timeBarPlaysAndSeeks() throws Exception {
		// Checks segments on the bar, replay from the first segment, the bar moving during play,
		// seeking by drag and a drag into a time with no recording.
		final MaReplayTimeSeekActivity activity = open("ABCD-000001-00001");
		final TimeBarScaleView bar = (TimeBarScaleView) activity.findViewById(R.id.tbv_time);
		Jobs.waitFor("both pages of segments", () -> activity.mReplayTime.getListTime().size() == 6);
		// One hour of the bar is 60 dp; at density 2 that is 120 px, so 1.5 hours is 180 px.
		float fHour = 60 * bar.getResources().getDisplayMetrics().density;
		assertEquals(SEGMENT, barPixel(bar, (int) (1.5 * fHour)));
		// Before playing, the pixel 5 px right of the centre line is not in a segment.
		assertNotEquals(SEGMENT, barPixel(bar, 5));

		// Today's date in the format the control text uses.
		String strToday = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		activity.findViewById(R.id.btn_ctrl).performClick();
		// The first press opens playback at today's 01.00.00 on channel index 0.
		Jobs.waitFor("replay from the first segment", () -> ("ABCD-000001-00001 Playback Ctrl=TYP,Open|0 RecordType=TYP,ALL|0 DateTime=DTA,19|"
				+ strToday + ".01.00.00 Ch=S32,0,65535|0").equals(m_standIn.getLastControl()));
		assertEquals(SEGMENT, barPixel(bar, 5));
		assertNotEquals(SEGMENT, barPixel(bar, -5));
		// Ten minutes of main-looper time are passed so that, once played, a segment is drawn 5 px
		// left of the centre as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals(SEGMENT, barPixel(bar, -5));

		// Dragging 7.5 hours must make the replay start from 08:40.
		drag(bar, (int) (7.5 * fHour));
		Jobs.waitFor("replay from 08:40", () -> m_standIn.getLastControl().contains("DateTime=DTA,19|" + strToday + ".08.40."));
		drag(bar, (int) (15 * fHour));
		// A further 15-hour drag lands where there is no recording, and the toast says so.
		assertEquals(activity.getString(R.string.all_no_replay), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedChannelReachesReplay() throws Exception {
		final MaReplayTimeSeekActivity activity = open("ABCD-000002-00002");
		// This camera yields 2 segments on channel 1.
		Jobs.waitFor("segments", () -> activity.mReplayTime.getListTime().size() == 2);
		activity.findViewById(R.id.btn_ctrl).performClick();
		Jobs.waitFor("replay of channel 1", () -> m_standIn.getLastControl() != null && m_standIn.getLastControl().endsWith("Ch=S32,0,65535|0"));

		activity.findViewById(R.id.btn_search).performClick();
		HorizontalNumPicker channel = (HorizontalNumPicker) ShadowDialog.getLatestDialog().findViewById(R.id.hnp_channel);
		// Child 2 of the picker is clicked to pick channel 2; the control's Ch then ends |1 rather
		// than |0.
		channel.getChildAt(2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Jobs.waitFor("segments of channel 2", () -> activity.mReplayTime.getListTime().size() == 2);
		activity.findViewById(R.id.btn_ctrl).performClick();
		// Both conditions are needed: an Open request and channel index 1.
		Jobs.waitFor("replay of channel 2", () -> m_standIn.getLastControl().contains("Ctrl=TYP,Open|0")
				&& m_standIn.getLastControl().endsWith("Ch=S32,0,65535|1"));
	}

	@Test
	public void aDayWithoutRecordingsSaysSoAndTheNextPressSendsNothing() throws Exception {
		final MaReplayTimeSeekActivity activity = open("ABCD-000001-00001");
		Jobs.waitFor("segments", () -> activity.mReplayTime.getListTime().size() == 6);
		activity.findViewById(R.id.btn_search).performClick();
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_year)).setValue(2000);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// the camera's answer sets the date again
		activity.mReplayTime.setYear(0);
		// Year 0 is set just above, so this wait passes only once the camera's answer has set 2000
		// again.
		Jobs.waitFor("the answer for 2000", () -> activity.mReplayTime.getYear() == 2000);
		// No segments are listed for that date.
		assertEquals(0, activity.mReplayTime.getListTime().size());

		int s32Toasts = ShadowToast.shownToastCount();
		// Both presses only raise a toast.
		activity.findViewById(R.id.btn_ctrl).performClick();
		assertEquals(activity.getString(R.string.all_no_replay), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_ctrl).performClick();
		assertEquals(s32Toasts + 2, ShadowToast.shownToastCount());
		// m_standIn's last control stays null, so neither press sent a playback request.
		assertEquals(null, m_standIn.getLastControl());
	}

	@Test
	public void picturesOpenInPagerAndDelete() throws Exception {
		// Three 8x8 PNGs are written, giving the grid its three items.
		for (int i = 0; i < 3; i++) {
			FileOutputStream out = new FileOutputStream(new File(MaApplication.getPicPath(), "shot" + i + ".png"));
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		MaImageGridViewActivity activity = Robolectric.buildActivity(MaImageGridViewActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_picture);
		// The grid must count exactly three, so the picture directory must hold no other files.
		assertEquals(3, grid.getAdapter().getCount());

		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MaImagePageViewActivity.class.getName(), intent.getComponent().getClassName());
		// The pager is given the tapped position and the paths of all pictures.
		assertEquals(1, intent.getIntExtra("IMAGE_POSITION", -1));
		assertEquals(3, intent.getStringArrayListExtra("IMAGE_PATH").size());
		// The page screen is built from the grid's own intent, so it opens on the tapped item.
		ViewPager pager = (ViewPager) Robolectric.buildActivity(MaImagePageViewActivity.class, intent).setup().get().findViewById(R.id.vp_image);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());

		activity.findViewById(R.id.btn_ctrl).performClick();
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.layout_select_all).performClick();
		popup.findViewById(R.id.layout_delete).performClick();
		Jobs.clickDialog(R.string.all_decided);
		// Selecting all and confirming deletes every file on disk as well as every grid item.
		assertEquals(0, new File(MaApplication.getPicPath()).listFiles().length);
		assertEquals(0, grid.getAdapter().getCount());
	}
}
