package com.valrator.hdprocloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.seldeto.api.ComCore;
import com.seldeto.api.NetCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.database.MaDataBase;
import com.tech.struct.StructAccount;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.DeviceStandIn;

/**
 * Shared steps of the job tests: the device stand-in on free ports, the saved login pointing at it
 * (so MaBaseActivity.onResume logs in there by itself), waiting for replies, and closing the links.
 */
public final class Jobs {
	private Jobs() {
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
