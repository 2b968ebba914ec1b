/*
 * A lookup table filled once by a static block when the class loads. AdpaterAlarmLogs reads it
 * with the stored CID string, so keys must match that column exactly, e.g. "1100". A code missing
 * here shows that adapter's fallback text.
 */
package com.database;

import java.util.HashMap;
import java.util.Map;

import com.valrator.hdprocloud.R;

/**
 * Contact-ID event codes (qualifier 1 = new event, 3 = restore, then the 3-digit event) mapped to
 * the string resource that names the event.
 */
public class AlarmDefined {
	/**
	 * final only fixes the reference; the map itself stays mutable and is shared by every reader.
	 * Keys are strings, so a lookup needs the exact four-character text.
	 */
	public static final Map<String, Integer> ALARM = new HashMap<String, Integer>();

	static {
		ALARM.put("1100", R.string.alarm_1100);
		ALARM.put("1101", R.string.alarm_1101);
		ALARM.put("1110", R.string.alarm_1110);
		ALARM.put("1120", R.string.alarm_1120);
		ALARM.put("1121", R.string.alarm_1121);
		ALARM.put("1131", R.string.alarm_1131);
		ALARM.put("1132", R.string.alarm_1132);
		ALARM.put("1133", R.string.alarm_1133);
		ALARM.put("1134", R.string.alarm_1134);
		ALARM.put("1137", R.string.alarm_1137);
		ALARM.put("1151", R.string.alarm_1151);
		ALARM.put("1154", R.string.alarm_1154);
		ALARM.put("1301", R.string.alarm_1301);
		ALARM.put("1302", R.string.alarm_1302);
		ALARM.put("1384", R.string.alarm_1384);
		ALARM.put("1401", R.string.alarm_1401);
		ALARM.put("1406", R.string.alarm_1406);
		ALARM.put("1570", R.string.alarm_1570);
		ALARM.put("3110", R.string.alarm_3110);
		ALARM.put("3120", R.string.alarm_3120);
		ALARM.put("3131", R.string.alarm_3131);
		ALARM.put("3132", R.string.alarm_3132);
		ALARM.put("3133", R.string.alarm_3133);
		ALARM.put("3134", R.string.alarm_3134);
		ALARM.put("3137", R.string.alarm_3137);
		ALARM.put("3301", R.string.alarm_3301);
		ALARM.put("3302", R.string.alarm_3302);
		ALARM.put("3401", R.string.alarm_3401);
		ALARM.put("3441", R.string.alarm_3441);
		ALARM.put("3570", R.string.alarm_3570);
	}
}
