/*
 * Turns alarm broadcasts into status-bar notifications, an alarm popup or a device status update.
 * onReceive filters by action and a four-character event code, then formats the time and zone. It
 * routes three arm/disarm codes to a notification plus a CtrlManage status update, and every other
 * code to MaAlarmPopupActivity plus a notification. Which branch acts depends on whether the
 * current process name contains ":remote". notifyMessage reads m_context, which onReceive stores
 * first, so it must only run after onReceive has set it.
 */
package com.activity;

import java.util.List;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.database.AlarmDefined;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.util.StringUtil;

public class AlarmPushBroadCastReceiver extends BroadcastReceiver {
	
	public static final String Running = "isrunning";
    private final String ACTION_NAME = MaApplication.ACTION_NAME;
    private static boolean isMainProcessRunning = false;
    /**
     * Context of the latest onReceive call; notifyMessage relies on it being set.
     */
    private Context m_context;
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		m_context = context;
		SharedPreferences info = context.getSharedPreferences(MaApplication.getPreferencesName(), 
				Context.MODE_PRIVATE);
		// The alarm switch defaults to on when never saved; it gates only the notification and
		// popup, not the device status update further down.
		boolean bIsAlarm = info.getBoolean("MA_ALARM_SWITCH", true);
	    //当主进程在后台运行的情况下后台服务进程不更新界面
	    if (!(IsMainProcessRunning(context) && isMainProcessRunning) && action.equals(ACTION_NAME))
		{
			String strCid = intent.getStringExtra("ALARM_CID");
			String strZoneNum = intent.getStringExtra("ALARM_ZONE");
			String strZoneName = intent.getStringExtra("ALARM_ZONE_NAME");
			String strTime = intent.getStringExtra("ALARM_TIME");

			// Only codes of exactly four characters go on; a missing or other-length code ends
			// handling silently.
			if(strCid == null || strCid.length() != 4)
				return;
			
            strTime = StringUtil.formatDateTime(strTime);
            // Zone stays -1 when the extra is missing or not a number, since parseInt throws
            // NumberFormatException for both; e.g. "07" becomes 7, "abc" stays -1.
            int zone = -1;
            try
            {
                zone = Integer.parseInt(strZoneNum);
            }
            catch(NumberFormatException e)
            {
            }
            
            if(strCid.equals("3441") || strCid.equals("1401") || strCid.equals("3401"))
            {
            	String tickerText = null;
            	String title = null;
            	String content = null;
            	String strZone;
            	// With a name the label is the zone text, the name and the number in brackets,
            	// e.g. "Kitchen" and 3 give ...Kitchen(3); without a name it is the zone text and
            	// the number, possibly -1.
            	if(strZoneName != null && !strZoneName.equals(""))//如果有zonename那么显示zone和 zonename
            	{
            		strZone = context.getString(R.string.alarm_zone) + strZoneName + "(" + String.valueOf(zone) + ")";	
            	}
            	else
            	{
            		strZone = context.getString(R.string.alarm_zone) + zone;
            	}
            	// Status sent to CtrlManage is 2 for 3441, 1 for 1401 and 0 for 3401; one of the
            	// three branches always matches here, so the initial 1 is always overwritten.
            	int status = 1;
            	if(strCid.equals("3441"))//留守设防
            	{
            		tickerText = context.getString(R.string.alarm_3441);
            		title = context.getString(R.string.alarm_3441);
            		content = strTime + " " + strZone + " " + context.getString(R.string.all_system_stay);
    				status = 2;		
            	}
            	else if(strCid.equals("1401"))//撤防
            	{

            		tickerText = context.getString(R.string.alarm_1401);
            		title = context.getString(R.string.alarm_1401);
            		content = strTime + " " + strZone + " " + context.getString(R.string.all_system_disarm);
    				status = 1;                    		
            	}
            	else if(strCid.equals("3401"))//设防
            	{                                   		
            		tickerText = context.getString(R.string.alarm_3401);
            		title = context.getString(R.string.alarm_3401);
            		content = strTime + " " + strZone + " " + context.getString(R.string.all_system_arm);
    				status = 0;
            	}
            	//当前应用程序在后台的时候推送到系统状态栏，当应用程序在前台的时候向界面发出通知要求
            	//界面更新防区状态否则需要从设备获取最新状态
            	if(bIsAlarm && MaApplication.getCurProcessName(context) != null 
            			&& -1 != MaApplication.getCurProcessName(context).indexOf(":remote"))
            	{
            		// Only a process whose name contains ":remote" posts the notification, and
            		// only with the alarm switch on; a null process name skips it.
            		notifyMessage(tickerText,title,content);
            	}    		
            	// The status update runs only in processes without ":remote" in their name and
            	// only when getManage() is non-zero, so it never happens in the same process as
            	// the notification above.
            	if(CtrlManage.getSingleton().getManage() != 0 && MaApplication.getCurProcessName(context) != null 
            			&& -1 == MaApplication.getCurProcessName(context).indexOf(":remote"))//后台应用程序不能设置设备状态
            	{
            		CtrlManage.getSingleton().setDevStatus(status); 
            	}
            }
            else
            {	            		  
            	if(bIsAlarm && MaApplication.getCurProcessName(context) != null 
            			&& -1 != MaApplication.getCurProcessName(context).indexOf(":remote")//后台进程过滤 
            			&& strCid != null && strCid.length() == 4)
            	{
					// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
					// activity; the popup opens before the notification is posted.
					Intent intentTo = new Intent(context, MaAlarmPopupActivity.class);
					intentTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(intentTo);
					int alarmInformation;
					try
		            {
		                // Any exception from the lookup falls back to the alarm_wrong text, so the
		                // notification still goes out.
		                alarmInformation = AlarmDefined.ALARM.get(strCid);
		            }
		            catch(Exception e)
		            {
		                e.printStackTrace();
		                alarmInformation = R.string.alarm_wrong;
		                Log.d("TAG", "No this type strAlarmNum = " + strCid);
		            }
		            // Here the time is the ticker, the looked-up text the title and zone:name the
		            // content, e.g. "5:null" when no zone name came in.
		            notifyMessage(strTime, m_context.getString(alarmInformation), zone + ":" + strZoneName);
            	}
            }
		}
	}
	// 判断主进程是否在后台运行
	public static boolean IsMainProcessRunning(Context context) {
		// Scans the running app processes for one exact, hard-coded process name, stopping at the
		// first match; an empty list gives false.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isProcessRunning = false;
		
		// 获得运行在手机上的进程信息
		List<ActivityManager.RunningAppProcessInfo> runningList = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : runningList) {
			if (appProcess.processName.equals("com.SecurLab.smartpanel.italy")) {
				isProcessRunning = true;
				break;
			}
		}
		return isProcessRunning;
	}

    /**
     * Posts the notification under the fixed id 65296, so each newer alarm replaces the previous
     * one. It is ongoing yet auto-cancelled on tap, uses the default sound, vibration and lights,
     * and opening it starts MaLoginActivity through an explicit component.
     */
    public void notifyMessage(String tickerText, String title, String content) {
        // 通过NotificationCompat.Builder来创建通知
        NotificationManager notifyManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(m_context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title).setContentText(content)
                .setTicker(tickerText).setOngoing(true).setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true);

        Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        appIntent.setComponent(new ComponentName("com.valrator.hdprocloud", "com.activity.MaLoginActivity"));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(m_context, 0, appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notifyManager.notify(65296, notification);
    }
}
