/*
 * Robolectric tests of logging in to a panel and of coming back to a screen once the panel link
 * has been closed. Each test starts with Jobs.forgetAccounts. Accounts are then saved through
 * Jobs.saveAccount and chosen from the launcher's account popup with launcherWith. login presses
 * the button and waits for the launcher to finish and start MaMainActivity. Failure cases check
 * the toast shown, that the wait dialog is gone and that the launcher stays open. The last test
 * closes the link by stopping the index screen and expects a fresh state read on return.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;
import com.server.PushService;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: log in to a panel from the launcher, and come back to a screen after the link was closed. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends Jobs.WithStandIn {
	@Before
	public void setUp() {
		Jobs.forgetAccounts();
	}

	/**
	 * Returns the same preference file that the app writes its login values to.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MaApplication.getPreferencesName(),
				Context.MODE_PRIVATE);
	}

	/** The launcher, with the account picked from the popup's row. */
	static MaLoginActivity launcherWith(int s32Row) {
		// Clicking layout_userId opens the account popup; its list is then found through the
		// latest popup window.
		MaLoginActivity activity = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
		activity.findViewById(R.id.layout_userId).performClick();
		ListView listView = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_account);
		// The row's id is passed along with its position, so the click acts as a tap on that row.
		listView.performItemClick(null, s32Row, listView.getItemIdAtPosition(s32Row));
		return activity;
	}

	/** Login, then wait until the launcher has started the main screen. */
	static void login(final MaLoginActivity activity) throws Exception {
		activity.findViewById(R.id.btn_login).performClick();
		// The launcher finishing after the login click is the sign that the login succeeded.
		Jobs.waitFor("the main screen", () -> activity.isFinishing());
		assertEquals(MaMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginByDomainFromThePopupOpensTheMainScreen() throws Exception {
		// Preferences are cleared so every value checked below must come from this login.
		prefs().edit().clear().commit();
		// The account names the panel by "localhost", so the login has to resolve it; the second
		// account is never used.
		long s64Id = Jobs.saveAccount("Stand-in by name", "localhost", m_standIn.getPanelPort());
		Jobs.saveAccount("Other panel", "127.0.0.1", 1);
		MaLoginActivity activity = launcherWith(0);
		assertEquals("Stand-in by name", ((TextView) activity.findViewById(R.id.tv_userId)).getText().toString());
		assertEquals("012345", ((EditText) activity.findViewById(R.id.edv_psw)).getText().toString());

		login(activity);

		SharedPreferences prefs = prefs();
		// The saved account id must come back as MA_LOGIN_ID; it is stored as an int and compared
		// with the long returned by saveAccount.
		assertEquals(s64Id, prefs.getInt("MA_LOGIN_ID", 0));
		// The stored IP is the resolved address, not the name "localhost".
		assertEquals("127.0.0.1", prefs.getString("MA_LOGIN_IP", null));
		assertEquals(m_standIn.getPanelPort(), prefs.getInt("MA_LOGIN_PORT", 0));
		assertEquals("admin", prefs.getString("MA_LOGIN_USER_ID", null));
		assertEquals("012345", prefs.getString("MA_LOGIN_USER_PWD", null));
		assertTrue(prefs.getBoolean("MA_LOGIN_MODE", false));
		// The P2P address is the camera port on the resolved address, the same value loginCameras
		// in LiveViewTest writes by hand.
		assertEquals("127.0.0.1:" + m_standIn.getCameraPort(), prefs.getString("MA_LOGIN_P2P_ADDR", null));

		MaDataBase dataBase = new MaDataBase(activity);
		dataBase.selectDomainTable(MaDataBase.TABLE_DOMAIN);
		// The domain table must map "localhost" to the address it resolved to.
		Cursor cursor = dataBase.fetchDomainData("localhost");
		assertTrue(cursor.moveToNext());
		assertEquals("127.0.0.1", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_DOMAIN_IP)));

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		// The push service is given the account's name, not the resolved address, along with the
		// panel port.
		assertEquals("localhost", service.getStringExtra("IP"));
		assertEquals(m_standIn.getPanelPort(), service.getIntExtra("PORT", 0));
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// A repeating alarm with a 60000 ms interval, i.e. one minute, is scheduled as well.
		assertEquals(60000L, shadowOf(alarmManager).getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void wrongPasswordFailsAndTheScreenStaysUsable() throws Exception {
		Jobs.saveAccount("Stand-in panel", "127.0.0.1", m_standIn.getPanelPort());
		final MaLoginActivity activity = launcherWith(0);
		EditText edtPsw = (EditText) activity.findViewById(R.id.edv_psw);
		// Overrides the saved password so the panel refuses the login.
		edtPsw.setText("999999");
		activity.findViewById(R.id.btn_login).performClick();
		Jobs.waitFor("login_fail", () -> activity.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
		// The retry waits for the failed link to close (getManage back to 0), so the second login
		// starts on a new link.
		Jobs.waitFor("the link closed", () -> CtrlManage.getSingleton().getManage() == 0);

		edtPsw.setText("012345");
		login(activity);
	}

	@Test
	public void aVersionErrorFailsTheLoginAndEndsTheWait() throws Exception {
		// m_standIn is told to answer the Version request with this Err value, which must fail the
		// login as a wrong password does.
		m_standIn.setValue("Version", "Err", "ERR|01");
		Jobs.saveAccount("Stand-in panel", "127.0.0.1", m_standIn.getPanelPort());
		final MaLoginActivity activity = launcherWith(0);
		activity.findViewById(R.id.btn_login).performClick();
		Jobs.waitFor("login_fail", () -> activity.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noAnswerEndsTheWaitEvenWithNoSavedAccount() throws Exception {
		// a fresh install: nothing saved, so no panel can answer
		MaLoginActivity activity = Robolectric.buildActivity(MaLoginActivity.class).setup().get();
		activity.findViewById(R.id.btn_login).performClick();
		// The wait dialog must appear first, or the check that it later closes would prove
		// nothing.
		Jobs.waitFor("the wait dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// 15.5 s of wall-clock time pass before polling.
		Thread.sleep(15500);
		Jobs.waitFor("the wait to end", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void comingBackAfterTheLinkWasClosedLogsInAgain() throws Exception {
		// With the link open, the state becomes visible and is not the armed text; later it must
		// change to armed.
		ActivityController<MaIndexActivity> controller = Robolectric.buildActivity(MaIndexActivity.class).setup();
		final TextView tvStatus = (TextView) controller.get().findViewById(R.id.tv_status);
		final String strArm = controller.get().getString(R.string.index_status) + controller.get().getString(R.string.all_system_arm);
		Jobs.waitFor("the first state", () -> tvStatus.getText().length() > 0);
		assertNotEquals(strArm, tvStatus.getText().toString());

		ActivityManager activityManager = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
		// An empty process list makes ActivityManager report no running app processes.
		shadowOf(activityManager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		controller.pause().stop();
		// Stopping with that empty list closes the panel link; the wait ensures it is closed
		// before the panel's state changes.
		Jobs.waitFor("the link closed", () -> CtrlManage.getSingleton().getManage() == 0);
		// The alarm is sent while no link is open, so the screen can learn of it only by reading
		// the state again after returning.
		m_standIn.sendAlarm("3401", 1);

		controller.restart().resume();
		Jobs.waitFor("the state read again", () -> strArm.equals(tvStatus.getText().toString()));
	}
}
