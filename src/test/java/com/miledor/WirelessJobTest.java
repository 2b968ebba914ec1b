package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: wireless devices, from the wireless menu: learning and saving, codes typed in the lists, switch scan, FSK devices. */
@RunWith(RobolectricTestRunner.class)
public class WirelessJobTest extends Jobs.WithStandIn {
	/** Logged in from the wireless menu of this device type, the screen its row opens. */
	private static Activity open(int s32DevType, int s32Row) throws Exception {
		// Set before the menu is built; the tests use types 0 and 1, whose menus open different
		// screens from the same row index, for example row 0 opens the remote list for type 0 and
		// the switch scan for type 1.
		MaApplication.setDevType(s32DevType);
		Activity menu = Robolectric.buildActivity(SettingWirelessActivity.class).setup().get();
		// The row is clicked only once CtrlManage holds a nonzero manage handle.
		Jobs.waitFor("login", () -> CtrlManage.getSingleton().getManage() != 0);
		((ListView) menu.findViewById(R.id.lv_setting_system)).performItemClick(null, s32Row, s32Row);
		// Robolectric only records the intent the menu starts, so Jobs.open builds that screen by
		// hand.
		return Jobs.open(shadowOf(menu).getNextStartedActivity());
	}

	/** The texts of a view and its children, each in brackets. */
	public static String texts(View view) {
		// A TextView, which also covers Button and EditText, ends the descent: a row holding
		// "Remote 1" and "100200301" gives "[Remote 1][100200301]".
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		StringBuilder sb = new StringBuilder();
		// Children are visited depth first in index order; a view that is neither a TextView nor a
		// ViewGroup adds nothing, so it gives "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The texts of a list's rows, one line each. */
	public static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Passing null as the convert view makes the adapter build every row fresh, including
			// rows that are not on screen.
			sb.append(texts(lv.getAdapter().getView(i, null, lv))).append("\n");
		}
		return sb.toString();
	}

	public static String dialog() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Drops everything up to the first '|': "STR,9|123456789" gives "123456789"; with no '|',
	 * indexOf gives -1, which becomes 0, so the whole string is returned.
	 */
	private static String value(String strRaw) {
		return strRaw.substring(strRaw.indexOf('|') + 1);
	}

	@Test
	public void learnSaveAndDeleteADevice() throws Exception {
		final Activity activity = open(0, 3);
		final ListView lv = (ListView) activity.findViewById(R.id.lv_list);
		// The add button becomes visible only after all three lists have loaded.
		Jobs.waitFor("the three lists", () -> activity.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
		assertEquals("[Remote 1][100200301]\n[Remote 2][100200302]\n[Detector 1][200300401]\n[Detector 2][200300402]\n"
				+ "[Detector 3][200300403]\n[Switch 1][300400501]\n[Switch 2][300400502]\n", rows(lv));

		activity.findViewById(R.id.btn_add).performClick();
		Jobs.waitFor("WlsStudy", () -> dialog().contains("ID: "));
		// (?s) lets .* run across the newline inside the dialog text, so only the digits after
		// "ID: " are kept.
		String strCode = dialog().replaceAll("(?s).*ID: (\\d+).*", "$1");
		assertTrue(dialog(), dialog().contains("[Add Detector\nID: " + strCode + "]"));
		Jobs.clickDialog(R.string.all_decided);
		// The saved code appears as the fourth detector once the screen reloads its lists.
		Jobs.waitFor("WlsSave and the reload", () -> rows(lv).contains("[Detector 4][" + strCode + "]"));
		assertEquals(strCode, value(m_standIn.getList("Sensor").get(3).get("")));

		// After the add, rows 0-1 are remotes and rows 2-5 are detectors 1-4, so row 5 is the
		// detector just learned.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 5, 5);
		Jobs.clickDialog(R.string.all_decided);
		Jobs.waitFor("SetSensor", () -> !rows(lv).contains(strCode));
		// A deleted slot stays in place and is written as nine zeros rather than removed.
		assertEquals("000000000", value(m_standIn.getList("Sensor").get(3).get("")));
	}

	@Test
	public void aDeleteThatTimesOutLetsTheNextLongPressAskAgain() throws Exception {
		final Activity activity = open(0, 3);
		final ListView lv = (ListView) activity.findViewById(R.id.lv_list);
		Jobs.waitFor("the three lists", () -> activity.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
		// Stopped only after the lists have loaded, so the delete is the request that gets no
		// reply.
		Jobs.stop(m_standIn);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		Jobs.clickDialog(R.string.all_decided);
		// Sixteen seconds of looper time pass at once, enough for the delete's wait to run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(activity.getString(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());

		// A second long press on the same row must show its confirm dialog again once the
		// timed-out delete has ended.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void learningFailsWhenTheListIsFull() throws Exception {
		final Activity activity = open(0, 3);
		Jobs.waitFor("the three lists", () -> activity.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.btn_add).performClick();
		Jobs.waitFor("a detector", () -> dialog().contains("Add Detector"));
		// Retry offers another device type: the detector is followed by a remote.
		Jobs.clickDialog(R.string.device_retry);
		Jobs.waitFor("a remote", () -> dialog().contains("Add Remote"));
		Jobs.clickDialog(R.string.device_retry);
		// After the second retry, the screen shows the error toast instead of offering another
		// device.
		Jobs.waitFor("the error", () -> activity.getString(R.string.device_config_dialog_worng).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("300400502", value(m_standIn.getList("Switch").get(1).get("")));
	}

	@Test
	public void aTypedCodeIsWrittenAndARefusedOneIsNot() throws Exception {
		final Activity activity = open(0, 0);
		final ListView lv = (ListView) activity.findViewById(R.id.lv_list);
		// Rows on this screen carry a colon, and an empty slot shows nine zeros.
		Jobs.waitFor("GetRemote", () -> rows(lv).startsWith("[Remote 1:][100200301]\n[Remote 2:][100200302]\n[Remote 3:][000000000]\n"));

		// Nine characters, but one is not a digit: the format error toast shows and nothing is
		// sent.
		Jobs.edit(activity, R.id.lv_list, 2, "12345678A");
		assertEquals(activity.getString(R.string.all_set_format_err), ShadowToast.getTextOfLatestToast());
		assertEquals("000000000", value(m_standIn.getList("Remote").get(2).get("")));
		Jobs.edit(activity, R.id.lv_list, 2, "123456789");
		Jobs.waitFor("SetRemote", () -> activity.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456789", value(m_standIn.getList("Remote").get(2).get("")));
		assertTrue(rows(lv).contains("[Remote 3:][123456789]"));
	}

	@Test
	public void scanAddsTheSwitchThePanelFinds() throws Exception {
		final Activity activity = open(1, 0);
		final ListView lv = (ListView) activity.findViewById(R.id.lv_setting_system);
		Jobs.waitFor("SwList", () -> activity.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE);
		// A switch is shown with a dotted address rather than a nine-digit code.
		assertEquals("[Switch 1:][00.11.22.33.44.01]\n", rows(lv));
		// On this screen the save button starts the scan.
		activity.findViewById(R.id.btn_save).performClick();
		Jobs.waitFor("SwScan and SwList", () -> rows(lv).equals("[Switch 1:][00.11.22.33.44.01]\n[Switch 2:][00.11.22.33.44.02]\n"));
	}

	@Test
	public void fskDevicesAreListedLearntAndDeleted() throws Exception {
		final Activity activity = open(1, 1);
		final ListView lv = (ListView) activity.findViewById(R.id.lv_list);
		Jobs.waitFor("GetWlsList", () -> rows(lv).equals("[Remote 1][400500601]\n[Detector 2][400500602]\n"));

		activity.findViewById(R.id.btn_add).performClick();
		Jobs.waitFor("FskStudy and the reload", () -> lv.getAdapter().getCount() == 3 && activity.findViewById(R.id.btn_add).isShown());
		String strCode = value(m_standIn.getList("WlsList").get(2).get("Code"));
		assertTrue(rows(lv), rows(lv).endsWith("[Detector 3][" + strCode + "]\n"));

		// Row 0 is Remote 1.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		Jobs.clickDialog(R.string.all_decided);
		Jobs.waitFor("DelWlsDev", () -> lv.getAdapter().getCount() == 2);
		// The remaining rows keep their numbers: nothing is renumbered after the delete.
		assertEquals("[Detector 2][400500602]\n[Detector 3][" + strCode + "]\n", rows(lv));
		// Unlike the Sensor list, the FSK list shrinks when a device is removed.
		assertEquals(2, m_standIn.getList("WlsList").size());
	}

	@Test
	public void aListThatTimesOutStopsLoading() throws Exception {
		// Stopped before the screen opens, so its first list request goes unanswered.
		Jobs.stop(m_standIn);
		final Activity activity = open(0, 1);
		final ListView lv = (ListView) activity.findViewById(R.id.lv_list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		// The timeout shows the network-timeout toast.
		assertEquals(activity.getString(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());
		// the footer's spinner
		assertEquals(View.GONE, ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).getVisibility());
	}

	@Test
	public void scanScreenThatTimesOutLetsTheUserScan() throws Exception {
		Jobs.stop(m_standIn);
		final Activity activity = open(1, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		// The scan button is shown even though the switch list never arrived.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save).getVisibility());
		activity.findViewById(R.id.btn_save).performClick();
		// The scan opens a wait dialog, and the second idle closes it once the scan times out.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void listErrorAfterAScanClosesTheWait() throws Exception {
		final Activity activity = open(1, 0);
		Jobs.waitFor("SwList", () -> activity.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE);
		m_standIn.setValue("SwList", "Err", "ERR|01");
		activity.findViewById(R.id.btn_save).performClick();
		Jobs.waitFor("SwScan and SwList", () -> activity.getString(R.string.wireless_not_found).equals(ShadowToast.getTextOfLatestToast()));
		// The failed list after the scan closes the wait dialog as well as showing the not-found
		// toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
