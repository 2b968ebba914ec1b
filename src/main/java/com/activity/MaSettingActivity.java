/*
 * Settings screen hub: each row opens another screen, the reboot and quit rows open confirmation
 * dialogs, and a slip switch stores the alarm flag. Reboot sends a request through the CtrlManage
 * singleton with m_handler as the reply target. The handler closes the shared wait dialog on a
 * "Reset" reply or on a timeout, then shows a toast. Confirming quit cancels a notification, and
 * processThread then stops and closes the native control and network handles off the main thread,
 * stops the push service and its polling, and ends the process. The back key sends the task to the
 * background instead of leaving the screen.
 */
package com.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.miledor.SettingAboutVersionActivity;
import com.android.LoadingDialog;
import com.android.SlipButton;
import com.util.ViewUtil;
import com.seldeto.api.ComCore;
import com.seldeto.api.NetCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.server.PollingUtils;
import com.server.PushService;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/*Setting*/
public class MaSettingActivity extends MaBaseActivity {

	/**
	 * Created in onCreate and shown by the reboot confirmation. m_handler dismisses it, so it is
	 * checked for null and visibility before each dismiss.
	 */
	private LoadingDialog m_dialogWait = null;
	private boolean m_bIsEnableFlag = false;
	
	/*SlipButton listener*/
	SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(View v, boolean checkState) {
			m_bIsEnableFlag = checkState;
			
			// The alarm switch is saved as soon as it flips, with no confirm step. Any other view
			// id is ignored here.
			switch (v.getId()) {
			case R.id.sbtn_alarmSwitch: // alarm switch
				MaApplication.saveAlarmSwitch(MaSettingActivity.this,checkState);
				break;
			}
		}
	};
	
	/*click events*/
	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_record:
				Intent intentRecord = new Intent(MaSettingActivity.this,MaLocalReplayActivity.class);
				startActivity(intentRecord);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				break;
				
			case R.id.layout_picture:
				Intent intent = new Intent(MaSettingActivity.this,MaImageGridViewActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				break;
				
			case R.id.layout_reboot:
				showUserDialog(1);
				break;
				
			case R.id.layout_quit:
				// When this is not the setting page and a parameter-change flag is set, the flag
				// is cleared and the host is told programming has finished. The reply reaches
				// m_handler, which only acts on the "Reset" label, so nothing is shown for it. The
				// quit dialog appears in every case.
				if(!MaApplication.isSettingPage()){
					if(MaApplication.isSetPara()){
						MaApplication.setIsSetPara(false);
						reqProgramFinish();
					}
				}
				showUserDialog(0);
				break;
				
			case R.id.layout_device_info:
				Intent intentDeviceInfo = new Intent(MaSettingActivity.this,SettingAboutVersionActivity.class);
				startActivity(intentDeviceInfo);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				break;

			case R.id.layout_alarmSound:
				Intent intentAlarmSound = new Intent(MaSettingActivity.this,MaSettingAlarmSoundActivity.class);
				intentAlarmSound.putExtra("LOG_TYPE", 1);
				startActivity(intentAlarmSound);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				break;
				
			case R.id.layout_gesturelock:
				Intent intentGesture = new Intent(MaSettingActivity.this,MaGestureLockManageActivity.class);
				startActivity(intentGesture);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the main thread, so it can touch the dialog and toasts directly. Returning false
	 * lets the Handler's own handleMessage run as well.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x"+Integer.toHexString(msg.what));
			switch (msg.what) {
			case 41222: // simple set document received
				StructDocument stDocument = (StructDocument) msg.obj;
				// Other set replies, such as the one to ProgramFinish, also arrive in this case.
				// Only a non-null "Reset" label closes the wait dialog and reports the result
				// parsed from the Host/Reset element of the document.
				if(stDocument.getLabel() != null){
					if (stDocument.getLabel().equals("Reset") )
					{
						if(m_dialogWait!=null && m_dialogWait.isShowing()){
							m_dialogWait.dismiss();
						}	
						
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(),"Host", "Reset");
						if(bIsSuccess){
							ToastUtil.showToastTips(R.string.setting_reboot_success);
						}else{
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}

					}
				}
				
				break;
				
			// A timeout also closes the wait dialog, so it does not stay up when no reply arrives.
			case 12287://0x2FFF network timeout
				if(m_dialogWait!=null && m_dialogWait.isShowing()){
					m_dialogWait.dismiss();
				}
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			return false;
		}
		
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting);
		
		// init wait dialog
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		// initUI
		SlipButton sbtnAlarmSwitch = (SlipButton) findViewById(R.id.sbtn_alarmSwitch);
		sbtnAlarmSwitch.setCheck(MaApplication.isAlarm());
		sbtnAlarmSwitch.SetOnChangedListener(m_changedListener);
		
		ViewUtil.setViewListener(this, R.id.layout_record, m_clickListener); 
		ViewUtil.setViewListener(this, R.id.layout_picture, m_clickListener); 
		ViewUtil.setViewListener(this, R.id.layout_gesturelock, m_clickListener);
		
		// The alarm and alarm-sound rows get the listener but are hidden. The alarm-sound case in
		// the click listener is only reachable if that row is made visible again.
		View viewAlarm = ViewUtil.setViewListener(this, R.id.layout_alarm, m_clickListener);
		viewAlarm.setVisibility(View.GONE);
		
		View viewAlarmSound = ViewUtil.setViewListener(this, R.id.layout_alarmSound, m_clickListener); 
		viewAlarmSound.setVisibility(View.GONE);
		
		ViewUtil.setViewListener(this, R.id.layout_device_info, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_reboot, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_quit, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_version, m_clickListener);
		
		findViewById(R.id.layout_version).setVisibility(View.GONE);
		// Reboot is offered only when the device type is 0x01. For every other value the row is
		// hidden.
		if(MaApplication.getDevType() == 0x01){
			findViewById(R.id.layout_reboot).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.layout_reboot).setVisibility(View.GONE);
		}
		
		// Registers this screen so that removeAllKeepActivity in processThread can close it at
		// exit.
		MaApplication.addKeepActivity(this);
	}
	
	/*
	 * tell the host that programming has finished
	 */
	private void reqProgramFinish() {
		// The request carries an empty label map. The command is named by the "Host" and
		// "ProgramFinish" strings alone.
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host","ProgramFinish", mapLabel, null);
	}
	
	/*reboot or quit dialog*/
	public void showUserDialog(int s32ButType) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// 1 builds the reboot confirmation and 0 builds the quit confirmation. Any other value
		// shows a dialog with no title, message or buttons set.
		if (s32ButType == 1) {
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.setting_reboot_check));
			builder.setNegativeButton(R.string.all_cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.setPositiveButton(R.string.all_decided,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					// The reply comes back as 41222 with label "Reset", and that or a timeout closes
					// the wait dialog shown below.
					CtrlManage.getSingleton().reqReboot(m_handler);
					
					m_dialogWait.setText(getString(R.string.all_please_wait));
					m_dialogWait.show();
				}
			});
		}else if (s32ButType == 0) {
			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.all_decided_to_quit));
			builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					// Removes the notification posted under id 0xFF10 before the process ends.
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(0xFF10);
					
					MaApplication.setIsAppOnForeground(false);
					
					// processThread
					processThread();
  
					finish();
				}
			});
		}
		builder.create().show();
	}
	
	// release the native handles and services, then exit the process
	public void processThread(){
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				// For each native handle, a non-zero value is read into a local and the singleton
				// is reset. Only then is the local handle stopped and closed. A zero handle is
				// skipped.
				long s64CtrlManage = CtrlManage.getSingleton().getManage();
				if (s64CtrlManage != 0) {					
					CtrlManage.getSingleton().resetManage();
					ComCore.CMStopRun(s64CtrlManage);
					ComCore.CMCloseHandle(s64CtrlManage);
				}

				long s64NetManageAll = NetManageAll.getSingleton().getManageAll();
				if (s64NetManageAll != 0) {
					NetManageAll.getSingleton().resetManageAll();
					NetCore.NAStopRun(s64NetManageAll);
					NetCore.NACloseHandle(s64NetManageAll);
				}
				
				// Kept activities are closed before the push service is stopped.
				MaApplication.removeAllKeepActivity();
				
				/* stop the push service and its polling */
				Intent intentService = new Intent(MaApplication.getContext(),PushService.class);
				MaApplication.getContext().stopService(intentService);
				// Both the running PushService and its polling schedule are stopped here.
				PollingUtils.stopPollingService(MaApplication.getContext(),PushService.class, "SmartPanel_SmartPanelPushServer");
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				// Runs on the main thread after all cleanup in doInBackground, then exits the
				// process with status 0.
				System.exit(0);
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only a back press with repeat count 0 moves the task to the background. The activity
		// stays alive, and super is not called for that event. Held-key repeats and other keys go
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			moveTaskToBack(true);
			handled = false;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}	
		return handled;
	}
}
