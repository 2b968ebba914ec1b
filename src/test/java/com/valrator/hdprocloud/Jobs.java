package com.valrator.hdprocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.seldeto.api.ComCore;
import com.seldeto.api.NetCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.database.MaDataBase;
import com.miledor.SettingEditParaActivity;
import com.tech.struct.StructAccount;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.DeviceStandIn;

/**
 * Shared steps of the job tests: the device stand-in on free ports, the saved login pointing at it
 * (so MaBaseActivity.onResume logs in there by itself), waiting for replies, and closing the links.
 */
public final class Jobs {
	private Jobs() {
	}

	/** A test class with the stand-in started before each test and stopped after it. */
	public abstract static class WithStandIn {
		protected DeviceStandIn m_standIn;

		@Before
		public void startStandIn() throws Exception {
			m_standIn = start();
		}

		/** Also drops the screen CtrlManage answers to, as a new process has none: a finished screen must not take the next test's login reply. */
		@After
		public void stopStandIn() {
			stop(m_standIn);
			ReflectionHelpers.setField(CtrlManage.getSingleton(), "m_handler", null);
		}
	}

	public static DeviceStandIn start() throws Exception {
		DeviceStandIn standIn = new DeviceStandIn(0);
		System.setProperty("smartconfig.port", String.valueOf(standIn.getSmartConfigPort()));
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putString("MA_LOGIN_IP", "127.0.0.1").putInt("MA_LOGIN_PORT", standIn.getPanelPort())
				.putString("MA_LOGIN_USER_ID", "admin").putString("MA_LOGIN_USER_PWD", "012345")
				.putString("MA_CMS_IP", "127.0.0.1").commit();
		return standIn;
	}

	/** Saves a device account as MaCreateActivity does and returns its row id. */
	public static long saveAccount(String strName, String strIp, int s32Port) {
		MaDataBase dataBase = new MaDataBase(RuntimeEnvironment.getApplication());
		dataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);
		if (!dataBase.tabIsExist(MaDataBase.TABLE_ACCOUNT)) {
			dataBase.createTable();
		}
		StructAccount account = new StructAccount();
		account.setAccount(strName);
		account.setId("admin");
		account.setPsw("012345");
		account.setRemember(1);
		account.setType(0);
		account.setIp(strIp);
		account.setPort(s32Port);
		account.setUid("");
		return dataBase.insertAccountData(account);
	}

	/** MaDataBase keeps one open database for the whole JVM: drop the accounts and domains an earlier test saved. */
	public static void forgetAccounts() {
		MaDataBase dataBase = new MaDataBase(RuntimeEnvironment.getApplication());
		for (String strTable : new String[] { MaDataBase.TABLE_ACCOUNT, MaDataBase.TABLE_DOMAIN }) {
			if (dataBase.tabIsExist(strTable)) {
				dataBase.deleteTable(strTable);
			}
		}
	}

	/** The alarm-log table, emptied: the app's database stays open across tests. */
	public static MaDataBase emptyRecords() {
		MaDataBase dataBase = new MaDataBase(RuntimeEnvironment.getApplication());
		dataBase.selectAlarmLogsTable(MaDataBase.TABLE_ALARM_LOG);
		if (!dataBase.tabIsExist(MaDataBase.TABLE_ALARM_LOG)) {
			dataBase.createTable();
		}
		dataBase.deleteAlarmLogsData();
		return dataBase;
	}

	/** Clicks the button of the latest dialog, which must be showing, that reads this text. */
	public static void clickDialog(int s32Text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String strText = dialog.getContext().getString(s32Text);
		ArrayList<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, strText, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && ((Button) view).getText().toString().equals(strText)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + strText);
	}

	/** Starts the screen the intent names, as the system would. */
	public static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps the list's row, types into the SettingEditParaActivity it opens and saves; an accepted value goes back to the screen. */
	public static Activity edit(Activity screen, int s32ListId, int s32Row, String strText) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(s32ListId);
		list.performItemClick(list.getAdapter().getView(s32Row, null, list), s32Row, s32Row);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingEditParaActivity.class.getName(), intent.getComponent().getClassName());
		Activity editor = Robolectric.buildActivity(SettingEditParaActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.edt_content)).setText(strText);
		editor.findViewById(R.id.btn_save).performClick();
		if (editor.isFinishing()) {
			shadowOf(screen).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		}
		return editor;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(String strWhat, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out waiting for " + strWhat, condition.call());
	}

	/** Closes both links as the app does on leaving, so the next test starts with none. */
	public static void stop(DeviceStandIn standIn) {
		long s64Manage = CtrlManage.getSingleton().getManage();
		if (s64Manage != 0) {
			CtrlManage.getSingleton().resetManage();
			ComCore.CMStopRun(s64Manage);
			ComCore.CMCloseHandle(s64Manage);
		}
		long s64ManageAll = NetManageAll.getSingleton().getManageAll();
		if (s64ManageAll != 0) {
			NetManageAll.getSingleton().resetManageAll();
			NetCore.NAStopRun(s64ManageAll);
			NetCore.NACloseHandle(s64ManageAll);
		}
		standIn.stop();
	}
}
