/*
 * Binds each alarm row itself instead of using the plain column mapping. It reads four columns by
 * name, maps the CID to a string resource through AlarmDefined.ALARM, and builds the zone line
 * from the zone and its name.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.database.AlarmDefined;
import com.database.MaDataBase;
import com.valrator.hdprocloud.R;

/**
 * Stored alarm records: the time, the alarm text of the CID, and the zone with its name.
 */
public class AdpaterAlarmLogs extends SimpleCursorAdapter {

	public AdpaterAlarmLogs(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String strCid = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_CID));
		String strTime = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_TIME));
		String strZone = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_ZONE));
		String strZoneName = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_ZONE_NAME));

		// "1100" maps to alarm_1100. A CID not in the table gives null, and the row shows
		// alarm_wrong.
		Integer s32TextId = AlarmDefined.ALARM.get(strCid);
		String strZoneText;
		// With no zone name, zone 5 gives the zone prefix then 5. With name Door it gives the
		// prefix then Door(5).
		if (strZoneName == null || strZoneName.equals("")) {
			strZoneText = context.getString(R.string.alarm_zone) + strZone;
		}
		else {
			strZoneText = context.getString(R.string.alarm_zone) + strZoneName + "(" + strZone + ")";
		}

		((TextView) view.findViewById(R.id.tv_log_time)).setText(strTime);
		((TextView) view.findViewById(R.id.tv_log_title)).setText(s32TextId != null ? s32TextId.intValue() : R.string.alarm_wrong);
		((TextView) view.findViewById(R.id.tv_log_content)).setText(strZoneText);
	}
}
