/*
 * Shows a gesture pattern pad and checks drawn patterns against the stored pattern, or against a
 * built-in default when the stored one is empty. The ACTIVITY_TYPE extra picks the mode. ENABLE
 * finishes with a VERIFY_RESULT of "OK" on the first match. CHANGE_PWD turns a first match into
 * the start of recording a new pattern. ContentView calls back after each drawing, during each
 * step of entering a new pattern, and on saving it. Saving stores the pattern and closes the
 * screen after one second with the same OK result.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.ContentView;
import com.tech.custom.Drawl;

public class MaTestGestureLockActivity extends Activity{

	private FrameLayout m_layoutBody;
	private ContentView m_contentView;
	private TextView m_tips;
	private String m_strActivityType;
	/**
	 * Used as the answer when the stored pattern is empty. In CHANGE_PWD it is also passed as the
	 * default answer.
	 */
	private String m_strDefaultPwd = "1475369";
	private String m_strPsw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_strActivityType = getIntent().getStringExtra("ACTIVITY_TYPE");
		setContentView(R.layout.activity_gesture_lock_pic);
		
		m_layoutBody = (FrameLayout) findViewById(R.id.body_layout);
		
		m_tips = (TextView) findViewById(R.id.tv_tips);
		
		m_strPsw = MaApplication.getGestureLockPwd();
		m_contentView = new ContentView(this, m_strPsw, new Drawl.GestureCallBack() {
			
			@Override
			public void onUnmatchedExceedBoundary() {}
			
			/*gesture operate event*/
			@Override
			public void onGestureEvent(boolean matched) {
				if(matched){
					// Setting the type to "NOTHING" means a later match in this activity takes the
					// else branch and finishes with OK.
					if(m_strActivityType != null && m_strActivityType.equals("CHANGE_PWD")){  // old pwd verified, start setting a new one
						m_tips.setText(getString(R.string.setting_title_gesture_first));
						m_contentView.setFirstAnswer(0);
						m_strActivityType = "NOTHING";
					}else{
						Intent intent = new Intent();
						intent.putExtra("VERIFY_RESULT","OK");
						MaTestGestureLockActivity.this.setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}else{
					// A mismatch only changes the tip, and the user can draw again.
					m_tips.setText(getString(R.string.setting_title_gesture_err));
				}
			}

			@Override
			public void onBlockSelected(int cId) {}
			
			/*tips while setting a new pwd*/
			@Override
			public void onInputPwd(int status) {
				// Status 1 asks for the pattern a second time and status 2 shows the set error.
				// Other values leave the tip unchanged.
				if(status == 1){
					m_tips.setText(getString(R.string.setting_title_gesture_second));
				}else if(status == 2){
					m_tips.setText(getString(R.string.setting_title_gesture_setpwd_err));
				}
			}

			/*save pwd*/
			@Override
			public void onSavePwd(String strPwd) {
				MaApplication.saveEnableGesturePwd(MaTestGestureLockActivity.this,strPwd);
				m_tips.setText(getString(R.string.setting_title_gesture_setpwd_success));
				
				/* close the activity after a short delay */
				Handler handler = new Handler();
				// The one-second delay keeps the success tip visible before the result is
				// returned.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("VERIFY_RESULT","OK");
						MaTestGestureLockActivity.this.setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}, 1000);
			}
		});
		
		// In each mode the two branches differ only in the answer: the built-in default when the
		// stored pattern is empty, otherwise the stored pattern. With no extra, or any other
		// value, no answer is set here.
		if(m_strActivityType != null && m_strActivityType.equals("ENABLE")){
			if(m_strPsw.equals("")){
				m_tips.setText(getString(R.string.setting_title_gesture_draw));
				m_contentView.setAnswer(m_strDefaultPwd); 
				m_contentView.setFirstAnswer(255);
			}else{
				m_tips.setText(getString(R.string.setting_title_gesture_draw));
				m_contentView.setAnswer(m_strPsw); 
				m_contentView.setFirstAnswer(255);
			}
			
		}else if(m_strActivityType != null && m_strActivityType.equals("CHANGE_PWD")){
			if(m_strPsw.equals("")){
				m_tips.setText(getString(R.string.setting_title_gesture_draw));
				m_contentView.setAnswer(m_strDefaultPwd); 
				m_contentView.setDefaultAnswer(m_strDefaultPwd); 
				m_contentView.setFirstAnswer(255);
			}else{
				m_tips.setText(getString(R.string.setting_title_gesture_draw));
				m_contentView.setAnswer(m_strPsw); 
				m_contentView.setDefaultAnswer(m_strDefaultPwd); 
				m_contentView.setFirstAnswer(255);
			}
		}
		
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// Attaches the pad to the body layout last, after its answers are set.
		m_contentView.setParentView(m_layoutBody);
	}
}
