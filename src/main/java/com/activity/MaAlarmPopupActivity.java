/*
 * Lists the stored alarm records, newest first. A new database helper selects the alarm log table,
 * fetches all rows sorted by time and binds the cursor to the three row text views. Done closes
 * the screen.
 */
package com.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.adapter.AdpaterAlarmLogs;
import com.database.MaDataBase;
import com.valrator.hdprocloud.R;

/**
 * Opened by the push receiver for an alarm code, with no extras: shows the recorded alarms, newest
 * first, until Done.
 */
public class MaAlarmPopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_alarm_popup);

		MaDataBase dataBase = new MaDataBase(this);
		dataBase.selectAlarmLogsTable(MaDataBase.TABLE_ALARM_LOG);
		// AdpaterAlarmLogs.bindView reads the CID, time, zone and zone-name columns from this
		// cursor by name, so the query must return all four.
		Cursor cursor = dataBase.fetchAllAlarmLogsDataSortByTime();
		((ListView) findViewById(R.id.lv_list)).setAdapter(new AdpaterAlarmLogs(this, R.layout.item_alarm_log, cursor,
				new String[] { MaDataBase.KEY_ALARM_CID, MaDataBase.KEY_ALARM_TIME, MaDataBase.KEY_ALARM_ZONE },
				new int[] { R.id.tv_log_title, R.id.tv_log_time, R.id.tv_log_content }));

		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
