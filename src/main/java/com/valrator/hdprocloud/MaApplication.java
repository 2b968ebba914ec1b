/*
 * Holds process-wide state for the app and turns push broadcasts into alarm notifications, an
 * on-screen alarm dialog with looping sound and vibration, and device status updates. onCreate
 * loads switches from shared preferences and registers one receiver for push, screen and setting
 * broadcasts. In the main process it also prepares the wake lock, keyguard lock and media player.
 * Incoming pushes go through processNewNotify, which picks either a status notification or an
 * alarm notification plus popup. The popup drives playAlarmVoice, a timed auto-stop and the lock
 * handling. Static helpers share the context, settings, activity lists and storage paths with the
 * rest of the app.
 */
package com.valrator.hdprocloud;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.CrashHandler;
import com.activity.MaRestartAppActivity;
import com.activity.MaVideoManageMultiDevActivity;
import com.database.AlarmDefined;
import com.seldeto.manage.CtrlManage;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaApplication extends Application 
{    
	public static final String APP_NAME = "SmartPanel";
	public static final String TAG = APP_NAME;
	
	/**
	 * Action for push-server broadcasts; with APP_NAME "SmartPanel" this evaluates to
	 * "SmartPanel_SmartPanelPushServer".
	 */
	public static final String ACTION_NAME = APP_NAME + "_" + APP_NAME + "PushServer";
	public static final String ACTION_SETTING_PARAM = APP_NAME + "_" + "SettingParam";
	/**
	 * Permission required both to send and to receive the app's broadcasts; saveAlarmSwitch sends
	 * with it and registerBoradcastReceiver filters on it.
	 */
	public static final String PERMISSION_BROADCAST = "com.valrator.hdprocloud.permission.BROADCAST";
	
	/**
	 * Application context set first thing in onCreate; every static helper that reads preferences,
	 * system services or the package name dereferences it, so none of them may run before
	 * onCreate.
	 */
	private static Context m_context = null;
	
	public static boolean m_bIsReleaseVersion = false;
	
	private static boolean m_bIsAlarm;
	private static boolean m_bIsGestureLock = true;
	private static boolean m_bIsVideoGroup = false;
	public static boolean m_bIsSettingPage = false;
	public static boolean m_bIsSetPara = false;
	private static boolean m_bIsForeignVersion = true;
	private static boolean m_bIsHadWeixinFunc = false;
	private static boolean m_bIsHadUpdateFunc = false;
	private static boolean m_bIsAppOnForeground = true;
	private static String m_strDefaultServIp = "203.0.113.10";
	private static String m_strForeignServIp = "203.0.113.20";
	private static int    m_s32DevType = 0;	
	private static String m_strGesturelockPwd = "1475369";
	
	/**
	 * Activities tracked so exitActivityList can finish them; m_listActivityKeep holds those that
	 * a partial exit must leave open.
	 */
	private static List<Activity> m_listActivity = new ArrayList<Activity>();
	private static List<Activity> m_listActivityKeep = new ArrayList<Activity>();
	
	private static Activity m_indexActivityContext = null;
	
	/**
	 * Created only in the main process by initSystemScreenLockResources, so these stay null in any
	 * other process.
	 */
	private PowerManager.WakeLock m_wakelock;
	private KeyguardManager.KeyguardLock m_keyguardLock;
	/**
	 * True while the keyguard has been disabled through m_keyguardLock, so popupAlarmNormal does
	 * not disable it twice; releaseScreenLock clears it.
	 */
	private static boolean m_bIsDisableLock;
	
	/**
	 * Casts the message object to StructDocument and stops early when it or its label is null.
	 * Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() 
	{
	    public boolean handleMessage(Message msg) 
	    {
	    	LogUtil.d("Alarm coming");
	    	switch(msg.what)
	    	{
	    		case 41222:
	    		{
	    			StructDocument stDoc = (StructDocument)msg.obj;
	    			if(stDoc == null || stDoc.getLabel() == null)
	    			{
	    				break;
	    			}
	    			
	    			if(stDoc.getLabel().equals("Alarm"))
	    			{
	    			}
	    		}
	    		break;
	    	}
	        return false;
	    }
	});
	
	/**
	 * The single alarm dialog; a new alarm dismisses the one still showing before building a fresh
	 * one.
	 */
	private Dialog m_winDialog = null;
	private Button 		  m_btnOk;
	
	/**
	 * Static so stopPlaySound can stop playback from static callers such as setIsRunning and from
	 * the auto-stop timer thread.
	 */
	private static MediaPlayer m_mediaPlay;
	private static Vibrator m_vibrator;
	
	private static String  m_strAlarmSoundSrc;
	
	/**
	 * Auto-stop timer for the alarm sound; replaced on every alarm so an older timer cannot cut a
	 * newer sound short.
	 */
	private Timer m_timer;
    private TimerTask m_task;
    
	private static boolean m_bIsMainAppRunning = false;
	/**
	 * Set by cancelDialogWin when a showing dialog is dismissed to make room for a new alarm. It
	 * tells the dismiss listener and playAlarmVoice not to stop sound or release locks that the
	 * new alarm still needs; onShow clears it.
	 */
	private static boolean m_bIsAgainAlarm = false;
    
	
	public void onCreate() 
	{
		super.onCreate();
		LogUtil.setCustomTagPrefix(TAG);
	
		LogUtil.d("onCreate()");
		// Must come before anything below, since getPreferencesName users and isMainProcess rely
		// on m_context.
		m_context = getApplicationContext();
		
		// Stored switches override the field defaults; the gesture lock password keeps its current
		// value when no key is stored.
		SharedPreferences settings = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
        m_bIsAlarm = settings.getBoolean("MA_ALARM_SWITCH", true);
        m_bIsGestureLock = settings.getBoolean("MA_GESTURELOCK_SWITCH", false);
        m_bIsVideoGroup = settings.getBoolean("MA_VIDEO_GROUP", false);
        m_strGesturelockPwd = settings.getString("GESTRUELOCK_PWD", m_strGesturelockPwd );
		
        // Registered in every process of the app, not only the main one, so each process gets push
        // and setting broadcasts.
        registerBoradcastReceiver();
        
		// Locks and the media player are created only where the alarm popup can be shown;
		// processNewNotify calls popupAlarmNormal only in the main process.
		if(isMainProcess())
		{
			initSystemScreenLockResources();
			initAlarmSettings();
		}
		
		m_s32DevType = 0;
		
		if(m_bIsReleaseVersion) //crash handler only in release builds
		{
			CrashHandler crashHandler = CrashHandler.getInstance();	
			crashHandler.init(this);	
		}
	}
	
	
	/**
	 * Callers pair this with removeActivity; a missed remove leaves the activity in the list and
	 * exitActivityList will later call finish on it.
	 */
	public static void addActivity(Activity activity)
	{
		m_listActivity.add(activity);
	}
	
	public static void removeActivity(Activity activity)
	{
		m_listActivity.remove(activity);
	}
	
	
	public static Context getContext()
	{
	    return m_context;
	}
	
	
	public static String getPreferencesName()
	{
		return "com.valrator.hdprocloud";
	}
	
	public static boolean getIsReleaseVersion()
	{
		return m_bIsReleaseVersion;
	}
	
	
	public static boolean isAlarm()
	{
		return m_bIsAlarm;
	}
	
	public static boolean isHadWeixinFunc()
	{
		return m_bIsHadWeixinFunc;
	}
	
	public static boolean isHadUpdateFunc()
	{
		return m_bIsHadUpdateFunc;
	}
	
	
	public static void setIsSetPara(boolean bIsSet)
	{
		m_bIsSetPara = bIsSet;
	}
	
	public static boolean isSetPara()
	{
		return m_bIsSetPara;
	}
	
	
	public static void setIsSettingPage(boolean bIsSettingPage)
	{
		m_bIsSettingPage = bIsSettingPage;
	}
	
	public static boolean isSettingPage()
	{
		return m_bIsSettingPage;
	}
	
	/**
	 * Updates this process's flag, persists it, then broadcasts it. Static fields are separate per
	 * process, so processSetParam is how another process picks up the new value.
	 */
	public static void saveAlarmSwitch(Context context, boolean bIsAlarm)
	{
		m_bIsAlarm = bIsAlarm;
		SharedPreferences info = context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		editor.putBoolean("MA_ALARM_SWITCH", bIsAlarm);
		editor.commit();
		
		Intent intentToMainPro = new Intent(ACTION_SETTING_PARAM);
		intentToMainPro.putExtra("SETTING_WHAT", "SETTING_ISALARM");
		intentToMainPro.putExtra("SETTING_ISALARM", m_bIsAlarm);
		context.sendBroadcast(intentToMainPro, PERMISSION_BROADCAST);
	}
	
	public static void saveEnableGestureLock(Context context, boolean bIsGestureLock)
	{
		m_bIsGestureLock = bIsGestureLock;
		SharedPreferences info = context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		editor.putBoolean("MA_GESTURELOCK_SWITCH", bIsGestureLock);
		editor.commit();
	}
	
	public static boolean isEnableGestureLock()
	{
		return m_bIsGestureLock;
	}
	
	
	/**
	 * Also refreshes the cached path that playAlarmVoice reads, so a new sound takes effect on the
	 * next alarm without reloading.
	 */
	public static void saveAlarmSoundPath(Context context, String strPath)
	{
		SharedPreferences info = context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		editor.putString("MA_ALARM_SOUND", strPath);
		editor.commit();
		m_strAlarmSoundSrc = strPath;
	}
	
	/**
	 * Re-reads preferences on each call and overwrites the cache; an unset path yields "", which
	 * playAlarmVoice treats as the bundled beep.
	 */
	public static String getAlarmSoundPath()
	{
		SharedPreferences info = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		m_strAlarmSoundSrc = info.getString("MA_ALARM_SOUND", "");
		return m_strAlarmSoundSrc;
	}
	
	
	/*
	 * Process the new notify from the push server
	 */
	private void processNewNotify(Intent intent)
	{
		// Reads ALARM_CID, ALARM_ZONE, ALARM_ZONE_NAME and ALARM_TIME; only a cid of exactly four
		// characters is handled, anything else is dropped.
		String strAlarmCid = intent.getStringExtra("ALARM_CID");
		String strAlarmZone = intent.getStringExtra("ALARM_ZONE");
		String strAlarmZoneName = intent.getStringExtra("ALARM_ZONE_NAME");
		String strAlarmTime = intent.getStringExtra("ALARM_TIME");
		int s32AlarmZone = -1;
		
		if(strAlarmCid == null || strAlarmCid.length() != 4)
		{
			return;
		}
		
		strAlarmTime = StringUtil.formatDateTime(strAlarmTime);
		
		// A missing or non-numeric zone leaves s32AlarmZone at -1, so the text then shows zone
		// "-1" rather than failing.
		try 
		{
			s32AlarmZone = Integer.parseInt(strAlarmZone);
		}
		catch(NumberFormatException nfe) 
		{
			
		}
		
		// The three status cids give an arm-state notification and a device status update. Every
		// other four-character cid is treated as an alarm.
		if(strAlarmCid.equals("3441") || strAlarmCid.equals("1401")|| strAlarmCid.equals("3401"))
		{
			String strAlarmInfo = null;
			String strAlarmTitle = null;
			String strAlarmContext = null;
			String strZoneName = "";
			int s32AlarmStatus = 1;   //0:arm  1:disarm  2:stay
			
			// With no zone name the label is the zone prefix plus number, e.g. zone 3; with name
			// "Door" it becomes prefix + "Door(3)".
			if(strAlarmZoneName == null || strAlarmZoneName.equals(""))
			{
				strZoneName = getString(R.string.alarm_zone) + String.valueOf(s32AlarmZone);
			}
			else
			{
				strZoneName = getString(R.string.alarm_zone) + strAlarmZoneName + "(" + String.valueOf(s32AlarmZone) + ")";
			}
			
			if(strAlarmCid.equals("3441"))	//stay arm
			{
				strAlarmInfo = getString(R.string.alarm_3441);
				strAlarmTitle = getString(R.string.alarm_3441);
				strAlarmContext = strAlarmTime + " " + strZoneName + " " + getString(R.string.all_system_stay) ;
				s32AlarmStatus = 2;
			}
			else if(strAlarmCid.equals("1401")) //disarm
			{
				strAlarmInfo = getString(R.string.alarm_1401);
				strAlarmTitle = getString(R.string.alarm_1401);
				strAlarmContext = strAlarmTime + " " + strZoneName + " " + getString(R.string.all_system_disarm);
				s32AlarmStatus = 1;
			}
			else if(strAlarmCid.equals("3401"))//arm
			{
				strAlarmInfo = getString(R.string.alarm_3401);
				strAlarmTitle = getString(R.string.alarm_3401);
				strAlarmContext = strAlarmTime + " " + strZoneName + " " + getString(R.string.all_system_arm);
				s32AlarmStatus = 0;
			}
			
			// The alarm switch gates only the notification; the status update below still happens
			// when alarms are turned off.
			if(m_bIsAlarm)
			{
				notifyMessage(strAlarmInfo, strAlarmTitle, strAlarmContext);
			}
			
			// A manage value of 0 means there is nothing to update, so the status is not pushed.
			if(CtrlManage.getSingleton().getManage() == 0) 
			{
				return;
			}
			
			if(isMainProcess())
			{
				CtrlManage.getSingleton().setDevStatus(s32AlarmStatus);
			}
		}
		else if(m_bIsAlarm)
		{
			// Alarm cids notify in any process, but the popup with sound and locks is only raised
			// in the main process.
			if(strAlarmCid != null && strAlarmCid.length() == 4)
			{
				notifyAlarmMessage(s32AlarmZone, strAlarmZoneName, strAlarmCid, strAlarmTime);
				if(isMainProcess())
					popupAlarmNormal(s32AlarmZone, strAlarmZoneName, strAlarmCid, strAlarmTime);
			}
		}
	}
	
	
	
	/**
	 * Status notification with the system default sound, vibration and lights. Tapping it opens
	 * MaRestartAppActivity aimed at the main screen. NEED_RESTART is "TRUE" when raised from a
	 * non-main process.
	 */
	public void notifyMessage(String strNotityInfo, String strNotifyTitle ,String strNotifyContext ) 
	{ 
		LogUtil.d("notifyMessage()");
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(
		BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
		.setContentTitle(strNotifyTitle)
		.setContentText(strNotifyContext).setTicker(strNotityInfo).setOngoing(true)
		.setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_LOW)
	    .setAutoCancel(true);
		
		Intent intent = new Intent(this, MaRestartAppActivity.class);
		intent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY");
		
		if(isMainProcess())
		{
			intent.putExtra("NEED_RESTART", "FALSE");
		}
		else
		{
			intent.putExtra("NEED_RESTART", "TRUE");
		}
			
		// Needed because the activity is started from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so only the latest notification's target is kept.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pIntent);
		
	    // Both notify methods use the same id, so each new status or alarm notification replaces
	    // the previous one instead of stacking.
	    notificationManager.notify(65296, builder.build()); 
 }
	
	

	/**
	 * Alarm notification: the title is the status prefix plus the cid's text and the body is that
	 * text plus the zone label. Cids accepted by isAlarmCid get the beep sound and open the video
	 * screen for the zone; others open the main screen with all defaults.
	 */
	private void notifyAlarmMessage(int s32AlarmZone, String strAlarmZoneName, String strAlarmCidName, String strAlarmTime)
	{
		LogUtil.d("notifyAlarmMessage()");
		
		int s32AlarmResouceInfoId = 0;
		String strZoneName = "";
		if(strAlarmZoneName == null || strAlarmZoneName.equals(""))
		{
			strZoneName = getString(R.string.alarm_zone) + String.valueOf(s32AlarmZone);
		}
		else
		{
			strZoneName = getString(R.string.alarm_zone) + strAlarmZoneName + "(" + String.valueOf(s32AlarmZone) + ")";
		}
		
		// The cid is looked up in AlarmDefined.ALARM; any exception from the lookup falls back to
		// the alarm_wrong text, so an unknown cid still produces a notification.
		try 
		{
			s32AlarmResouceInfoId = AlarmDefined.ALARM.get(strAlarmCidName); 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			s32AlarmResouceInfoId = R.string.alarm_wrong;  
			LogUtil.d("No this type strAlarmNum = " + strAlarmCidName);
		}
		
		String strNotifyTitle = getString(R.string.alarm_status)+ getString(s32AlarmResouceInfoId);
		String strNotifyContext = getString(s32AlarmResouceInfoId) + " " + strZoneName;
		
	    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);   
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(
		BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
		.setContentTitle(strNotifyTitle)
		.setContentText(strNotifyContext).setTicker(strNotifyTitle).setOngoing(true)
		.setDefaults(-2).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_LOW)
	    .setAutoCancel(true);
		
		PendingIntent pIntent = null;
		Intent notificationIntent = new Intent();
		
		if(isAlarmCid(strAlarmCidName))
		{
			LogUtil.d("VIDEO_ACTIVITY");
			
			String packageName = getPackageName();

			Uri uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.beep);
			builder.setSound(uri);
			
			if(isMainProcess())
			{
				notificationIntent.putExtra("NEED_RESTART", "FALSE");
			}
			else
			{
				notificationIntent.putExtra("NEED_RESTART", "TRUE");
			}
			notificationIntent.setClass(m_context, MaRestartAppActivity.class);
			notificationIntent.putExtra("TARGET_ACTIVITY", "VIDEO_ACTIVITY");	
			// The zone number lets the target screen find the video tied to the alarm zone.
			notificationIntent.putExtra("ZONE", s32AlarmZone);
		}
		else
		{
			if(isMainProcess())
			{
				notificationIntent.putExtra("NEED_RESTART", "FALSE");
			}
			else
			{
				notificationIntent.putExtra("NEED_RESTART", "TRUE");
			}
			notificationIntent.setClass(m_context, MaRestartAppActivity.class);
			notificationIntent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY");	
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	       
	    builder.setContentIntent(pIntent);
		
	    notificationManager.notify(65296, builder.build());
	}
	
	
	
	/**
	 * Builds and shows the in-app alarm dialog, then starts sound and vibration. Before
	 * HONEYCOMB_MR2 it wakes the screen with the wake lock and keyguard lock; from HONEYCOMB_MR2
	 * on it uses window flags. Always returns 0.
	 */
	private int popupAlarmNormal(int s32AlarmZone, String strZoneName, String strAlarmCidName, String strAlarmTime)
	{
		int s32AlarmResouceInfoId = 0;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_alarm_info_normal, null);
		
		m_btnOk = (Button)layout.findViewById(R.id.done_button);
		ListView listView = (ListView) layout.findViewById(R.id.lv_list);
		// Three rows are shown in order: zone label, "time" prefix plus time, and status prefix
		// plus cid text.
		ArrayList<String> listInfo = new ArrayList<String>();
		
		String strZoneNameZone = "";
		if(strZoneName == null || strZoneName.equals(""))
		{
			strZoneNameZone = getString(R.string.alarm_zone) + String.valueOf(s32AlarmZone);
		}
		else
		{
			strZoneNameZone = getString(R.string.alarm_zone) + strZoneName + "(" + String.valueOf(s32AlarmZone) + ")";
		}
		
		listInfo.add(strZoneNameZone);
		listInfo.add(getString(R.string.alarm_time)+ strAlarmTime);

		try 
		{
			s32AlarmResouceInfoId = AlarmDefined.ALARM.get(strAlarmCidName); 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			s32AlarmResouceInfoId = R.string.alarm_wrong;  
			LogUtil.d("No this type strAlarmNum = " + strAlarmCidName);
		}
		
		listInfo.add(getString(R.string.alarm_status) + getString(s32AlarmResouceInfoId));
		
		
		// Forces black text on each row so it stays readable on the dialog background.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listInfo)
        {
            public View getView(int position, View convertView, ViewGroup parent) 
            {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(Color.BLACK); 
                return textView;
            }
        };
        
		listView.setAdapter(adapter);
		
		// Must run before the new dialog is assigned. A dialog still showing is dismissed with
		// m_bIsAgainAlarm set, so its dismiss listener keeps sound and locks for this alarm.
		cancelDialogWin();
		m_winDialog = new Dialog(this, R.style.DialogBase);
		m_winDialog.setContentView(layout);
		
		// The OK button releases the wake lock on older versions and stops sound. The keyguard is
		// re-enabled by the dismiss listener through releaseScreenLock.
		m_btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{	
				m_winDialog.dismiss();
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					if(m_wakelock != null && m_wakelock.isHeld())
					{
						m_wakelock.release();
					}
				}
				stopPlaySound(); 
			}
		});
		
		m_winDialog.setOnShowListener(new DialogInterface.OnShowListener() 
		{
			public void onShow(DialogInterface dialog) 
			{
				m_bIsAgainAlarm = false;
			}
		});
		m_winDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				// Skipped when this dismissal was caused by a newer alarm replacing the dialog;
				// otherwise sound stops and, on older versions, screen locks are released.
				if(!m_bIsAgainAlarm)
				{
					stopPlaySound();	
					if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
					{
						releaseScreenLock();
					}				
				}

			}
		});
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			// These flags turn the screen on, keep it on and show the dialog over the lock screen
			// without holding a wake lock.
			m_winDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON 
					                                 | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON 
					                                 | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
					                                 | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
		}
		else
		{
			// Older versions wake the screen by hand; m_wakelock exists here because the popup
			// only runs in the main process, where it was created.
			if( ! m_wakelock.isHeld())
            {
            	m_wakelock.acquire();
            }
			if( ! m_bIsDisableLock )
            {
            	m_keyguardLock.disableKeyguard();
            	m_bIsDisableLock = true;
            }

		}
		// A system alert window lets the dialog show from the application context with no activity
		// in front.
		m_winDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		m_winDialog.show();
		
		playAlarmVoice();
		
		// Only the alarm cids from isAlarmCid also open the zone's video.
		if(isAlarmCid(strAlarmCidName))
		{
			findZoneRelatedVideo(s32AlarmZone);		
		}
		
		return 0;
	}
	
	
	/**
	 * Starts the looping alarm sound and vibration and schedules an automatic stop.
	 */
	private void playAlarmVoice()
	{	
		// When a newer alarm replaced a showing dialog, cancelDialogWin has already stopped the
		// sound, so it is not stopped again here.
		if( !m_bIsAgainAlarm )
		{
			stopPlaySound();
		}
		
		// Cancelling the old timer and task keeps an earlier alarm's 100-second stop from ending
		// this alarm's sound early.
		if(m_timer != null)
		{
			m_timer.cancel();
		}
		
		if(m_task != null)
		{
			m_task.cancel();
		}
		
		
		m_vibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);//震动
		
		try 
		{
			m_mediaPlay.reset();

			// An empty or null stored path selects the bundled beep resource; otherwise the stored
			// file path is played. Failures are only logged.
			if(m_strAlarmSoundSrc == null || m_strAlarmSoundSrc.equals(""))
			{
				m_mediaPlay = MediaPlayer.create(this, R.raw.beep); 
			}
			else
			{
				m_mediaPlay.setDataSource(m_strAlarmSoundSrc);
			}

			m_mediaPlay.prepare();
		}   
		catch (IOException e) 
		{
			LogUtil.d("IOException:");
		}  
		catch(Exception ex)
		{
			LogUtil.d("Exception:");
		}

		m_mediaPlay.setLooping(true);
		m_mediaPlay.start();
		// Vibrator pattern: wait 100 ms, on 10 ms, off 100 ms, on 1000 ms. The repeat index 1
		// loops from the 10 ms pulse until cancelled.
		m_vibrator.vibrate( new long[]{100,10,100,1000}, 1); //第一个｛｝里面是节奏数组，
		
		
		m_timer = new Timer();
		m_task = new TimerTask() 
		{	
			@Override
			public void run() 
			{
				stopPlaySound();
			}
		};
		
		// The sound and vibration stop by themselves after 100000 ms, that is 100 seconds, if
		// nobody dismisses the dialog. The task runs on the timer's thread.
		m_timer.schedule(m_task, 100000);
	}
	
	/**
	 * Stops playback and vibration if they exist. It does not release the player, so
	 * playAlarmVoice can reset and reuse it.
	 */
	public static void stopPlaySound()
	{
		if(m_mediaPlay != null )
		{
			try
			{
				// Errors from isPlaying or stop, such as a player in a bad state, are swallowed so
				// callers can always call this.
				if(m_mediaPlay.isPlaying())
				{
					m_mediaPlay.stop();
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		
		if(m_vibrator != null )
		{
			m_vibrator.cancel();
		}
	}
	
	
	
	/**
	 * Undoes the older-version screen handling: re-enables the keyguard, releases the wake lock if
	 * held and clears m_bIsDisableLock.
	 */
	public void releaseScreenLock()
	{
		if(m_keyguardLock != null )
		{
			m_keyguardLock.reenableKeyguard();
		}
		
		if(m_wakelock != null && m_wakelock.isHeld())
		{
			m_wakelock.release();
		}
		
		m_bIsDisableLock = false;
	}
	
	
	/**
	 * Sets m_bIsAgainAlarm to true only when a showing dialog is replaced, which a following
	 * playAlarmVoice and the dismiss listener both check; otherwise it resets the flag to false.
	 */
	private void cancelDialogWin()
	{
		if(m_winDialog != null && m_winDialog.isShowing())
		{
			m_winDialog.dismiss();
			m_bIsAgainAlarm = true;
			stopPlaySound();
		}
		else
		{
			m_bIsAgainAlarm = false;
		}
	}
	
	
	public void initSystemScreenLockResources()
	{
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring this dim screen lock turn the screen on, which the
		// older-version popup path relies on.
		m_wakelock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE); 
	    m_keyguardLock = km.newKeyguardLock("unLock");
	    m_bIsDisableLock = false;
	}
	
	
	/**
	 * The player is created once here and reused. getAlarmSoundPath is called for its side effect
	 * of loading the cached sound path.
	 */
	private void initAlarmSettings()
	{
		m_mediaPlay = new MediaPlayer();
		getAlarmSoundPath();
	}
	
	
	public void registerBoradcastReceiver()
	{
		// One receiver handles four actions: push messages, screen off, screen on and setting
		// changes.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_NAME);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(ACTION_SETTING_PARAM);
		registerReceiver(m_broadcastReceiver, intentFilter, PERMISSION_BROADCAST, null);
	}
	
	/**
	 * Copies the alarm switch sent by saveAlarmSwitch into this process's static. The main process
	 * returns early and keeps its own value.
	 */
	private void processSetParam(Intent intent)
	{
		String strSettingWhat = intent.getStringExtra("SETTING_WHAT");
		
		if(strSettingWhat == null)
		{
			return;
		}
		
		if(isMainProcess())
		{
			return;
		}
		
        if(strSettingWhat.equals("SETTING_ISALARM"))
        {
        	m_bIsAlarm = intent.getBooleanExtra("SETTING_ISALARM", false);
        }
	}
	
	public final String ACTION_SCREEN="Screen";
	//接收器       
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			// The main process always handles a push. Another process handles it only when no
			// process named like the package is running, so the push is not raised twice.
			if(action.equals(ACTION_NAME))
			{
				if(isMainProcess())
				{
					processNewNotify(intent);
				}
				else
				{
					if( ! checkMainAppIsRunning() )
					{
						processNewNotify(intent);
					}
				}
			}
			else if (action.equals("Screen")) 
			{       
				IntentFilter filterlis = new IntentFilter();// 创建IntentFilter对象   
				registerReceiver(m_broadcastReceiver, filterlis);// 注册Broadcast Receiver
	        }    
			else if(action.equals(Intent.ACTION_SCREEN_ON))
			{
				LogUtil.d("screen on...");
			}
			else if(action.equals(Intent.ACTION_SCREEN_OFF))
			{
				// On screen off the keyguard is re-enabled. If the app is in the foreground with
				// an active, running manager, that manager is stopped and the app marked as in the
				// background.
				LogUtil.d("screen off...");
				
				if(m_keyguardLock != null)
				{
					m_keyguardLock.reenableKeyguard();
				}
				
				if( ! isAppOnForeground() )
				{
					return;
				}
				
				if( CtrlManage.getSingleton().getManage() == 0 )
				{
					return;
				}
				
				if( ! CtrlManage.getSingleton().isRunning() )
				{
					return;
				}
				
				CtrlManage.getSingleton().stopRun();
				setIsAppOnForeground(false);		
			}
			else if( action.equals(ACTION_SETTING_PARAM))
			{
				processSetParam(intent);
			}
	   }          
	};
	
	
    public void onTerminate() 
    {   
    	LogUtil.d("onTerminate()");
        super.onTerminate();       
    }

	
    
    /**
     * Finds this process's name by matching its pid in the running process list; returns null when
     * no entry matches.
     */
    public static String getCurProcessName(Context context) 
	{
	    int pid = android.os.Process.myPid();
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) 
	    {
	        if (appProcess.pid == pid) 
	        {
	            return appProcess.processName;
	        }
	    }
	    return null;
	}	
	
	
	
	public static boolean isAppOnForeground() {
		return m_bIsAppOnForeground;
	}


	public static void setIsAppOnForeground(boolean isAppOnForeground) {
		MaApplication.m_bIsAppOnForeground = isAppOnForeground;
	}

	
	/**
	 * Asks the keyguard service whether input is currently restricted by the lock screen.
	 */
	public static boolean isScreenLocked()
	{
		KeyguardManager keyguardManager = (KeyguardManager) m_context.getSystemService(Context.KEYGUARD_SERVICE);  
	    return keyguardManager.inKeyguardRestrictedInputMode();  
	}
	
	
	public static boolean isForeignVersion() {
		return m_bIsForeignVersion;
	}
	
	/**
	 * Picks the server address by the foreign-version flag; getCmsIp uses this as the fallback
	 * when no address is stored.
	 */
	public static String getServIp()
	{
		return m_bIsForeignVersion ? m_strForeignServIp : m_strDefaultServIp;
	}
	
	
	public static void saveEnableGesturePwd(Context context, String strPwd)
	{
		m_strGesturelockPwd = strPwd;
		
		SharedPreferences info = context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = info.edit();
		editor.putString("GESTRUELOCK_PWD", m_strGesturelockPwd);
		editor.commit();
	}
	
	/**
	 * Reads preferences only when the cached password is null, falling back to an empty string.
	 */
	public static String getGestureLockPwd()
	{
		if(m_strGesturelockPwd == null)
		{
			SharedPreferences settings = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
			m_strGesturelockPwd = settings.getString("GESTRUELOCK_PWD", "");
		}
			
		return m_strGesturelockPwd;
	}
	
	
	public static int getDevType()
	{
		return m_s32DevType;
	}
	
	/**
	 * Only the value 1 is kept; every other value, e.g. 0, 2 or -1, stores 0.
	 */
	public static void setDevType(int s32DevType)
	{
		if(s32DevType > 0 && s32DevType < 2)
		{
			m_s32DevType = s32DevType;
		}
		else
		{
			m_s32DevType = 0;
		}
	}
	
	
	/**
	 * With true, it finishes and removes index 0 until the list is empty. With false, it finishes
	 * every activity whose toString matches no entry in the keep list.
	 */
	public static void exitActivityList(boolean bIsIncludeIndex)
	{
		LogUtil.d("exitActivityList()");
		boolean bIsRemove = true;
		
		if(bIsIncludeIndex)
		{
			int s32Index = 0;
			while(m_listActivity.size() > 0)
			{
				m_listActivity.get(s32Index).finish();
				m_listActivity.remove(s32Index);
			}
		}
		else
		{
			for(int s32IndexBefore = 0; s32IndexBefore < m_listActivity.size(); s32IndexBefore++)
			{
				bIsRemove = true;
				for(int j = 0; j < m_listActivityKeep.size(); j++)
				{
					if( (m_listActivity.get(s32IndexBefore) != null) && (m_listActivityKeep.get(j) != null) 
							&& (m_listActivityKeep.get(j).toString() != null) && (m_listActivity.get(s32IndexBefore).toString() != null)
							&& m_listActivityKeep.get(j).toString().equals(m_listActivity.get(s32IndexBefore).toString()) )
					{
						bIsRemove = false;
					}
				}
				
				if(bIsRemove)
				{
					m_listActivity.get(s32IndexBefore).finish();
					m_listActivity.remove(s32IndexBefore);
					// Stepping the index back after a removal makes the loop examine the element
					// that just moved into this slot; without it every activity after a removed
					// one would be skipped.
					s32IndexBefore--;
				}
			}
		} 
	}
	
	/**
	 * Adds to both lists: the main list so a full exit finishes it, the keep list so a partial
	 * exit spares it.
	 */
	public static void addKeepActivity(Activity activity)
	{
		if(m_listActivityKeep != null)
		{
			m_listActivityKeep.add(activity);
		}
		m_listActivity.add(activity);
	}
	
	/**
	 * Finishes the keep activities and empties the keep list, but leaves them in m_listActivity.
	 */
	public static void removeAllKeepActivity()
	{
		if(m_listActivityKeep != null)
		{
			for(int i = 0; i < m_listActivityKeep.size(); i++)
			{
				if(m_listActivityKeep.get(i) != null)
				{
					m_listActivityKeep.get(i).finish();
				}
			}
			m_listActivityKeep.clear();
		}
	}
	
	/**
	 * Passing null finishes the previously registered index activity before clearing it; a
	 * non-null value simply replaces it.
	 */
	public static void setIndexActivityContext(Activity context)
	{
		if(m_indexActivityContext != null && context == null)
		{
			m_indexActivityContext.finish();
		}
		
		m_indexActivityContext = context;
	}
	
	public static boolean isIndexActivityCreated()
	{
		return ((m_indexActivityContext == null) ? false : true);
	}
	
	
	/**
	 * Returns the stored MA_CMS_IP, or getServIp when none has been saved.
	 */
	public static String getCmsIp()
	{
		String strCmsIp = "";

		SharedPreferences info = m_context.getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		strCmsIp = info.getString("MA_CMS_IP", getServIp());

		return strCmsIp;
	}
	
	
	public static String getApkDataFilePath() 
	{
		return m_context.getFilesDir().toString();
	}
	
	/**
	 * Uses the SmartPanel folder on external storage when it is mounted, else the app's internal
	 * files directory. It creates the folder if needed, so callers get a directory that exists.
	 */
	public static String getRootPath()
	{
		String strRootPath =  "";
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{  
			strRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_NAME;
		}  
	    else  
	    {  
	    	strRootPath = getApkDataFilePath();  
			Log.d(TAG, "No sd card !");
		}
		
		File fileDir = new File(strRootPath);
	    if(!fileDir.exists())
	    {
	    	fileDir.mkdirs();
	    }
	    
	    return strRootPath; 
	}
	
	/**
	 * Each of these appends a subfolder to getRootPath, creating it on demand, e.g. root +
	 * "/Logs".
	 */
	public static String getLogsPath()
	{
		String strLogsPath = getRootPath() + "/Logs";
		
		File fileDir = new File(strLogsPath);
	    if(!fileDir.exists())
	    {
	    	fileDir.mkdirs();
	    }
	    
	    return strLogsPath; 
	}
	
	public static String getLocalVideoPath()
	{
		String strVideoPath = getRootPath() + "/Local";
		
		File fileDir = new File(strVideoPath);
	    if(!fileDir.exists())
	    {
	    	fileDir.mkdirs();
	    }
	    
	    return strVideoPath; 
	}
	
	public static String getPicPath()
	{
		String strPicPath = getRootPath() + "/Picture";
		
		File fileDir = new File(strPicPath);
	    if(!fileDir.exists())
	    {
	    	fileDir.mkdirs();
	    }
	    
	    return strPicPath; 
	}
	
	
	/**
	 * Clearing the running flag also stops any alarm sound and finishes every tracked activity.
	 */
	public static void setIsRunning(boolean bIsRun)
	{
		m_bIsMainAppRunning = bIsRun;
		
		if( !m_bIsMainAppRunning )
		{
			stopPlaySound();
			exitActivityList(true);
		}
	}
	
	public static boolean getIsRunning()
	{
		return m_bIsMainAppRunning;
	}
	
	
	/**
	 * A process whose name contains the package name plus ":remote" counts as not main; every
	 * other process, including one whose name cannot be found, counts as main.
	 */
	public static boolean isMainProcess()
	{
		boolean bIsMainProcess = true;
		String strMainProcessName = m_context.getPackageName();
		
		if( (getCurProcessName(m_context) != null)
			&& ( -1 != getCurProcessName(m_context).indexOf(strMainProcessName + ":remote",0) ) )
		{
			bIsMainProcess = false;
		}
		
		return bIsMainProcess;
	}
	
	
	/**
	 * Looks for a running process named exactly like the package; a ":remote" process does not
	 * match.
	 */
	public static boolean checkMainAppIsRunning()
	{
		boolean bIsRunningApp = false;
		String strMainProcessName = m_context.getPackageName();
		
		ActivityManager activityManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) 
	    {
			if( appProcess.processName != null &&  strMainProcessName != null &&
				strMainProcessName.equals(appProcess.processName))
	        {
	        	bIsRunningApp = true;
		        break;
	        }    
	    }
		
		return bIsRunningApp;
	}
	
	/**
	 * Opens the multi-device video screen for the camera tied to the zone; when no camera id is
	 * found nothing is started.
	 */
	private void findZoneRelatedVideo(int s32AlarmZone)
	{
		String strDid = CtrlManage.getSingleton().getIpcDidByZoneNum(s32AlarmZone);
		if(strDid != null)
		{
			Intent intent = new Intent();
			intent.setClass(m_context, MaVideoManageMultiDevActivity.class);
			intent.putExtra("DID", strDid);
			intent.putExtra("FROM_ACTIVITY", "ALARM");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	/**
	 * True only for these eight cids; they decide the beep sound, the video target in the
	 * notification and the video launch after the popup.
	 */
	private boolean isAlarmCid(String strAlarmCid)
	{
		boolean bIsAlarmCid = false;
		if( (strAlarmCid != null)
				&& (strAlarmCid.equals("1100") || strAlarmCid.equals("1101") 
						|| strAlarmCid.equals("1110") || strAlarmCid.equals("1120")
						|| strAlarmCid.equals("1131") || strAlarmCid.equals("1132")
						|| strAlarmCid.equals("1133") || strAlarmCid.equals("1134"))
				)
		{
			bIsAlarmCid = true;
		}
		
		return bIsAlarmCid;
	}
}
