package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaIndexActivity;
import com.activity.MaLoginActivity;
import com.miledor.adapter.MaSettingZoneBypassAdapter;
import com.tech.custom.PullableLoadMoreListView;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The panel's settings screens against the device stand-in: forms read, edited in their editors,
 * saved and read back (issue 11), and the lists paged and changed (issue 12).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends Jobs.WithStandIn {
	@Test
	public void systemValueEditedInTheEditorIsSavedAndShownOnReopening() throws Exception {
		Activity system = fromManage(2, SettingSystemActivity.class);
		awaitRows(system, R.id.lv_setting_system, 4);
		assertEquals("[Entry delay (s)][30]", row(system, R.id.lv_setting_system, 0));

		// A finishing editor means the value was accepted, and the row shows 45 before anything is
		// sent.
		Activity editor = Jobs.edit(system, R.id.lv_setting_system, 0, "45");
		assertTrue(editor.isFinishing());
		assertEquals("[Entry delay (s)][45]", row(system, R.id.lv_setting_system, 0));
		system.findViewById(R.id.btn_save).performClick();
		awaitToast(R.string.all_ctrl_success);
		assertEquals("S32,0,255|45", m_standIn.getValue("Sys", "EntryDelay"));

		Activity reopened = fromManage(2, SettingSystemActivity.class);
		awaitRows(reopened, R.id.lv_setting_system, 4);
		assertEquals("[Entry delay (s)][45]", row(reopened, R.id.lv_setting_system, 0));
	}

	@Test
	public void editorRefusesANumberOutOfRangeABadIpAndABadMac() throws Exception {
		Activity system = fromManage(2, SettingSystemActivity.class);
		awaitRows(system, R.id.lv_setting_system, 4);
		// Row 2 is the siren time, stored under the header "S32,1,30". The editor refuses 99,
		// stays open and names the range 1~30 in its toast.
		Activity editor = Jobs.edit(system, R.id.lv_setting_system, 2, "99");
		assertFalse(editor.isFinishing());
		assertEquals(string(R.string.all_set_format_err) + " 1~30", ShadowToast.getTextOfLatestToast());

		Activity network = fromManage(1, SettingNetWorkActivity.class);
		awaitRows(network, R.id.lv_setting_system, 6);
		// Toasts are reset before each refusal, so the toast checked belongs to that edit alone.
		ShadowToast.reset();
		// Row 1 takes an IP, and 300 is not a valid octet; row 5 takes a MAC, and the three-part
		// "00.1a.2b" is refused.
		assertFalse(Jobs.edit(network, R.id.lv_setting_system, 1, "192.168.1.300").isFinishing());
		assertEquals(string(R.string.all_set_format_err), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertFalse(Jobs.edit(network, R.id.lv_setting_system, 5, "00.1a.2b").isFinishing());
		assertEquals(string(R.string.all_set_format_err), ShadowToast.getTextOfLatestToast());

		// After the refusals the rows and the stored siren time still hold their old values.
		assertEquals("[Siren time (min)][3]", row(system, R.id.lv_setting_system, 2));
		assertEquals("[IP address][192.168.1.100]", row(network, R.id.lv_setting_system, 1));
		assertEquals("S32,1,30|3", m_standIn.getValue("Sys", "SirenTime"));
	}

	@Test
	public void dateAndTimePickedAreSavedAndShownOnReopening() throws Exception {
		// The time screen is a FragmentActivity because picker reads its support fragment manager.
		FragmentActivity time = fromManage(11, SettingTimeServerActivity.class);
		awaitRows(time, R.id.lv_setting_system, 4);
		assertEquals("[Date and time][2024-05-01 12:00:00]", row(time, R.id.lv_setting_system, 0));

		clickRow(time, R.id.lv_setting_system, 0);
		// Idling lets the fragment transaction commit, so picker finds the date dialog as fragment
		// 0.
		shadowOf(Looper.getMainLooper()).idle();
		// The date picker's done is tapped, then the time picker's done_button. The values are
		// whatever the pickers open with, so the test records the row's text rather than a fixed
		// time.
		picker(time).findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		picker(time).findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
		String strPicked = row(time, R.id.lv_setting_system, 0);
		time.findViewById(R.id.btn_save).performClick();
		awaitToast(R.string.all_ctrl_success);
		// The only requirement on the stored value is that it differs from the initial
		// "DTA,19|2024.05.01.12.00.00".
		assertFalse(m_standIn.getValue("Time", "Time").equals("DTA,19|2024.05.01.12.00.00"));

		Activity reopened = fromManage(11, SettingTimeServerActivity.class);
		awaitRows(reopened, R.id.lv_setting_system, 4);
		// The reopened row must show exactly what was shown after picking.
		assertEquals(strPicked, row(reopened, R.id.lv_setting_system, 0));
	}

	@Test
	public void wifiChosenFromTheScanIsSavedAndTheRebootSent() throws Exception {
		ScanResult scanResult = new ScanResult();
		scanResult.SSID = "HomeNet";
		// The capabilities give the scanned network a security type, which shows as "WEP" once the
		// network is picked.
		scanResult.capabilities = "[WEP][ESS]";
		ArrayList<ScanResult> listScan = new ArrayList<ScanResult>();
		listScan.add(scanResult);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(listScan);
		// The network menu logs in; its Wi-Fi row is there for the Wi-Fi model only, and the stand-in is the other one.
		Robolectric.buildActivity(SettingNetConfigActivity.class).setup();
		// The menu built above is used only for its login.
		Activity wifi = Robolectric.buildActivity(SettingWifiActivity.class).setup().get();
		awaitRows(wifi, R.id.lv_setting_system, 3);
		assertEquals("[Network name (SSID)][PanelNet]", row(wifi, R.id.lv_setting_system, 0));

		// Row 0 starts the scan list for a result. receiveResult then passes the list's result
		// back, as the framework would once the list finished.
		IntentForResult request = clickRow(wifi, R.id.lv_setting_system, 0);
		Activity list = follow(wifi, request, SettingSimpleListActivity.class);
		clickRow(list, R.id.lv_setting_system, 0);
		shadowOf(wifi).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("[Security][WEP]", row(wifi, R.id.lv_setting_system, 1));
		wifi.findViewById(R.id.btn_save).performClick();
		// The save asks for confirmation first; this all_decided confirms the save.
		Jobs.clickDialog(R.string.all_decided);
		awaitToast(R.string.all_ctrl_success);
		assertEquals("STR,7|HomeNet", m_standIn.getValue("WifiAp", "Ssid"));
		assertEquals("TYP,WEP|1", m_standIn.getValue("WifiAp", "Secure"));

		Jobs.clickDialog(R.string.all_decided);
		await("the reboot", () -> "BOL|T".equals(m_standIn.getValue("Reset", "Ret")));
	}

	@Test
	public void logShowsEveryEntryPastTheFirstPage() throws Exception {
		Activity log = fromDevice(2, SettingLogActivity.class);
		// Waiting for all seven rows makes the test depend on the pages after the first loading
		// too; row 6 is the last entry.
		awaitRows(log, R.id.lv_list, 7);
		assertEquals("[1][2024-05-01 08:00:12][Armed by user][0]", row(log, R.id.lv_list, 0));
		assertEquals("[7][2024-05-02 12:10:09][Fire alarm restored][5]", row(log, R.id.lv_list, 6));
	}

	@Test
	public void bypassToggleIsHeldByThePanelAndShownOnReopening() throws Exception {
		Activity bypass = fromDevice(0, SettingBypassActivity.class);
		awaitRows(bypass, R.id.lv_list, 8);
		toggle(bypass, 0);
		// A zone counts as bypassed when bit 4 is set in the adapter's list, and the change shows
		// only after the panel replies, hence the wait.
		await("zone 1 bypassed", () -> (zones(bypass).getList().get(0) & 4) != 0);
		assertEquals("S32,0,255|4", m_standIn.getList("ByWay").get(0).get(""));

		Activity reopened = fromDevice(0, SettingBypassActivity.class);
		awaitRows(reopened, R.id.lv_list, 8);
		assertTrue((zones(reopened).getList().get(0) & 4) != 0);
	}

	@Test
	public void bypassTimeoutShowsTheTextKeepsTheZoneAndLetsTheUserTryAgain() throws Exception {
		Activity bypass = fromDevice(0, SettingBypassActivity.class);
		awaitRows(bypass, R.id.lv_list, 8);
		Jobs.stop(m_standIn);
		ShadowToast.reset();

		toggle(bypass, 1);
		// Sixteen seconds of looper time pass the request's timeout; zone 1 keeps 0 afterwards, so
		// a failed toggle is not shown as done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(string(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());
		assertEquals(0, zones(bypass).getList().get(1).intValue());

		toggle(bypass, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		// A second toggle sends again and times out again; two toasts in all show the first
		// timeout did not block a retry.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void smartSwitchRowIsNamedAndItsNewNameIsHeld() throws Exception {
		Activity switches = fromDevice(1, SettingSmartSwtichActivity.class);
		awaitRows(switches, R.id.lv_list, 3);
		assertTrue(row(switches, R.id.lv_list, 1).startsWith("[Heater]"));

		// The tap passes the row's name as the TITLE extra to the single-switch screen.
		IntentForResult request = clickRow(switches, R.id.lv_list, 1);
		assertEquals("Heater", request.intent.getStringExtra("TITLE"));
		Activity single = follow(switches, request, SettingsingleSwitchActivity.class);
		// Row 1 of the single-switch screen holds the name.
		Jobs.edit(single, R.id.lv_setting_system, 1, "Boiler");
		single.findViewById(R.id.btn_save).performClick();
		await("the saved name", () -> single.isFinishing());
		assertEquals("STR,16|Boiler", m_standIn.getList("SwitchInfo").get(1).get("Name"));
		// The result handed back lets the list redraw row 1 with the new name without loading it
		// again.
		shadowOf(switches).receiveResult(request.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
		assertTrue(row(switches, R.id.lv_list, 1).startsWith("[Boiler]"));
	}

	@Test
	public void phoneNumberEditedIsHeldByThePanel() throws Exception {
		Activity phone = fromManage(3, SettingPhoneActivity.class);
		awaitRows(phone, R.id.lv_setting_system, 6);
		// No save is tapped here: the edit alone sends the number, and it is stored in item 2
		// under the empty label.
		Jobs.edit(phone, R.id.lv_setting_system, 2, "13900000003");
		awaitToast(R.string.all_ctrl_success);
		assertEquals("NUM,0,16|13900000003", m_standIn.getList("Phone").get(2).get(""));
	}

	@Test
	public void alarmEventSendByToggleIsSavedAndShownWhenTheRowIsRedrawn() throws Exception {
		Activity events = fromManage(7, SettingAlarmInfoActivity.class);
		// There are 30 event rows; row 0 opens an event stored under "Sendby/1100".
		awaitRows(events, R.id.lv_list, 30);
		Activity sendBy = follow(events, clickRow(events, R.id.lv_list, 0), SettingSingleAlarmInfoActivity.class);
		awaitRows(sendBy, R.id.lv_setting_system, 4);
		// Row 1's switch stands for Sms; it is drawn afresh and tapped, and the change is sent on
		// save.
		slip(sendBy, R.id.lv_setting_system, 1, R.id.sbtn_zone_bypass).performClick();
		sendBy.findViewById(R.id.btn_save).performClick();
		awaitToast(R.string.all_ctrl_success);
		assertEquals("BOL|T", m_standIn.getValue("Sendby/1100", "Sms"));
		// A second fresh draw reads m_bChecked from the adapter's data, so the change must be held
		// there and not only in the tapped view.
		assertTrue(on(slip(sendBy, R.id.lv_setting_system, 1, R.id.sbtn_zone_bypass)));
	}

	@Test
	public void rfidCardCodeEnteredIsHeldAndShownInTheList() throws Exception {
		Activity rfid = fromManage(6, SettingRfidActivity.class);
		awaitRows(rfid, R.id.lv_list, 6);
		IntentForResult request = clickRow(rfid, R.id.lv_list, 2);
		Activity card = follow(rfid, request, SettingSingleRfidActivity.class);
		// Row 0 of the card screen holds the code; the ten digits are stored under "STR,10".
		Jobs.edit(card, R.id.lv_setting_system, 0, "0012345680");
		card.findViewById(R.id.btn_save).performClick();
		await("the saved card", () -> card.isFinishing());
		assertEquals("STR,10|0012345680", m_standIn.getList("Rfid").get(2).get("Code"));
		shadowOf(rfid).receiveResult(request.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		// Card labels count from 1, so list item 2 shows "Card 3:".
		assertEquals("[Card 3:][0012345680]", row(rfid, R.id.lv_list, 2));
	}

	@Test
	public void zoneTypePickedIsHeldAndShownInTheList() throws Exception {
		Activity zones = fromManage(5, SettingZoneActivity.class);
		awaitRows(zones, R.id.lv_list, 6);
		IntentForResult request = clickRow(zones, R.id.lv_list, 2);
		Activity zone = follow(zones, request, SettingSingleZoneAreaActivity.class);
		IntentForResult pick = clickRow(zone, R.id.lv_setting_system, 0);
		Activity types = follow(zone, pick, SettingSimpleListActivity.class);
		clickRow(types, R.id.lv_setting_system, 2);
		// There are two nested results: the type list answers the zone screen, which later answers
		// the zone list.
		shadowOf(zone).receiveResult(pick.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		zone.findViewById(R.id.btn_save).performClick();
		await("the saved zone", () -> zone.isFinishing());
		// The type at position 2 of the list is stored as "|2" and shown as "Instant".
		assertTrue(m_standIn.getList("Zone").get(2).get("Type").endsWith("|2"));
		shadowOf(zones).receiveResult(request.intent, shadowOf(zone).getResultCode(), shadowOf(zone).getResultIntent());
		assertEquals("[Zone 3:][Instant]", row(zones, R.id.lv_list, 2));
	}

	@Test
	public void timedArmingChangeAfterATimeoutIsStillSent() throws Exception {
		Activity grid = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().get();
		ActivityController<SettingTimeDefenseActivity> defense = Robolectric.buildActivity(
				SettingTimeDefenseActivity.class, clickRow(grid, R.id.gv_setting, 9).intent).setup();
		awaitRows(defense.get(), R.id.lv_setting_system, 2);
		Jobs.stop(m_standIn);
		pickTimes(defense.get(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(string(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());

		// the panel is back; returning to the screen logs in again
		m_standIn = Jobs.start();
		defense.pause().resume();
		pickTimes(defense.get(), 1);
		awaitToast(R.string.all_ctrl_success);
		// Row 1's times are confirmed without turning the wheels and stored as "HMA,5|00:00".
		assertEquals("HMA,5|00:00", m_standIn.getList("Defense").get(1).get("Def"));
	}

	@Test
	public void smartSwitchToggledOnAWifiPanelReachesThatSwitch() throws Exception {
		// the WIFI model, as the login learns it from the panel's version
		m_standIn.setValue("Version", "DevType", "TYP,WIFI|1");
		MaApplication.setDevType(1);
		Activity switches = fromDevice(1, SettingSmartSwtichActivity.class);
		awaitRows(switches, R.id.lv_list, 3);
		slip(switches, R.id.lv_list, 1, R.id.sbtn_switch).performClick();
		// The switch shows off only after the panel answers; Status then reads "S32,0,3|0".
		await("the heater off", () -> !on(slip(switches, R.id.lv_list, 1, R.id.sbtn_switch)));
		assertEquals("S32,0,3|0", m_standIn.getList("SwitchInfo").get(1).get("Status"));
		// Row 2 has no registered switch, so it shows the unregistered text.
		assertEquals("[Socket 3][" + string(R.string.all_unregister) + "]", row(switches, R.id.lv_list, 2));
	}

	@Test
	public void centreNetworkRowIsHeldAndShownOnReopening() throws Exception {
		// Centre row 1 is the network form: 5 rows, with the port typed into row 2 and checked
		// under Serv/Port.
		form(() -> fromCenter(1, SettingCenterNetActivity.class), 5, 2, "7975", "Serv", "Port");
	}

	@Test
	public void centreTelephoneNumberIsHeldAndShownOnReopening() throws Exception {
		Activity tel = fromCenter(0, SettingCenterTelActivity.class);
		awaitRows(tel, R.id.lv_setting_system, 4);
		Jobs.edit(tel, R.id.lv_setting_system, 2, "4008000009");
		tel.findViewById(R.id.btn_save).performClick();
		// one SetTel for the format, then one for each number; save shows between them, and a tap
		// there starts no second sequence (replies handled one at a time, to tap right after the first)
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
			// One task runs per round, with a sleep when the looper is idle, so the loop stops
			// right after the first toast and before later replies run; up to 200 rounds.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(50);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// Exactly one toast so far: the save shows after the format is sent and before the numbers
		// are.
		assertEquals(1, ShadowToast.shownToastCount());
		tel.findViewById(R.id.btn_save).performClick();
		// The count reaches three, and is still three after reopening, so the extra tap started no
		// second sequence.
		await("every number sent", () -> ShadowToast.shownToastCount() == 3);
		assertEquals("NUM,0,16|4008000009", m_standIn.getList("Tel").get(0).get(""));

		Activity reopened = fromCenter(0, SettingCenterTelActivity.class);
		awaitRows(reopened, R.id.lv_setting_system, 4);
		assertTrue(row(reopened, R.id.lv_setting_system, 2).endsWith("[4008000009]"));
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void centreTelephoneSaveAfterATimeoutOnOpeningSendsNothing() throws Exception {
		Activity center = fromManage(0, SettingCenterActivity.class);
		Jobs.stop(m_standIn);
		Activity tel = follow(center, clickRow(center, R.id.lv_setting_system, 0), SettingCenterTelActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(View.VISIBLE, tel.findViewById(R.id.btn_save).getVisibility());
		tel.findViewById(R.id.btn_save).performClick();
		// After the timeout the save button is still visible, but a tap on it shows no loading
		// icon: nothing is sent.
		assertEquals(View.INVISIBLE, tel.findViewById(R.id.loading_icon).getVisibility());
	}

	@Test
	public void listPageLeftUnansweredIsAskedAgainOnTheNextPull() throws Exception {
		// each list screen: the panel misses its second page once, the request times out, and a pull gets the rest
		pageAgain(() -> fromDevice(2, SettingLogActivity.class), "GetLog", 7);
		// Each call gives the request the panel misses and the number of rows the screen ends
		// with.
		pageAgain(() -> fromDevice(0, SettingBypassActivity.class), "GetByWay", 8);
		pageAgain(() -> fromManage(7, SettingAlarmInfoActivity.class), "GetEvents", 30);
		pageAgain(() -> fromManage(6, SettingRfidActivity.class), "GetRfid", 6);
	}

	@Test
	public void centreRelayRowIsHeldAndThePanelIsSavedAsALoginAccount() throws Exception {
		// form returns the reopened relay screen, which is used next.
		Activity relay = form(() -> fromCenter(2, SettingCenterNetRelayActivity.class), 6, 3, "18035", "PairServ", "Port");
		// Saved accounts are cleared, so the login screen can only show the account that row 5's
		// button saves.
		Jobs.forgetAccounts();
		slip(relay, R.id.lv_setting_system, 5, R.id.layout_button).performClick();
		Jobs.clickDialog(R.string.all_decided);

		Activity login = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
		// The login screen shows the saved account as "(admin)" with the password "012345".
		assertEquals(string(R.string.login_account) + "(admin)", ((TextView) login.findViewById(R.id.tv_userId)).getText().toString());
		assertEquals("012345", ((TextView) login.findViewById(R.id.edv_psw)).getText().toString());
	}

	@Test
	public void lanRowIsHeldAndShownOnReopening() throws Exception {
		// The LAN form has 6 rows, and row 1 (Net/Ip) takes the address.
		form(() -> fromManage(1, SettingNetWorkActivity.class), 6, 1, "192.168.1.101", "Net", "Ip");
	}

	@Test
	public void emailRowIsHeldAndShownOnReopening() throws Exception {
		// The email form has 6 rows, and row 1 (Email/Smtp) takes the server.
		form(() -> fromManage(10, SettingEmailActivity.class), 6, 1, "mail.example.com", "Email", "Smtp");
	}

	@Test
	public void gprsRowIsHeldAndShownOnReopening() throws Exception {
		// The GPRS form has 3 rows, and row 0 (Gprs/Apn) takes the access point name.
		form(() -> fromManage(8, SettingAlarmGprsActivity.class), 3, 0, "web", "Gprs", "Apn");
	}

	@Test
	public void aboutShowsThePanelsVersionRows() throws Exception {
		Activity grid = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().get();
		// The grid's btn_ctrl starts the about screen for a result.
		grid.findViewById(R.id.btn_ctrl).performClick();
		Activity about = follow(grid, shadowOf(grid).getNextStartedActivityForResult(), SettingAboutVersionActivity.class);
		awaitRows(about, R.id.lv_setting_system, 4);
		// Rows 1 to 3, joined, give the type, the hardware version and the software version.
		assertEquals("[DevType][DEFAULT][HwVer][HW1.0][SwVer][SW2.1.0]", row(about, R.id.lv_setting_system, 1)
				+ row(about, R.id.lv_setting_system, 2) + row(about, R.id.lv_setting_system, 3));
	}

	@Test
	public void systemSwitchRowShowsWhatIsSentAfterARedraw() throws Exception {
		Activity system = fromManage(2, SettingSystemActivity.class);
		awaitRows(system, R.id.lv_setting_system, 4);
		// each tap is on the arm-beep row drawn anew, so it flips what the row shows
		for (String strSent : new String[] { "BOL|F", "BOL|T" }) {
			// The first tap sends "BOL|F" and the second "BOL|T", so the row starts switched on.
			slip(system, R.id.lv_setting_system, 3, R.id.sbtn_zone_bypass).performClick();
			// The toast is reset before each save, so awaitToast waits for this save's success and
			// not the previous one.
			ShadowToast.reset();
			system.findViewById(R.id.btn_save).performClick();
			awaitToast(R.string.all_ctrl_success);
			assertEquals(strSent, m_standIn.getValue("Sys", "ArmBeep"));
		}
	}

	@Test
	public void wifiNameTypedWithoutAScanIsSaved() throws Exception {
		// The scan is empty, so the SSID can come only from typing.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(new ArrayList<ScanResult>());
		// the network menu logs in, as in the test above with a scan
		Robolectric.buildActivity(SettingNetConfigActivity.class).setup();
		Activity wifi = Robolectric.buildActivity(SettingWifiActivity.class).setup().get();
		awaitRows(wifi, R.id.lv_setting_system, 3);
		Jobs.edit(wifi, R.id.lv_setting_system, 0, "HomeAP");
		assertEquals("[Network name (SSID)][HomeAP]", row(wifi, R.id.lv_setting_system, 0));
		wifi.findViewById(R.id.btn_save).performClick();
		Jobs.clickDialog(R.string.all_decided);
		awaitToast(R.string.all_ctrl_success);
		// The stored value carries the header "STR,32".
		assertEquals("STR,32|HomeAP", m_standIn.getValue("WifiAp", "Ssid"));
	}

	@Test
	public void smartSwitchRowsStayInStepWhenAStatusIsLeftOut() throws Exception {
		// Item 0 loses its Status, yet row 1 must still show Heater and carry item 1's data, so
		// the rows do not shift.
		m_standIn.dropLabel("SwitchInfo", 0, "Status");
		Activity switches = fromDevice(1, SettingSmartSwtichActivity.class);
		awaitRows(switches, R.id.lv_list, 3);
		assertTrue(row(switches, R.id.lv_list, 1).startsWith("[Heater]"));
		assertEquals("STR,16|Heater", ((Map<?, ?>) clickRow(switches, R.id.lv_list, 1).intent.getSerializableExtra("HM_DATA")).get("Name"));
	}

	@Test
	public void smartSwitchToggleThatTimesOutClosesTheWait() throws Exception {
		Activity switches = fromDevice(1, SettingSmartSwtichActivity.class);
		awaitRows(switches, R.id.lv_list, 3);
		Jobs.stop(m_standIn);
		slip(switches, R.id.lv_list, 0, R.id.sbtn_switch).performClick();
		// The tap shows a waiting dialog; after the 16-second timeout the dialog must be closed.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A form's job: a row edited, saved, held by the stand-in with its header and shown on reopening; gives the reopened form. */
	private Activity form(Supplier<Activity> open, int s32Rows, int s32Row, String strTyped, String strGroup, String strLabel)
			throws Exception {
		// The header is read before the edit: for "S32,0,255|45" it is "S32,0,255". split takes a
		// regex, so the bar is escaped.
		String strHeader = m_standIn.getValue(strGroup, strLabel).split("\\|")[0];
		Activity form = open.get();
		awaitRows(form, R.id.lv_setting_system, s32Rows);
		assertTrue(Jobs.edit(form, R.id.lv_setting_system, s32Row, strTyped).isFinishing());
		form.findViewById(R.id.btn_save).performClick();
		awaitToast(R.string.all_ctrl_success);
		assertEquals(strHeader + "|" + strTyped, m_standIn.getValue(strGroup, strLabel));

		Activity reopened = open.get();
		awaitRows(reopened, R.id.lv_setting_system, s32Rows);
		assertTrue(row(reopened, R.id.lv_setting_system, s32Row).endsWith("[" + strTyped + "]"));
		return reopened;
	}

	/** Opens a list screen whose page at offset 5 the panel leaves unanswered once; after the timeout a pull loads every row. */
	private void pageAgain(Supplier<Activity> open, String strGet, int s32Rows) throws Exception {
		m_standIn.setValue("Unanswered", strGet, "5");
		Activity screen = open.get();
		await(strGet + " at 5 asked", () -> m_standIn.getValue("Unanswered", strGet) == null);
		// Sixteen seconds pass the request's timeout, which shows the timeout toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(string(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());

		// scrolled to the end and let go, as a user pulls up for more
		PullableLoadMoreListView list = (PullableLoadMoreListView) screen.findViewById(R.id.lv_list);
		// The last row is selected and the looper idled, so the list sits at its end before the
		// scroll state is set.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Passing SCROLL_STATE_IDLE directly stands for letting go after the pull, which asks for
		// the missing rows.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		awaitRows(screen, R.id.lv_list, s32Rows);
	}

	/** Opens a row of the centre menu, the Manage grid's first tile. */
	private <T extends Activity> T fromCenter(int s32Position, Class<T> expected) {
		Activity center = fromManage(0, SettingCenterActivity.class);
		// The centre menu is tile 0 of the Manage grid.
		return follow(center, clickRow(center, R.id.lv_setting_system, s32Position), expected);
	}

	/** A view of a row as drawn, such as its switch. */
	private static View slip(Activity activity, int s32ListId, int s32Position, int s32SlipId) {
		ListView list = (ListView) activity.findViewById(s32ListId);
		// A null convertView makes the adapter draw a new row from its current data; the row is
		// not attached to the list.
		return list.getAdapter().getView(s32Position, null, list).findViewById(s32SlipId);
	}

	private static boolean on(View slip) {
		// The switch's state is read from its private m_bChecked field by reflection.
		return ReflectionHelpers.<Boolean>getField(slip, "m_bChecked");
	}

	/** Taps a schedule row and confirms the arm and then the disarm time the wheels show. */
	private static void pickTimes(Activity defense, int s32Row) {
		clickRow(defense, R.id.lv_setting_system, s32Row);
		// The first OK confirms the arm time; the disarm dialog then becomes the latest dialog,
		// and the second OK confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	/** Opens a tile of the Manage grid, which logs in to the stand-in as it resumes. */
	private <T extends Activity> T fromManage(int s32Position, Class<T> expected) {
		Activity grid = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().get();
		return follow(grid, clickRow(grid, R.id.gv_setting, s32Position), expected);
	}

	/** Opens a row of the Device tab, which logs in to the stand-in as it resumes. */
	private <T extends Activity> T fromDevice(int s32Position, Class<T> expected) {
		Activity index = Robolectric.buildActivity(MaIndexActivity.class).setup().get();
		return follow(index, clickRow(index, R.id.lv_module, s32Position), expected);
	}

	/** Taps a row as drawn, and returns the screen it started, if any. */
	private static IntentForResult clickRow(Activity activity, int s32ListId, int s32Position) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(s32ListId);
		// The position is passed as the id as well. The method returns the next activity started
		// for a result, or null when the tap started none.
		list.performItemClick(list.getAdapter().getView(s32Position, null, list), s32Position, s32Position);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private static <T extends Activity> T follow(Activity from, IntentForResult started, Class<T> expected) {
		// The class is checked first, then the activity is built from the same intent, so its
		// extras arrive as sent.
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, started.intent).setup().get();
	}

	private static void toggle(Activity bypass, int s32Zone) {
		slip(bypass, R.id.lv_list, s32Zone, R.id.sbtn_zone_bypass).performClick();
	}

	private static MaSettingZoneBypassAdapter zones(Activity bypass) {
		ListView list = (ListView) bypass.findViewById(R.id.lv_list);
		// The list's adapter is a HeaderViewListAdapter wrapping the zone adapter, so it is
		// unwrapped to reach the zone data.
		return (MaSettingZoneBypassAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The texts a row shows, each in brackets. */
	private static String row(Activity activity, int s32ListId, int s32Position) {
		ListView list = (ListView) activity.findViewById(s32ListId);
		StringBuilder sb = new StringBuilder();
		// texts walks the freshly drawn row, giving for example "[Entry delay (s)][30]".
		texts(list.getAdapter().getView(s32Position, null, list), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		// Only visible, non-empty TextViews count, including subclasses such as buttons; children
		// are visited depth first in layout order.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** The dialog of the date or time picker on show. */
	private static Dialog picker(FragmentActivity activity) {
		// The first fragment is taken to be the picker on show, date or time.
		return ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
	}

	private static String string(int s32Id) {
		return RuntimeEnvironment.getApplication().getString(s32Id);
	}

	private static void awaitRows(final Activity activity, final int s32ListId, final int s32Rows) throws Exception {
		ListView list = (ListView) activity.findViewById(s32ListId);
		// Footer views count in getCount, so they are subtracted; 7 rows plus a footer gives 8,
		// which is still 7 here.
		await(s32Rows + " rows", () -> list.getCount() - list.getFooterViewsCount() == s32Rows);
	}

	private static void awaitToast(final int s32Id) throws Exception {
		// Only the latest toast's text is compared, so an earlier matching toast does not end the
		// wait.
		await(string(s32Id), () -> string(s32Id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Like Jobs.waitFor, but lets the main looper's clock move on a little, for the lists' delayed loads. */
	private static void await(String strWhat, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// The condition is checked once more outside the loop, so a wait that ran out fails with
		// the name of what was awaited.
		assertTrue("timed out waiting for " + strWhat, condition.call());
	}
}
