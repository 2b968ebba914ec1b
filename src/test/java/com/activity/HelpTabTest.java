/*
 * Tests MaSettingActivity, the Help tab, with device type 1 and a running control link to
 * m_standIn. The alarm switch writes to preferences, some rows are hidden and others open their
 * screens, and the reboot row asks for confirmation before sending a command that m_standIn
 * records. One test covers MaSettingAlarmSoundActivity, which keeps a tapped sound only when set
 * is chosen in its popup. Another stops m_standIn to follow the reboot's timeout path.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.miledor.SettingAboutVersionActivity;
import com.seldeto.manage.CtrlManage;
import com.tech.custom.PopupListView;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* Job: the Help tab's alarm switch, its rows and the panel reboot. */
@RunWith(RobolectricTestRunner.class)
public class HelpTabTest extends Jobs.WithStandIn {
	private MaSettingActivity m_activity;

	@Before
	public void setUp() throws Exception {
		// a Wi-Fi panel, the only kind with the reboot row
		MaApplication.setDevType(1);
		m_activity = Robolectric.buildActivity(MaSettingActivity.class).setup().get();
		// Waits until CtrlManage reports running, so the reboot command has a link to travel on.
		Jobs.waitFor("the login", () -> CtrlManage.getSingleton().isRunning());
	}

	private void reboot() {
		m_activity.findViewById(R.id.layout_reboot).performClick();
		// The reboot is sent only after the dialog's confirm button.
		Jobs.clickDialog(R.string.all_decided);
	}

	private String open(int s32Row) {
		m_activity.findViewById(s32Row).performClick();
		return shadowOf(m_activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void alarmSwitchIsSavedRowsOpenTheirScreensAndRebootReachesThePanel() throws Exception {
		assertTrue(m_activity.findViewById(R.id.sbtn_alarmSwitch).isShown());
		m_activity.findViewById(R.id.sbtn_alarmSwitch).performClick();
		// The lookup defaults to true, so the assertion passes only if false was actually written.
		assertFalse(m_activity.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE)
				.getBoolean("MA_ALARM_SWITCH", true));
		assertFalse(MaApplication.isAlarm());

		// These three rows are hidden for this device type.
		for (int s32Row : new int[] { R.id.layout_alarm, R.id.layout_alarmSound, R.id.layout_version }) {
			assertEquals(View.GONE, m_activity.findViewById(s32Row).getVisibility());
		}
		assertEquals(MaGestureLockManageActivity.class.getName(), open(R.id.layout_gesturelock));
		assertEquals(MaImageGridViewActivity.class.getName(), open(R.id.layout_picture));
		assertEquals(MaLocalReplayActivity.class.getName(), open(R.id.layout_record));
		assertEquals(SettingAboutVersionActivity.class.getName(), open(R.id.layout_device_info));

		reboot();
		final String strDone = m_activity.getString(R.string.setting_reboot_success);
		Jobs.waitFor("the reboot reply", () -> strDone.equals(ShadowToast.getTextOfLatestToast()));
		// m_standIn's recorded Reset value shows that the command arrived.
		assertEquals("BOL|T", m_standIn.getValue("Reset", "Ret"));
	}

	@Test
	public void aTappedAlarmSoundIsKeptOnlyWhenSet() {
		MaApplication.saveAlarmSoundPath(m_activity, "/sdcard/old.mp3");
		ContentValues track = new ContentValues();
		track.put(MediaStore.Audio.Media.DISPLAY_NAME, "bell.mp3");
		// Adds one track to the media store, so the sound list has a row 0 to tap.
		m_activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
		ActivityController<MaSettingAlarmSoundActivity> sound = Robolectric.buildActivity(MaSettingAlarmSoundActivity.class).setup();
		ListView listView = (ListView) sound.get().findViewById(R.id.lv_list);
		ListView popup = ((PopupListView) sound.get().findViewById(R.id.layout_popup)).getListView();
		// tap the track, then cancel in the popup and leave
		listView.performItemClick(null, 0, 0);
		popup.performItemClick(null, 2, 2);
		// The stored path is checked after the screen is paused and stopped, and the old path must
		// still be there.
		sound.pause().stop();
		assertEquals("/sdcard/old.mp3", MaApplication.getAlarmSoundPath());

		// Brings the same activity back, taps the track again and picks popup item 0, after which
		// the stored path names the track under Music.
		sound.restart().resume();
		listView.performItemClick(null, 0, 0);
		popup.performItemClick(null, 0, 0);
		sound.pause().stop();
		// The stored path is the failure message, so a mismatch shows what was saved.
		assertTrue(MaApplication.getAlarmSoundPath(), MaApplication.getAlarmSoundPath().contains("/Music/bell"));
	}

	@Test
	public void rebootWithoutAnswerShowsTheNetworkTimeoutAndEndsTheWait() {
		// With m_standIn stopped, the reboot never gets an answer.
		m_standIn.stop();
		reboot();
		// At 14 seconds the wait dialog is still up with no timeout toast; one more second brings
		// both the toast and the dialog's close, so the timeout falls between 14 and 15 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertNotEquals(m_activity.getString(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(m_activity.getString(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
