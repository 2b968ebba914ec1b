/*
 * Checks the alarm log screen against records written straight into the database. The list shows
 * the later record first, takes titles from AlarmDefined.ALARM by alarm code and builds the zone
 * line from zone name and number. Its delete button empties the list only after the dialog's
 * confirm button; cancel keeps both records.
 */
package com.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.valrator.hdprocloud.Jobs;
import com.valrator.hdprocloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Job: read the recorded alarms, newest first, and clear them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmLogsTest extends Jobs.WithStandIn {
	@Test
	public void recordsAreListedNewestFirstAndDeleteEmptiesTheListAfterTheConfirm() {
		// Starts from an empty record table so the counts of 2 and 0 are exact.
		MaDataBase dataBase = Jobs.emptyRecords();
		dataBase.insertAlarmLogsData("1100", "2024-05-01 08:00:00", "3", "Door");
		dataBase.insertAlarmLogsData("1401", "2024-05-02 09:30:00", "0", "");

		MaAlarmLogsActivity activity = Robolectric.buildActivity(MaAlarmLogsActivity.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.lv_setting_system);
		assertEquals(2, listView.getAdapter().getCount());
		// Row 0 holds the second insert, the later time, so records are listed newest first.
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("2024-05-02 09:30:00", ((TextView) row.findViewById(R.id.tv_log_time)).getText().toString());
		assertEquals(activity.getString(AlarmDefined.ALARM.get("1401")), ((TextView) row.findViewById(R.id.tv_log_title)).getText().toString());
		row = listView.getAdapter().getView(1, null, listView);
		// Row 1 is the first insert: zone 3 named Door shows as the zone label followed by
		// Door(3).
		assertEquals(activity.getString(R.string.alarm_zone) + "Door(3)", ((TextView) row.findViewById(R.id.tv_log_content)).getText().toString());

		activity.findViewById(R.id.btn_save).performClick();
		// Cancel leaves both records in place.
		Jobs.clickDialog(R.string.all_cancel);
		assertEquals(2, listView.getAdapter().getCount());

		activity.findViewById(R.id.btn_save).performClick();
		Jobs.clickDialog(R.string.all_decided);
		assertEquals(0, listView.getAdapter().getCount());
	}
}
