/*
 * Works through the panel's camera list in P2P mode against m_standIn: opening it from the Device
 * tab, adding a camera that is typed in or picked from a LAN search, editing its zone, deleting
 * it, and the cases where an ID is refused or the panel never answers. setUp writes the login mode
 * and the P2P address and flag into preferences and clears CtrlManage's camera list, so each test
 * starts from the two cameras m_standIn reports. Edit screens started from the list are built from
 * the recorded intent, and their result is passed back with receiveResult. Checks read the list
 * rows, m_standIn's IpcList, the device list file and NetManageAll's state for each camera.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;
import com.tech.xml.XmlServer;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.miledor.WirelessJobTest.rows;

/** Job: the panel's cameras, from the Device tab in P2P mode: list, add (typed or found on the LAN), edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class IpcJobTest extends Jobs.WithStandIn {
	/**
	 * Expected text of one camera row as rows() renders it.
	 */
	private static final String CAMERA_1 = "[][ABCD-000001-00001]\n";
	private static final String CAMERA_2 = "[][ABCD-000002-00002]\n";
	/**
	 * Set by openList and used by pick and the waits on camera rows, so each test calls openList
	 * first.
	 */
	private ListView m_lv;

	@Before
	public void setUp() {
		// what the login screen keeps from the panel's P2p reply
		RuntimeEnvironment.getApplication().getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putBoolean("MA_LOGIN_MODE", true).putString("MA_LOGIN_P2P_ADDR", "127.0.0.1:" + m_standIn.getCameraPort())
				.putString("MA_LOGIN_P2P_FLAG", "ABCD").commit();
		// Empties the singleton's camera list so no earlier camera shows in this test.
		CtrlManage.getSingleton().clearIpcList();
	}

	/** Logged in, the Device tab's camera row opens the list, which shows the panel's two cameras. */
	private MaIpcListActivity openList() throws Exception {
		Activity index = Robolectric.buildActivity(MaIndexActivity.class).setup().get();
		// Waits until CtrlManage has a nonzero manage value and NetManageAll is running, so the
		// list opens only after login.
		Jobs.waitFor("login", () -> CtrlManage.getSingleton().getManage() != 0 && NetManageAll.getSingleton().isRunning());
		((ListView) index.findViewById(R.id.lv_module)).performItemClick(null, 4, 4);
		// Row 4 of the module list is the camera list; the activity is built from the Intent that
		// click recorded.
		MaIpcListActivity list = Robolectric.buildActivity(MaIpcListActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
		m_lv = (ListView) list.findViewById(R.id.lv_setting_system);
		// Returns only after both of m_standIn's cameras are drawn, in order.
		Jobs.waitFor("IpcList", () -> rows(m_lv).equals(CAMERA_1 + CAMERA_2));
		return list;
	}

	/** Saves the edit screen and hands its result back to the list. */
	private static void save(Activity list, Intent intent, Activity edit) throws Exception {
		edit.findViewById(R.id.btn_save).performClick();
		// The edit screen finishes only after the panel's answer, so the wait must end before the
		// result is passed on.
		Jobs.waitFor("the panel's answer", () -> edit.isFinishing());
		// Hands the edit screen's result code and data to the list, as a return from a
		// started-for-result screen would.
		shadowOf(list).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** Long-presses a camera row and picks an item of its menu: 0 edits the camera, 1 deletes it. */
	private void pick(Activity list, int row, int item) {
		// Calls the listener directly with row as both position and id; the menu it opens is the
		// popup's list.
		m_lv.getOnItemLongClickListener().onItemLongClick(m_lv, null, row, row);
		((ListView) list.findViewById(R.id.layout_popup).findViewById(R.id.lv_list)).performItemClick(null, item, item);
	}

	private static List<String> devListFile() {
		List<String> list = new ArrayList<String>();
		// Parses the saved device list file and keeps each camera's DID in file order.
		for (StructP2pDevInfo stIpc : XmlServer.parseDevList(XmlServer.readDevListXmlFile())) {
			list.add(stIpc.getDid());
		}
		return list;
	}

	@Test
	public void addACameraFoundOnTheLanSeeItOnlineAndDeleteIt() throws Exception {
		MaIpcListActivity list = openList();
		list.findViewById(R.id.btn_save).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(MaIpcEditActivity.class, addIntent).setup().get();
		ListView lvEdit = (ListView) edit.findViewById(R.id.lv_setting_system);
		// Row 6 of the edit list holds the button that opens MaSearchDeviceActivity.
		lvEdit.getAdapter().getView(6, null, lvEdit).findViewById(R.id.layout_button).performClick();

		Intent searchIntent = shadowOf(edit).getNextStartedActivity();
		Activity search = Robolectric.buildActivity(MaSearchDeviceActivity.class, searchIntent).setup().get();
		final ListView lvSearch = (ListView) search.findViewById(R.id.lv_list);
		// Three found devices are expected, the third being the new camera at 127.0.0.1.
		Jobs.waitFor("SdOnlineDev", () -> lvSearch.getAdapter().getCount() == 3);
		assertTrue(rows(lvSearch), rows(lvSearch).endsWith("[ABCD-000003-00003][127.0.0.1][Info]\n"));
		lvSearch.getAdapter().getView(2, null, lvSearch).findViewById(R.id.btn_info).performClick();
		// The info button opens a dialog whose list must name the camera.
		String strInfo = rows((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview));
		assertTrue(strInfo, strInfo.contains("[ABCD-000003-00003]"));
		lvSearch.performItemClick(null, 2, 2);
		// Picking row 2 sets the search screen's result; passing it to the edit screen fills the
		// Device ID row.
		shadowOf(edit).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertTrue(rows(lvEdit), rows(lvEdit).startsWith("[Device ID][ABCD-000003-00003]\n"));

		save(list, addIntent, edit);
		Jobs.waitFor("IpcList", () -> rows(m_lv).equals(CAMERA_1 + CAMERA_2 + "[][ABCD-000003-00003]\n"));
		// Adding raises m_standIn's IpcList to 4 entries; the delete below brings it back to 3.
		assertEquals(4, m_standIn.getList("IpcList").size());
		// Run flag 0 is reached once the camera logs in; after that, its row opens the video
		// screen with its DID.
		Jobs.waitFor("the camera's login", () -> NetManageAll.getSingleton().getIpcInfo("ABCD-000003-00003").getRunFlag() == 0);
		m_lv.performItemClick(null, 2, 2);
		Intent video = shadowOf(list).getNextStartedActivity();
		assertEquals(MaVideoManageMultiDevActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("ABCD-000003-00003", video.getStringExtra("DID"));
		// The added camera is also written to the device list file.
		assertTrue(devListFile().contains("ABCD-000003-00003"));

		// Menu item 1 deletes row 2, and only after the dialog's confirm button.
		pick(list, 2, 1);
		Jobs.clickDialog(R.string.all_decided);
		Jobs.waitFor("IpcDel", () -> rows(m_lv).equals(CAMERA_1 + CAMERA_2));
		assertEquals(3, m_standIn.getList("IpcList").size());
		assertFalse(devListFile().contains("ABCD-000003-00003"));
		// The delete also removes NetManageAll's entry for the camera.
		assertEquals(null, NetManageAll.getSingleton().getIpcInfo("ABCD-000003-00003"));
	}

	@Test
	public void editedZoneReachesThePanelAndTheZoneLink() throws Exception {
		MaIpcListActivity list = openList();
		// Item 0 on row 1 opens the second camera for editing.
		pick(list, 1, 0);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(MaIpcEditActivity.class, editIntent).setup().get();
		// Row 3 of the edit list is the one set to 7.
		Jobs.edit(edit, R.id.lv_setting_system, 3, "7");
		save(list, editIntent, edit);
		// Entry 2 of m_standIn's IpcList belongs to the edited camera, and its Zone value must be
		// the one asserted here.
		assertEquals("S32,0,256|7", m_standIn.getList("IpcList").get(2).get("Zone"));
		// CtrlManage must then map zone 7 to the second camera's DID.
		Jobs.waitFor("the zone link", () -> "ABCD-000002-00002".equals(CtrlManage.getSingleton().getIpcDidByZoneNum(7)));
	}

	@Test
	public void aCameraAddedWithAWrongPasswordComesOnlineOnceItIsMended() throws Exception {
		MaIpcListActivity list = openList();
		list.findViewById(R.id.btn_save).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(MaIpcEditActivity.class, addIntent).setup().get();
		// Row 0 takes the DID and row 2 the password; with 999999 the camera is added to the list
		// but does not log in until the edit below.
		Jobs.edit(edit, R.id.lv_setting_system, 0, "ABCD-000003-00003");
		Jobs.edit(edit, R.id.lv_setting_system, 2, "999999");
		save(list, addIntent, edit);
		Jobs.waitFor("IpcList", () -> rows(m_lv).equals(CAMERA_1 + CAMERA_2 + "[][ABCD-000003-00003]\n"));

		pick(list, 2, 0);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		edit = Robolectric.buildActivity(MaIpcEditActivity.class, editIntent).setup().get();
		// Clears the password row and saves again; the wait below then sees the camera log in.
		Jobs.edit(edit, R.id.lv_setting_system, 2, "");
		save(list, editIntent, edit);
		Jobs.waitFor("the camera's login", () -> NetManageAll.getSingleton().getIpcInfo("ABCD-000003-00003").getRunFlag() == 0);
		m_lv.performItemClick(null, 2, 2);
		assertEquals(MaVideoManageMultiDevActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedIdIsNotSentAndAnUnknownCameraIsOffline() throws Exception {
		MaIpcListActivity list = openList();
		list.findViewById(R.id.btn_save).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(MaIpcEditActivity.class, addIntent).setup().get();
		// WXYZ is refused before anything is sent: a format toast shows, the screen stays open and
		// m_standIn still lists 3 entries, while the ABCD ID below is accepted.
		Jobs.edit(edit, R.id.lv_setting_system, 0, "WXYZ-000009-00009");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals(edit.getString(R.string.all_set_format_err), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(3, m_standIn.getList("IpcList").size());

		Jobs.edit(edit, R.id.lv_setting_system, 0, "ABCD-000009-00009");
		save(list, addIntent, edit);
		Jobs.waitFor("IpcList", () -> rows(m_lv).equals(CAMERA_1 + CAMERA_2 + "[][ABCD-000009-00009]\n"));
		// m_standIn does not know this camera, so tapping it shows the offline toast and starts no
		// screen.
		m_lv.performItemClick(null, 2, 2);
		assertEquals(list.getString(R.string.all_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aDeleteThePanelNeverAnswersEndsTheWait() throws Exception {
		MaIpcListActivity list = openList();
		// With m_standIn stopped, the delete never gets its reply.
		m_standIn.stop();
		pick(list, 1, 1);
		Jobs.clickDialog(R.string.all_decided);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Sixteen seconds of looper time let the wait end with the timeout toast and the dialog
		// closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(list.getString(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
