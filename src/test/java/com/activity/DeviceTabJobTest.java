/*
 * Logs in from the launcher against m_standIn and tests the main screen's Device tab: the arm
 * button, a pushed alarm changing the shown state, and which screens the module list opens. setUp
 * saves one account that points at m_standIn's panel port, and loginToTheDeviceTab waits for the
 * disarmed state before any test acts. Replies arrive asynchronously, so checks wait through
 * Jobs.waitFor. The PushService that one test starts is destroyed in tearDown.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.miledor.SettingBypassActivity;
import com.miledor.SettingLogActivity;
import com.miledor.SettingSmartSwtichActivity;
import com.server.PushService;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Job: see the panel's state on the Device tab and arm it; its list opens the panel's screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabJobTest extends Jobs.WithStandIn {
	/**
	 * Set only by aPushedStateShowsOnTheDeviceTab; it stays null in the other tests, so tearDown
	 * skips it.
	 */
	private ServiceController<PushService> m_push;

	@Before
	public void setUp() {
		Jobs.forgetAccounts();
		// Replaces any saved accounts with one that reaches m_standIn, so LoginJobTest.login
		// connects there.
		Jobs.saveAccount("Stand-in panel", "127.0.0.1", m_standIn.getPanelPort());
	}

	@After
	public void tearDown() {
		if (m_push != null) {
			m_push.destroy();
		}
	}

	/**
	 * Logs in from the launcher and returns the main screen's Device tab once it shows the panel's state. Robolectric's
	 * TabHost starts no tab activity, so the test follows the tab's Intent.
	 */
	private static MaIndexActivity loginToTheDeviceTab() throws Exception {
		MaLoginActivity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
		LoginJobTest.login(login);
		MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
		// Reads the Intent registered for the "Device" tab spec and builds MaIndexActivity from it
		// by hand.
		Intent intentDevice = shadowOf(shadowOf(tabHost).getSpecByTag("Device")).getContentAsIntent();
		MaIndexActivity index = Robolectric.buildActivity(MaIndexActivity.class, intentDevice).setup().get();
		// Waiting for the disarmed text means the panel's state reply has arrived, so each test
		// acts from a known state.
		waitForStatus(index, R.string.all_system_disarm);
		return index;
	}

	private static void waitForStatus(final MaIndexActivity index, int s32State) throws Exception {
		// The expected text is the status label followed by the state name, both taken from
		// resources.
		final String strShown = index.getString(R.string.index_status) + index.getString(s32State);
		final TextView tvStatus = (TextView) index.findViewById(R.id.tv_status);
		Jobs.waitFor(strShown, () -> strShown.equals(tvStatus.getText().toString()));
	}

	@Test
	public void armFromTheDeviceTab() throws Exception {
		MaIndexActivity index = loginToTheDeviceTab();
		index.findViewById(R.id.btn_leaveDefense).performClick();
		waitForStatus(index, R.string.all_system_arm);
		// Checks the value m_standIn recorded, so the arm command reached the panel and not only
		// the screen.
		assertEquals("TYP,ARM|0", m_standIn.getValue("AlarmStatus", "DevStatus"));
		assertEquals(index.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPushedStateShowsOnTheDeviceTab() throws Exception {
		MaIndexActivity index = loginToTheDeviceTab();
		// Takes the service Intent recorded during login and runs PushService from it by hand.
		Intent intentPush = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		m_push = Robolectric.buildService(PushService.class, intentPush).create().startCommand(0, 1);
		// Retries until sendAlarm returns more than zero; the pushed alarm must then change the
		// shown state to stay.
		Jobs.waitFor("the push link", () -> m_standIn.sendAlarm("3441", 1) > 0);
		waitForStatus(index, R.string.all_system_stay);
	}

	private static List<String> openedScreens(MaIndexActivity index) {
		ListView listView = (ListView) index.findViewById(R.id.lv_module);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < listView.getCount(); i++) {
			// Clicks every row in order and records the class each click starts, which checks both
			// the order and the length of the list.
			listView.performItemClick(null, i, i);
			list.add(shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		}
		return list;
	}

	@Test
	public void theListOpensItsScreensWithTheCameraListOnlyInP2pMode() throws Exception {
		List<String> list = new ArrayList<String>(Arrays.asList(SettingBypassActivity.class.getName(),
				SettingSmartSwtichActivity.class.getName(), SettingLogActivity.class.getName(),
				MaAlarmLogsActivity.class.getName(), MaIpcListActivity.class.getName()));
		assertEquals(list, openedScreens(loginToTheDeviceTab()));

		// With this Client Mode value on the panel, the next login's list must lack only the
		// camera row, and the other rows must keep their order.
		m_standIn.setValue("Client", "Mode", "S32,0,1|0");
		list.remove(MaIpcListActivity.class.getName());
		assertEquals(list, openedScreens(loginToTheDeviceTab()));
	}
}
