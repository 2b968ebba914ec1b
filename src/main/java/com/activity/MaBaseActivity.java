/*
 * Base activity that locks portrait orientation, registers each instance through
 * MaApplication.addActivity and removes it in onDestroy, and drives the native network handles
 * across foreground and background. On resume, when no control handle exists and the screen is
 * unlocked, it logs in again with the saved server address and credentials, and in TCP mode also
 * starts the P2P server when that handle is absent. On stop, if the process has lost foreground
 * importance while the shared flag still says foreground, a background task resets, stops and
 * closes both native handles and the flag is cleared. The foreground flag lives in MaApplication
 * and is shared by every activity built on this class.
 */
package com.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.seldeto.api.ComCore;
import com.seldeto.api.NetCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;

import java.util.List;

public class MaBaseActivity extends Activity {
	/**
	 * Set to true only when the back key finishes the activity; subclasses can read it.
	 */
	protected boolean m_bIsActivityFinished = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MaApplication.addActivity(MaBaseActivity.this);

		m_bIsActivityFinished = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes, not auto-repeat events from holding the key, and it
		// adds the slide-out animation; false is returned for every key, leaving the event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			m_bIsActivityFinished = true; 
			this.finish();
			this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		
		return false;
	}
	
	@Override
	protected void onResume() {
        LogUtil.i("onResume()");
        // A zero handle means no control session exists, for example after onStop released it;
        // while the keyguard is up the login is skipped so a locked device does not reconnect.
        if (CtrlManage.getSingleton().getManage() == 0 && !isScreenLocked()){
            SharedPreferences sharedPreferences = getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE);
            // Each stored value has a fallback: the application's server IP, port 18034 and a
            // built-in default user id and password when nothing has been saved.
            String strIp = sharedPreferences.getString("MA_LOGIN_IP", MaApplication.getServIp());
            int nPort = sharedPreferences.getInt("MA_LOGIN_PORT", 18034);
            String strUserId = sharedPreferences.getString("MA_LOGIN_USER_ID", "admin");
            String strUserPwd = sharedPreferences.getString("MA_LOGIN_USER_PWD", "012345");
            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDomain(strIp);
            stNetInfo.setPort(nPort);
            CtrlManage.getSingleton().setNetInfo(stNetInfo);
            CtrlManage.getSingleton().login(null, strUserId, strUserPwd);
        }

        SharedPreferences sharedPreference = getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE);
        // MA_LOGIN_MODE true selects TCP mode, which also needs the P2P server; a missing address
        // is passed on as an empty string.
        boolean bTCP = sharedPreference.getBoolean("MA_LOGIN_MODE", false);
        if(bTCP && NetManageAll.getSingleton().getManageAll() == 0 && !isScreenLocked())
        {
            String strAddr = sharedPreference.getString("MA_LOGIN_P2P_ADDR", "");
            NetManageAll.getSingleton().startP2pServer(strAddr);
        }
        // Marking foreground here arms onStop: only a stop that finds this flag set releases the
        // handles.
        MaApplication.setIsAppOnForeground(true);
        super.onResume();
    }
	
	@Override
    protected void onStop() {
        LogUtil.i("onStop()");
        boolean isForeground = isAppOnForeground();
        // Release happens only on the transition to background, when the process no longer has
        // foreground importance but the flag still says foreground; moving between the app's own
        // activities keeps the process in the foreground, so nothing is torn down.
        if (isForeground == false && MaApplication.isAppOnForeground() == true){
            new AsyncTask<Object, Object, Object>(){

                @Override
                protected Object doInBackground(Object... objects) {
                    // Each manager field is reset before its native stop and close calls, so a
                    // resume that runs meanwhile sees a zero handle and logs in afresh instead of
                    // reusing a closing handle.
                    long s64CtrlManage = CtrlManage.getSingleton().getManage();
                    if(s64CtrlManage != 0){
                        CtrlManage.getSingleton().resetManage();
                        ComCore.CMStopRun(s64CtrlManage);
                        ComCore.CMCloseHandle(s64CtrlManage);
                    }
                    long s64NetManageAll = NetManageAll.getSingleton().getManageAll();
                    if(s64NetManageAll != 0)
                    {
                        NetManageAll.getSingleton().resetManageAll();
                        NetCore.NAStopRun(s64NetManageAll);
                        NetCore.NACloseHandle(s64NetManageAll);
                    }

                    return null;
                }
            }.execute();

            // The flag is cleared on the UI thread as soon as the task is queued, not when it
            // finishes, so a second stop does not queue another release.
            MaApplication.setIsAppOnForeground(false);
        }else if (isForeground == true){
            MaApplication.setIsAppOnForeground(true);
        }
        super.onStop();
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list from the system counts as not being in the foreground.
        if (appProcesses == null)
            return false;

        // Only the process named after this package with IMPORTANCE_FOREGROUND counts; background
        // or visible-only importance returns false.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }
	public boolean isScreenLocked() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}
		
	@Override
	protected void onDestroy() {
		MaApplication.removeActivity(MaBaseActivity.this);
		
		super.onDestroy();
	}
}
