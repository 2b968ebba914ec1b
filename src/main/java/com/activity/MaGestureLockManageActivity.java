/*
 * Settings screen for the gesture lock, where a slide switch shows whether the lock is enabled and
 * a row opens the password change flow. Toggling the switch saves nothing at once: it starts
 * MaTestGestureLockActivity in ENABLE mode with request code 0, and onActivityResult stores the
 * new state only when that activity returns RESULT_OK with VERIFY_RESULT "OK", otherwise flipping
 * the switch back. The change-password row starts the same activity in CHANGE_PWD mode with
 * request code 1, whose result is not acted on.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.ButtonUtil;
import com.android.SlipButton;
import com.util.ViewUtil;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;

public class MaGestureLockManageActivity extends MaBaseActivity {
	private Context m_context;
	private SlipButton m_sbtnGestureLock;
	/**
	 * Holds the position the switch was moved to until verification returns; onActivityResult then
	 * saves it or restores the opposite.
	 */
	private boolean m_bIsEnableFlag = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_context = this;

		setContentView(R.layout.activity_ma_setting_gesturelock);
		
		ViewUtil.setViewListener(this, R.id.layout_change_pwd, m_clickListener);

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		
		m_sbtnGestureLock = (SlipButton)findViewById(R.id.sbtn_gestruelock);
		m_sbtnGestureLock.setCheck(MaApplication.isEnableGestureLock());
		m_sbtnGestureLock.SetOnChangedListener(m_changedListener);
	}

	SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener() {
		
		@Override
		public void OnChanged(View v, boolean bCheckState) {
			m_bIsEnableFlag = bCheckState;
			int nId = v.getId();
			if (nId == R.id.sbtn_gestruelock) { 
                Intent intent = new Intent(m_context, MaTestGestureLockActivity.class);
                
                intent.putExtra("ACTIVITY_TYPE", "ENABLE");
                
                startActivityForResult(intent, 0);	
			}else if (nId == R.id.sbtn_alarmSwitch){
				// This branch saves the alarm switch state directly, with no verification step.
				MaApplication.saveAlarmSwitch(m_context, bCheckState);
			}
		}
	};
	
	
	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nId = v.getId();
			 switch (nId) {
			 case R.id.btn_back:
				 // Back finishes without the slide animation that the base class's back-key
				 // handler adds.
				 finish(); 
				 break;
			 case R.id.layout_change_pwd: {
		         Intent intent = new Intent(m_context, MaTestGestureLockActivity.class);
		            
		         intent.putExtra("ACTIVITY_TYPE", "CHANGE_PWD");
		            
		         startActivityForResult(intent, 1);
				 break;
			 }
			 default:
				 break;
			 }
		}
	};
	
	@Override 
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) { 
        super.onActivityResult(nRequestCode, nResultCode, data); 
        
        if (nResultCode == RESULT_OK) {
        	switch(nRequestCode) {
        	case 0: {
        		// data is read without a null check, so a RESULT_OK return for request 0 must
        		// carry extras.
        		String strResult = data.getExtras().getString("VERIFY_RESULT");  
        		
        		if (strResult != null && strResult.equals("OK")) {
        			MaApplication.saveEnableGestureLock(m_context, m_bIsEnableFlag);
        		}
        		else {
        			m_sbtnGestureLock.setCheck(!m_bIsEnableFlag);
        		}
        			
        		break;
        	}
        	default:
        		break;
        	}
        }
        else {
        	// A cancelled or failed verification reverts the switch to its prior position; request
        	// 1 needs no handling because the switch was not touched.
        	switch(nRequestCode) {
        	case 0: {
    			m_sbtnGestureLock.setCheck(!m_bIsEnableFlag);
    			
        		break;
        	}
        	default:
        		break;
        	}
        }
	}
}
