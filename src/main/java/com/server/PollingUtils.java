/*
 * Schedules and cancels a repeating alarm that starts the given service class with the given
 * action, and both start and stop build the same PendingIntent so that stop cancels what start
 * set.
 */
package com.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts the service every so many seconds with the given action, so a stopped push link is
 * brought back.
 */
public class PollingUtils {

	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first start fires at once, then every seconds*1000 ms counted from boot. The long
		// literal keeps the product from overflowing int, and ELAPSED_REALTIME does not wake a
		// sleeping device.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L,
				getPendingIntent(context, cls, action));
	}

	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// cancel finds the alarm only because this PendingIntent matches the one start used: same
		// class, action and request code 0.
		manager.cancel(getPendingIntent(context, cls, action));
	}

	private static PendingIntent getPendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
