package com.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceStandIn;

/* Job: read the recorded alarms, newest first, and clear them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmLogsTest {
	private DeviceStandIn m_standIn;

	@Before
	public void setUp() throws Exception {
		m_standIn = Jobs.start();
	}

	@After
	public void tearDown() {
		Jobs.stop(m_standIn);
	}

	/* The alarm-log table, emptied: the app's database stays open across tests. */
	public static MaDataBase emptyRecords() {
		MaDataBase dataBase = new MaDataBase(RuntimeEnvironment.getApplication());
		dataBase.selectAlarmLogsTable(MaDataBase.TABLE_ALARM_LOG);
		if (!dataBase.tabIsExist(MaDataBase.TABLE_ALARM_LOG)) {
			dataBase.createTable();
		}
		dataBase.deleteAlarmLogsData();
		return dataBase;
	}

	/* Clicks the dialog's button that carries the text. */
	public static void click(Dialog dialog, int s32TextRes) {
		String strText = dialog.getContext().getString(s32TextRes);
		ViewGroup group = (ViewGroup) dialog.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		group.findViewsWithText(found, strText, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + strText);
	}

	@Test
	public void recordsAreListedNewestFirstAndDeleteEmptiesTheListAfterTheConfirm() {
		MaDataBase dataBase = emptyRecords();
		dataBase.insertAlarmLogsData("1100", "2024-05-01 08:00:00", "3", "Door");
		dataBase.insertAlarmLogsData("1401", "2024-05-02 09:30:00", "0", "");

		MaAlarmLogsActivity activity = Robolectric.buildActivity(MaAlarmLogsActivity.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.lv_setting_system);
		assertEquals(2, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("2024-05-02 09:30:00", ((TextView) row.findViewById(R.id.tv_log_time)).getText().toString());
		assertEquals(activity.getString(AlarmDefined.ALARM.get("1401")), ((TextView) row.findViewById(R.id.tv_log_title)).getText().toString());
		row = listView.getAdapter().getView(1, null, listView);
		assertEquals(activity.getString(R.string.alarm_zone) + "Door(3)", ((TextView) row.findViewById(R.id.tv_log_content)).getText().toString());

		activity.findViewById(R.id.btn_save).performClick();
		click(ShadowDialog.getLatestDialog(), R.string.all_cancel);
		assertEquals(2, listView.getAdapter().getCount());

		activity.findViewById(R.id.btn_save).performClick();
		click(ShadowDialog.getLatestDialog(), R.string.all_decided);
		assertEquals(0, listView.getAdapter().getCount());
	}
}
