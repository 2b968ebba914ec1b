package com.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;

import com.activity.MaAlarmPopupActivity;
import com.activity.MaRestartAppActivity;
import com.activity.MaSettingActivity;
import com.activity.MaVideoManageMultiDevActivity;
import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/* Job: an alarm typed into the stand-in reaches the app through PushService, is recorded and told of. */
@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest extends Jobs.WithStandIn {
	private Application m_app;
	private ServiceController<PushService> m_service;
	private MaDataBase m_records;

	@Before
	public void setUp() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		CtrlManage.getSingleton().clearIpcList();
		// Emptied each time because the app's database stays open for the whole JVM; this lets the
		// first test expect exactly one row.
		m_records = Jobs.emptyRecords();
		// Robolectric's MediaPlayer plays only sources it is told of: the alarm sound R.raw.beep
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + m_app.getPackageName() + "/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// as the login starts it
		Intent intent = new Intent(m_app, PushService.class).putExtra("IP", "127.0.0.1")
				.putExtra("PORT", m_standIn.getPanelPort()).putExtra("ID", "admin");
		m_service = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		m_service.destroy();
	}

	/* Types the alarm into the stand-in once the push link has registered. */
	private void alarm(final String strCid, final int s32Zone) throws Exception {
		// Retries sendAlarm, idling the main looper between tries, until it returns a positive
		// count.
		Jobs.waitFor("the push link", () -> m_standIn.sendAlarm(strCid, s32Zone) > 0);
	}

	private List<Notification> notifications() {
		// Every notification posted since the test began, as the shadow NotificationManager keeps
		// them.
		return shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification waitForNotification() throws Exception {
		Jobs.waitFor("the notification", () -> !notifications().isEmpty());
		// Only the first notification is returned, which is why the switch test cancels all of
		// them before sending more alarms.
		return notifications().get(0);
	}

	@Test
	public void alarmPostsTheNotificationTheRecordAndTheAlarmDialog() throws Exception {
		alarm("1100", 3);
		Notification notification = waitForNotification();

		// AlarmDefined.ALARM maps a CID to a string resource id.
		String strAlarm = m_app.getString(AlarmDefined.ALARM.get("1100"));
		// The zone part is the zone name followed by its number in brackets: "Zone 3(3)".
		String strZone = m_app.getString(R.string.alarm_zone) + "Zone 3(3)";
		assertEquals(m_app.getString(R.string.alarm_status) + strAlarm, shadowOf(notification).getContentTitle());
		assertEquals(strAlarm + " " + strZone, shadowOf(notification).getContentText());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The table must be selected before fetchAllAlarmLogsData reads from it.
		m_records.selectAlarmLogsTable(MaDataBase.TABLE_ALARM_LOG);
		Cursor cursor = m_records.fetchAllAlarmLogsData();
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("1100", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_CID)));
		assertEquals("3", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_ZONE)));
		assertEquals("Zone 3", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_ZONE_NAME)));
		// The time is stored as text shaped yyyy-MM-dd HH:mm:ss.
		assertTrue(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_TIME)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void tappingTheNotificationLogsInAgainAndOpensTheZonesCamera() throws Exception {
		alarm("1100", 2);
		// The notification's PendingIntent keeps the intent it wraps, and that intent names the
		// restart screen.
		Intent intent = shadowOf(waitForNotification().contentIntent).getSavedIntent();
		assertEquals(MaRestartAppActivity.class.getName(), intent.getComponent().getClassName());

		// The restart screen logs in again and then starts the camera screen for the zone.
		Robolectric.buildActivity(MaRestartAppActivity.class, intent).setup();
		Jobs.waitFor("the camera screen", () -> shadowOf(m_app).peekNextStartedActivity() != null);
		Intent next = shadowOf(m_app).getNextStartedActivity();
		assertEquals(MaVideoManageMultiDevActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ABCD-000002-00002", next.getStringExtra("DID"));
	}

	@Test
	public void stateCodeSetsThePanelStateAndTheSwitchGatesTheNotifications() throws Exception {
		// Built first so that its alarm switch can be clicked once the state code has been seen.
		MaSettingActivity setting = Robolectric.buildActivity(MaSettingActivity.class).setup().get();
		alarm("1401", 0);
		// For 1401 the title is the code's own text, without the alarm_status prefix that 1100
		// gets.
		assertEquals(m_app.getString(R.string.alarm_1401), shadowOf(waitForNotification()).getContentTitle());

		setting.findViewById(R.id.sbtn_alarmSwitch).performClick();
		((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		alarm("1100", 1);
		alarm("3401", 0);
		// Waiting for the later 3401 to set the status to 0 gives the earlier 1100 time to arrive
		// before the test asserts that nothing was posted.
		Jobs.waitFor("armed", () -> CtrlManage.getSingleton().getDevStatus() == 0);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void inTheServiceProcessTheReceiverOpensTheAlarmScreen() throws Exception {
		// A process named after the package plus ":remote" and carrying this pid makes the app see
		// itself as running in that process.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				m_app.getPackageName() + ":remote", Process.myPid(), null);
		shadowOf((ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		alarm("1100", 1);
		Jobs.waitFor("the alarm screen", () -> shadowOf(m_app).peekNextStartedActivity() != null);
		// In that process the alarm starts MaAlarmPopupActivity.
		assertEquals(MaAlarmPopupActivity.class.getName(), shadowOf(m_app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherAppsAlarmBroadcastPostsNothing() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		// The other package gets a data directory so that a context can be created for it.
		other.applicationInfo.dataDir = m_app.getCacheDir().getPath();
		shadowOf(m_app.getPackageManager()).installPackage(other);
		Intent intent = new Intent(MaApplication.ACTION_NAME).putExtra("ALARM_CID", "1100").putExtra("ALARM_ZONE", "1");
		// The broadcast uses the app's own action and extras but comes from another package's
		// context.
		m_app.createPackageContext("com.example.other", 0).sendBroadcast(intent);
		// Idling delivers the broadcast before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void atBootThePushServiceStartsWithTheSavedPanel() {
		// Idling afterwards lets the boot receiver run before its started service is read.
		m_app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent intent = shadowOf(m_app).getNextStartedService();
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
		// IP, port and ID are the values Jobs.start saved in the login preferences.
		assertEquals("127.0.0.1", intent.getStringExtra("IP"));
		assertEquals(m_standIn.getPanelPort(), intent.getIntExtra("PORT", -1));
		assertEquals("admin", intent.getStringExtra("ID"));
	}
}
