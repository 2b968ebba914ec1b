/*
 * FragmentActivity counterpart of the base activity, with the same portrait lock, MaApplication
 * registration, back-key handling and foreground check, but it only pauses and restarts the
 * existing control session rather than logging in or closing handles. On stop, a move to
 * background calls stopRun and clears the shared foreground flag; on resume, an existing but
 * stopped session is restarted if the screen is unlocked.
 */
package com.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.util.LogUtil;

import java.util.List;

public class MaBaseFragmentActivity extends FragmentActivity {
	protected boolean m_bIsActivityFinished = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MaApplication.addActivity(MaBaseFragmentActivity.this);

		m_bIsActivityFinished = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			m_bIsActivityFinished = true; 
			this.finish();
			this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		
		return false;
	}
	
	@Override
	protected void onResume() {
		// A restart needs a handle that exists and is not running; a zero handle is left alone
		// here, unlike the base activity, which logs in again. While the keyguard is up the
		// session stays stopped and the flag unchanged.
		if (CtrlManage.getSingleton().getManage() != 0 && !CtrlManage.getSingleton().isRunning()) {
			if (!this.isScreenLocked()) {
				LogUtil.i("App going to foreground!");
				CtrlManage.getSingleton().startRun();

				MaApplication.setIsAppOnForeground(true);
			}
		}

		super.onResume();
	}
	
	@Override
    protected void onStop() {
		LogUtil.i("onStop");
        boolean isForeground = isAppOnForeground();
        // Same background-transition test as the base activity, but the handle is kept and only
        // its run loop stops, so onResume can restart it.
        if ((isForeground == false) 
        	&& (MaApplication.isAppOnForeground() == true)) {
        	LogUtil.i("App going to background!");
        	CtrlManage.getSingleton().stopRun();
            
        	MaApplication.setIsAppOnForeground(false);
        }
        else if (isForeground == true){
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
        // A null process list is treated as not foreground; otherwise only this package's process
        // with foreground importance returns true.
        if (appProcesses == null)
            return false;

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
		MaApplication.removeActivity(MaBaseFragmentActivity.this);
		
		super.onDestroy();
	}
}
