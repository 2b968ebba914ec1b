/*
 * Robolectric tests of the live video screen and the local recording screens, run against the
 * cameras of m_standIn. Before each test, loginCameras points the app's P2P client at m_standIn's
 * camera port, registers each used camera row and waits until each one has logged in. After that,
 * a test can open MaVideoManageMultiDevActivity by DID and act on it at once. Tiles are found by
 * walking the window's view tree for RealView instances, sorted by channel. Background work is
 * awaited with Jobs.waitFor, and UI work posted to the main thread is run by idling the main
 * looper.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;
import com.tech.xml.XmlDevice;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.view.RealView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceStandIn;

/**
 * Watching a camera: the stand-in's cameras are logged in over NetCore in P2P mode as
 * MaRestartAppActivity does after the panel login, then MaVideoManageMultiDevActivity opens with a DID.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest extends Jobs.WithStandIn {
	/**
	 * Runs before every test, so each test starts with a fresh P2P link and a camera list holding
	 * only the rows of m_standIn.
	 */
	@Before
	public void setUp() throws Exception {
		// ReplayTest calls the same static helper, so both classes start from the same login
		// state.
		loginCameras(m_standIn);
	}

	/** P2P mode pointing at the stand-in's camera address, and every camera of its IpcList added to NetManageAll. */
	static void loginCameras(DeviceStandIn standIn) throws Exception {
		// Both preference values are written before the server starts; the address is also the one
		// passed to startP2pServer.
		String strAddr = "127.0.0.1:" + standIn.getCameraPort();
		RuntimeEnvironment.getApplication().getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putBoolean("MA_LOGIN_MODE", true).putString("MA_LOGIN_P2P_ADDR", strAddr).commit();
		// Clearing first keeps cameras added by an earlier test out of the list, so
		// getVideoListSize below counts only this call's rows.
		NetManageAll.getSingleton().clearAllDeviceIpc();
		NetManageAll.getSingleton().startP2pServer(strAddr);
		// Cameras are added only once the link reports running.
		Jobs.waitFor("P2P link", () -> NetManageAll.getSingleton().isRunning());
		// A row whose Did gives no result from XmlDevice.getStrResult is an unused slot and is
		// passed over.
		for (Map<String, String> row : standIn.getList("IpcList")) {
			if (XmlDevice.getStrResult(row.get("Did")) == null) {
				continue; // a free slot, skipped as MaRestartAppActivity does
			}
			StructP2pDevInfo stIpcInfo = new StructP2pDevInfo();
			stIpcInfo.setDid(XmlDevice.getStrResult(row.get("Did")));
			stIpcInfo.setPsw(XmlDevice.getStrResult(row.get("UserPsw")));
			// Run flag 1 marks a camera still to log in; the loop below waits for it to reach 0.
			stIpcInfo.setRunFlag(1);
			NetManageAll.getSingleton().addIpcInfo(stIpcInfo, false);
		}
		// Each camera's info is read once by index and then polled, so the wait ends only when
		// every registered camera has reached run flag 0.
		for (int i = 0; i < NetManageAll.getSingleton().getVideoListSize(); i++) {
			final StructP2pDevInfo stIpcInfo = NetManageAll.getSingleton().getIpcInfo(i);
			Jobs.waitFor("camera login", () -> stIpcInfo.getRunFlag() == 0);
		}
	}

	/**
	 * Returns only the activity; use start instead when the test must drive its lifecycle
	 * afterwards.
	 */
	static MaVideoManageMultiDevActivity open(String strDid) {
		return start(strDid).get();
	}

	/** The camera's video screen, started and kept in hand to be paused, stopped or given a new intent. */
	static ActivityController<MaVideoManageMultiDevActivity> start(String strDid) {
		// The DID extra is how the screen is told which camera to show.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaVideoManageMultiDevActivity.class).putExtra("DID", strDid);
		// setup() takes the activity through create, start and resume before returning.
		return Robolectric.buildActivity(MaVideoManageMultiDevActivity.class, intent).setup();
	}

	/** The video tiles in the window, by channel. */
	static List<RealView> tiles(View view) {
		// The list is filled in view-tree order and then sorted, so index 0 is always the lowest
		// channel whatever the layout order.
		List<RealView> list = new ArrayList<RealView>();
		collect(view, RealView.class, list);
		list.sort(Comparator.comparingInt(RealView::getCh));
		return list;
	}

	/**
	 * Depth-first search; once a view matches, its children are not searched, so RealViews nested
	 * inside a RealView are never collected.
	 */
	static <T> void collect(View view, Class<T> type, List<T> list) {
		if (type.isInstance(view)) {
			list.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, list);
			}
		}
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if it is not found under root.
	 */
	static String text(View root, int s32Id) {
		return ((TextView) root.findViewById(s32Id)).getText().toString();
	}

	/**
	 * Precondition: the directory must exist, because File.listFiles returns null otherwise and
	 * Arrays.sort then throws. Files come back sorted by path name.
	 */
	static File[] files(String strDir) {
		File[] files = new File(strDir).listFiles();
		Arrays.sort(files);
		return files;
	}

	/**
	 * Covers channel 1 playing by itself, a snapshot written to disk, stopping the video and
	 * restarting it by tapping the tile.
	 */
	@Test
	public void playSnapshotStopAndTap() throws Exception {
		// This DID has two channels, hence the wait for two tiles.
		final MaVideoManageMultiDevActivity activity = open("ABCD-000002-00002");
		Jobs.waitFor("a tile per channel", () -> tiles(activity.getWindow().getDecorView()).size() == 2);
		final RealView tile = tiles(activity.getWindow().getDecorView()).get(0);
		// Only channel 1 starts on its own; the assertion after this wait shows channel 2's tile
		// stays idle.
		Jobs.waitFor("channel 1 plays", () -> tile.isPlay() && text(tile, R.id.tv_show).equals("  <1 KB/s"));
		assertFalse(tiles(activity.getWindow().getDecorView()).get(1).isPlay());
		assertEquals(View.GONE, tile.findViewById(R.id.pb_wait).getVisibility());
		assertEquals(View.GONE, tile.findViewById(R.id.btn_play).getVisibility());

		// Counting before the click lets the test work whatever pictures earlier runs left behind.
		int s32Pictures = files(MaApplication.getPicPath()).length;
		// The snapshot is written before performClick returns, since the count is checked right
		// after with no wait.
		activity.findViewById(R.id.btn_pic_screen).performClick();
		File[] pictures = files(MaApplication.getPicPath());
		assertEquals(s32Pictures + 1, pictures.length);
		// The last file in path order is taken as the new snapshot.
		byte[] bytes = Files.readAllBytes(pictures[pictures.length - 1].toPath());
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertNotNull(bitmap);
		// Pixel (1,1) must match this colour, so the saved bitmap holds the camera's picture
		// rather than a blank frame.
		assertEquals(Color.rgb(0x20, 0x30, 0x50), bitmap.getPixel(1, 1));

		activity.findViewById(R.id.btn_stopVideo).performClick();
		// The stop handler posts its tile updates; idling runs them before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tile.isPlay());
		assertEquals(View.VISIBLE, tile.findViewById(R.id.btn_play).getVisibility());
		// A stopped tile shows the channel prompt with the channel number, here "  " + select_ch +
		// "1".
		assertEquals("  " + activity.getString(R.string.select_ch) + "1", text(tile, R.id.tv_show));

		tile.findViewById(R.id.btn_play).performClick();
		Jobs.waitFor("channel 1 plays again", () -> tile.isPlay());
	}

	/**
	 * Drives PTZ by a drag on the tile, then toggles audio and talk-back on a one-channel camera.
	 */
	@Test
	public void ptzAudioAndTalkBack() throws Exception {
		final MaVideoManageMultiDevActivity activity = open("ABCD-000001-00001");
		Jobs.waitFor("a tile", () -> tiles(activity.getWindow().getDecorView()).size() == 1);
		final RealView tile = tiles(activity.getWindow().getDecorView()).get(0);
		Jobs.waitFor("channel 1 plays", () -> tile.isPlay());

		// PTZ mode must be on first, or the drag below would not be read as a PTZ move.
		activity.findViewById(R.id.btn_mode_ptz).performClick();
		long s64Now = SystemClock.uptimeMillis();
		// All three events share s64Now as their down time; the pointer goes 200 px down the tile
		// over 40 ms.
		tile.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		// The drag must reach m_standIn as exactly this control text; the comparison is made with
		// equals, so any field change fails the wait.
		Jobs.waitFor("PTZ down at 20 %", () -> ("ABCD-000001-00001 PtzCtrl Ch=S32,0,65535|0 Cmd=S32,0,255|3 Step=S32,0,5000|1000")
				.equals(m_standIn.getLastControl()));
		assertEquals(View.VISIBLE, tile.findViewById(R.id.iv_bottom).getVisibility());

		// Audio toggles at once on each press, with no wait.
		activity.findViewById(R.id.btn_audio).performClick();
		assertTrue(tile.isAudio());
		activity.findViewById(R.id.btn_audio).performClick();
		assertFalse(tile.isAudio());

		activity.findViewById(R.id.btn_talk).performClick();
		// Opening talk-back replies asynchronously, so its toast is polled.
		Jobs.waitFor("talk-back open", () -> activity.getString(R.string.talkback_open_success).equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.btn_talk).performClick();
		// Closing posts its toast on the main looper, so one idle is enough before reading it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.talkback_close), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Audio is turned on for channel 1, then the pager shows channel 2 and talk-back starts there;
	 * channel 1's audio must be off once talk-back is pressed.
	 */
	@Test
	public void talkBackClosesTheAudioOfTheChannelSwipedAway() throws Exception {
		final MaVideoManageMultiDevActivity activity = open("ABCD-000002-00002");
		Jobs.waitFor("a tile per channel", () -> tiles(activity.getWindow().getDecorView()).size() == 2);
		RealView tile = tiles(activity.getWindow().getDecorView()).get(0);
		activity.findViewById(R.id.btn_audio).performClick();
		assertTrue(tile.isAudio());

		List<MaMySingleRealFragMent.ScrollViewPager> pagers = new ArrayList<MaMySingleRealFragMent.ScrollViewPager>();
		// The pager is found by type because the test has no id for it.
		collect(activity.getWindow().getDecorView(), MaMySingleRealFragMent.ScrollViewPager.class, pagers);
		// Moving the pager to item 1 is the swipe from channel 1 to channel 2.
		pagers.get(0).setCurrentItem(1);
		activity.findViewById(R.id.btn_talk).performClick();
		// This is checked straight after the click and before talk-back is confirmed open, so
		// audio is turned off as part of the press itself.
		assertFalse(tile.isAudio());
		Jobs.waitFor("talk-back open", () -> activity.getString(R.string.talkback_open_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anotherCameraNamedByANewIntentGetsNewTiles() throws Exception {
		// The screen stays the same activity across a new intent, so one controller and one decor
		// view serve the whole test.
		ActivityController<MaVideoManageMultiDevActivity> controller = start("ABCD-000001-00001");
		// Captured once and reused after newIntent; the tiles of the second camera are looked up
		// in this same window.
		final View window = controller.get().getWindow().getDecorView();
		Jobs.waitFor("a tile", () -> tiles(window).size() == 1);
		RealView tile = tiles(window).get(0);
		controller.get().findViewById(R.id.btn_audio).performClick();
		assertTrue(tile.isAudio());

		// Pause, newIntent, resume follows the order Android uses when an activity on top receives
		// a new intent.
		controller.pause().newIntent(new Intent(controller.get().getIntent()).putExtra("DID", "ABCD-000002-00002")).resume();
		// The tile count moves from 1 to 2 only when the tiles are rebuilt for the second camera,
		// and the first new tile must also be playing.
		Jobs.waitFor("a tile per channel of the other camera", () -> tiles(window).size() == 2 && tiles(window).get(0).isPlay());
		// The old tile object is kept from before the switch; its audio must have been turned off
		// when it was replaced.
		assertFalse(tile.isAudio());
	}

	@Test
	public void screenLockAndSensorAreLetGoWhileTheScreenIsAway() throws Exception {
		// Checks that the wake lock and the sensor listener are released when the screen is
		// stopped and taken back when it returns.
		ActivityController<MaVideoManageMultiDevActivity> controller = start("ABCD-000001-00001");
		// Taken right after setup, so this is the lock the screen acquired on resume.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The listener check compares registrations to the activity itself, so the activity must
		// be what is registered.
		SensorManager sensorManager = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		// a dialog screen over it pauses it only
		controller.pause().resume();
		// After only a pause and resume the lock is held again, so both checks below come after
		// the stop.
		controller.pause().stop();
		assertFalse(wakeLock.isHeld());
		assertFalse(shadowOf(sensorManager).hasListener(controller.get()));

		// the tiles are let go 10 ms after the stop, on a timer thread
		Thread.sleep(500);
		// Restart and resume must acquire a new lock; getLatestWakeLock is asked again because the
		// screen may create a new lock object rather than reuse the old one.
		controller.restart().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(sensorManager).hasListener(controller.get()));
		// Taking the controller through destroy releases what the second resume acquired.
		controller.pause().stop().destroy();
	}

	/**
	 * Records about 3 s of channel 1, then lists, plays, fast-forwards, locks and deletes the
	 * recording in MaLocalReplayActivity.
	 */
	@Test
	public void recordingIsListedPlayedAndDeleted() throws Exception {
		final MaVideoManageMultiDevActivity activity = open("ABCD-000001-00001");
		Jobs.waitFor("a tile", () -> tiles(activity.getWindow().getDecorView()).size() == 1);
		final RealView tile = tiles(activity.getWindow().getDecorView()).get(0);
		Jobs.waitFor("channel 1 plays", () -> tile.isPlay());
		activity.findViewById(R.id.btn_playback).performClick();
		// idleFor advances the main looper's clock by 3 s, so the recording has that much length
		// without the test waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.findViewById(R.id.btn_playback).performClick();
		// Exactly one file is expected, so the local video directory must be empty when this test
		// starts.
		File[] records = files(MaApplication.getLocalVideoPath());
		assertEquals(1, records.length);
		// The file begins with the DID, a tab, the channel as CH1 and another tab.
		assertTrue(new String(Files.readAllBytes(records[0].toPath()), "UTF-8").startsWith("ABCD-000001-00001\tCH1\t"));

		// Built after the recording is closed, so the list reads the new file on creation.
		MaLocalReplayActivity replay = Robolectric.buildActivity(MaLocalReplayActivity.class).setup().get();
		ListView list = (ListView) replay.findViewById(R.id.lv_local_video);
		// populateItems makes the ListView create its child rows, which getChildAt needs.
		shadowOf(list).populateItems();
		assertEquals(records[0].getName(), text(list.getChildAt(0), R.id.tv_name));
		list.performItemClick(list.getChildAt(0), 0, 0);
		final RealView player = tiles(replay.getWindow().getDecorView()).get(0);
		// The end time shown after loading this recording is 00:00:04.
		Jobs.waitFor("the recording plays", () -> player.isPlay() && text(player, R.id.tv_timeEnd).equals("00:00:04"));
		// btn_ctrl switches fast play on and off, one state per press.
		replay.findViewById(R.id.btn_ctrl).performClick();
		assertTrue(player.isFast());
		replay.findViewById(R.id.btn_ctrl).performClick();
		assertFalse(player.isFast());

		// The pair of menu positions 1 then 4, confirmed, leaves the row locked, as iv_lock shows
		// after reloading.
		menu(replay).performItemClick(null, 1, 1);
		menu(replay).performItemClick(null, 4, 4);
		Jobs.clickDialog(R.string.all_decided);
		// A new activity is built so the lock mark is read back from a fresh list rather than from
		// the old adapter.
		replay = Robolectric.buildActivity(MaLocalReplayActivity.class).setup().get();
		list = (ListView) replay.findViewById(R.id.lv_local_video);
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_lock).getVisibility());

		// Positions 1 then 3, confirmed, delete the recording; the same list's adapter must be
		// empty afterwards.
		menu(replay).performItemClick(null, 1, 1);
		menu(replay).performItemClick(null, 3, 3);
		Jobs.clickDialog(R.string.all_decided);
		assertFalse(records[0].exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The edit menu MaLocalReplayActivity shows under btn_edit. */
	static ListView menu(MaLocalReplayActivity activity) {
		// Each call opens the popup again and returns its newest list, so it is called once for
		// each item clicked.
		activity.findViewById(R.id.btn_edit).performClick();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_edit_area_listview);
	}

	/**
	 * First run: opening from an alarm while the camera is online records and takes a picture.
	 * Second run: opening before the camera's login must leave the one tile idle and survive the
	 * online broadcasts.
	 */
	@Test
	public void alarmRecordsButBeforeTheCameraLoginDoesNotPlay() throws Exception {
		// a tile's start runs at once, so it is over when the tile shows
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Counted before the screen opens, so the picture the alarm path takes shows up as an
		// increase.
		final int s32Pictures = files(MaApplication.getPicPath()).length;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaVideoManageMultiDevActivity.class)
				.putExtra("DID", "ABCD-000002-00002").putExtra("FROM_ACTIVITY", "ALARM");
		ActivityController<MaVideoManageMultiDevActivity> controller = Robolectric.buildActivity(MaVideoManageMultiDevActivity.class, intent).setup();
		final View online = controller.get().getWindow().getDecorView();
		// Two tiles means the camera's channels are known, and tile 0 must be recording.
		Jobs.waitFor("recording", () -> tiles(online).size() == 2 && tiles(online).get(0).isRecord());
		assertEquals(1, files(MaApplication.getLocalVideoPath()).length);
		Jobs.waitFor("a picture taken while recording", () -> files(MaApplication.getPicPath()).length > s32Pictures);
		// Destroyed in full so the second screen below starts with no tiles left over.
		controller.pause().stop().destroy();

		// As MaRestartAppActivity does on an alarm, the screen opens before the camera's login reply, held back here.
		NetManageAll.getSingleton().stopRun();
		// After stopRun and the clear, the camera is added back with run flag 1 and no login is
		// requested, so it stays logged out until reqSingleDevLogin.
		NetManageAll.getSingleton().clearAllDeviceIpc();
		StructP2pDevInfo stIpcInfo = new StructP2pDevInfo();
		stIpcInfo.setDid("ABCD-000002-00002");
		stIpcInfo.setPsw("123456");
		stIpcInfo.setRunFlag(1);
		NetManageAll.getSingleton().addIpcInfo(stIpcInfo, false);
		controller = Robolectric.buildActivity(MaVideoManageMultiDevActivity.class, intent).setup();
		final View window = controller.get().getWindow().getDecorView();
		// With the camera offline, one tile is shown before any channel count is known.
		Jobs.waitFor("a tile", () -> tiles(window).size() == 1);
		RealView tile = tiles(window).get(0);
		assertFalse(tile.isPlay());
		assertFalse(tile.isRecord());
		assertEquals(View.VISIBLE, tile.findViewById(R.id.btn_play).getVisibility());
		// The progress spinner is hidden as well, so the tile does not look as if loading.
		assertEquals(View.GONE, tile.findViewById(R.id.pb_wait).getVisibility());

		// the login's online broadcast brings two channels to the one tile, and another one comes while the screen is away
		final List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Broadcasts are counted from here so each wait below sees exactly one new online
		// broadcast.
		final int s32Broadcasts = broadcasts.size();
		NetManageAll.getSingleton().startRun();
		Jobs.waitFor("P2P link", () -> NetManageAll.getSingleton().isRunning());
		NetManageAll.getSingleton().reqSingleDevLogin("ABCD-000002-00002");
		Jobs.waitFor("camera online", () -> broadcasts.size() == s32Broadcasts + 1);
		// Idling delivers the online broadcast to the resumed screen before it is stopped.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop();
		// The second login's broadcast arrives while the screen is stopped; no assertion follows,
		// so the test passes if it and the destroy are handled without throwing.
		NetManageAll.getSingleton().reqSingleDevLogin("ABCD-000002-00002");
		Jobs.waitFor("camera online again", () -> broadcasts.size() == s32Broadcasts + 2);
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
	}
}
