/*
 * Shows live video from one device, identified by the "DID" intent extra, with one RealView per
 * video channel handed to a single-view fragment that does the playing, recording, audio, talkback
 * and PTZ work. onResume builds the views and onStop tears them down, with onNewIntent and a
 * device-online broadcast forcing a rebuild when the device or its channel count changes. A bottom
 * tab pager holds the talk and more fragments. A mode bar of shortcut buttons hides itself 5 s
 * after it is shown, through a daemon Timer whose task posts to a main-thread Handler.
 * Accelerometer readings and the fullscreen button switch between portrait and landscape, and the
 * layout follows in onConfigurationChanged.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adapter.AdapterMenuText;
import com.seldeto.manage.NetManageAll;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackResultListener;
import com.tech.custom.SlidingTabView;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.util.ViewUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaVideoManageMultiDevActivity extends MaBaseFragmentActivity implements SensorEventListener{
	private Context m_context;
		
	/**
	 * Device id taken from the "DID" extra; onNewIntent replaces it only with a different non-null
	 * id.
	 */
	private String m_strDid = null;
	
	private TalkBack m_talkBack;
		
	private LinearLayout m_layoutHead;
	private LinearLayout m_layoutCtrlBlock;
	private RelativeLayout m_layoutMode;
	
	private Timer m_timer;
	private HiddenTask m_task;
	private Timer m_timerDelayStop;
	
	private RealView []m_realView = null;
	
	/**
	 * Channel count from the device's getVideoCh(); onCreate raises 0 to 1, while onNewIntent and
	 * the receiver copy it as is, and createVideoView builds nothing when it is 0 or less.
	 */
	private int m_s32Chs = 0;
	private int m_s32VolumeNum = -1;
	/**
	 * Stays false after each createVideoView; while false, PTZ, record and speed changes go to the
	 * fragment, and m_callBackListener reports it as 1 or 0.
	 */
	private boolean m_bIsMultiMode = false;
	/**
	 * Guards createVideoView against building twice; removeVideoView clears it so the next resume
	 * builds again.
	 */
	private boolean m_bIsVideoViewCreated = false;
	/**
	 * True while laid out for landscape; chooses the fullscreen button's target orientation and
	 * lets the sensor request a switch only toward the other state.
	 */
	private boolean m_bIsFullScreen = false;
	private boolean m_bIsPtzCtrl = false;
	
	//弹出的设置菜单
	private ListView m_lvMenu;
	private AdapterMenuText m_adapterMenuText;
	private String []m_arrayListDataMenu;
	private PopupWindow m_popupEdit;
	
	private LinearLayout m_layoutPtzTime;
	private SeekBar m_sbPtzPercent;
	private TextView m_tvPtzPercent;
	private int m_s32PtzSpeedPercent;
	
	/**
	 * Time and channel of the last counted tap, used by onOnePressed to spot a second tap within
	 * 800 ms.
	 */
	private long m_s64TapPressedTime = 0;
	private int m_s32TapChannel;
	
	/**
	 * Two drawables per tab, normal then selected, in the same order as the tab texts and
	 * fragments.
	 */
	private List<Drawable> m_listTabDrawables = null;
	
	private SlidingTabView m_slidingTabView;
	private FragmentTalk m_fragmentTalk;
	private FragmentMore m_fragmentMore;
	
	private Button m_btnEdit;
	private Button m_btnModeShotScreen;
	private Button m_btnModeRecord;
	private Button m_btnModePtz;
	private Button m_btnModeFullScreen;
	
	private MaMySingleRealFragMent m_realIndexSingleFragment;
	
	private String m_strFromActivity = null;
	
	/**
	 * Cleared when onNewIntent switches device, so onResume tears down the old views before
	 * building new ones.
	 */
	private boolean m_bIsSameDid = true;
	
	private PowerManager.WakeLock m_wakeLock;
	
	private float m_fX;
	private float m_fY;
	private SensorManager m_sensorManager;
	private Sensor m_cccelerometer;
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        String strDid = intent.getStringExtra("DID");
        // The id changes only when both ids are non-null and differ; if no id was stored yet, the
        // new one is ignored.
        if(null != strDid && m_strDid != null && !m_strDid.equals(strDid)) {
        	m_strDid = strDid;
        	m_bIsSameDid = false;
        }
        
        m_strFromActivity = intent.getStringExtra("FROM_ACTIVITY");
        
        // Channel count is read for whichever id is current, so it refreshes even when the device
        // stays the same.
        StructP2pDevInfo stDev = NetManageAll.getSingleton().getIpcInfo(m_strDid);
        if(stDev != null) {
        	m_s32Chs = stDev.getVideoCh();
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		setContentView(R.layout.activity_ma_video_manage_multi_dev);
		m_layoutHead = (LinearLayout)findViewById(R.id.layout_head);
		m_layoutCtrlBlock = (LinearLayout)findViewById(R.id.layout_ctrl_block);
		m_layoutMode = (RelativeLayout)findViewById(R.id.layout_mode);
		m_layoutPtzTime = (LinearLayout)findViewById(R.id.layout_ptz_time);
		m_slidingTabView = (SlidingTabView)findViewById(R.id.tab_ctrl);
		// Keeps up to five pages alive on each side, so both tab fragments stay created while
		// switching tabs.
		m_slidingTabView.getViewPager().setOffscreenPageLimit(5);
		
		m_sbPtzPercent = (SeekBar)findViewById(R.id.sb_percent);
		m_tvPtzPercent = (TextView)findViewById(R.id.tv_percent);
		// Speed starts at 20 percent, and label and bar are set before the listener is attached,
		// so the listener does not run while the video fragment does not exist yet.
		m_s32PtzSpeedPercent = 20;
		m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
		m_sbPtzPercent.setProgress(m_s32PtzSpeedPercent);
		m_sbPtzPercent.setOnSeekBarChangeListener(seekListener);
		
		//音频通话 fragment 界面
		m_fragmentTalk = new FragmentTalk();
		//更多 fragment 界面
		m_fragmentMore = new FragmentMore();
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(m_fragmentTalk);
		fragments.add(m_fragmentMore);
		
		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add(getString(R.string.video_talkback));
		tabTexts.add(getString(R.string.video_more));
		
		m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));
		m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));
		m_slidingTabView.setBackgroundColor(getResources().getColor(R.color.bottom_bg));
		m_listTabDrawables = new ArrayList<Drawable>();
		m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_talkback));
		m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_talkback_sel));
		
		m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_more));
		m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_more_sel));
		// Texts, fragments and drawables are passed together and must stay index-aligned.
		m_slidingTabView.addItemViews(tabTexts, fragments, m_listTabDrawables);
		m_slidingTabView.setTabPadding(2, 2, 2, 2);
		
		//音频设置监听
		ViewUtil.setViewListener(this, R.id.btn_audio, m_listener);
		//停止视频监听
		ViewUtil.setViewListener(this, R.id.btn_stopVideo, m_listener);
		
		// setViewListener returns the view, kept so visibility and backgrounds can change later.
		m_btnModeShotScreen = (Button)ViewUtil.setViewListener(this, R.id.btn_mode_shotscreen, m_listener);
		m_btnModeRecord = (Button)ViewUtil.setViewListener(this, R.id.btn_mode_record, m_listener);
		m_btnModePtz = (Button)ViewUtil.setViewListener(this, R.id.btn_mode_ptz, m_listener);
		m_btnModeFullScreen = (Button)ViewUtil.setViewListener(this, R.id.btn_fullscreen, m_listener);
				
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		
		m_btnEdit = (Button)ViewUtil.setViewListener(this, R.id.btn_edit, m_listener);
		
		initPopupMenuWindow();
		
		Intent intent = getIntent();
		
		m_strDid = intent.getStringExtra("DID");
		
		m_strFromActivity = intent.getStringExtra("FROM_ACTIVITY");
		
		StructP2pDevInfo stDev = NetManageAll.getSingleton().getIpcInfo(m_strDid);
        if(stDev != null) {
        	m_s32Chs = stDev.getVideoCh();
        }
		
		
		LogUtil.d("m_s32Chs = " + m_s32Chs);
		
		// A device reporting zero channels still gets one view, channel 0.
		if(0 == m_s32Chs) {
			m_s32Chs = 1;
		}
		
		// Listener is registered in onResume and removed in onStop, so orientation tracking runs
		// only while visible.
		m_sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		m_cccelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		// Registered here and unregistered in onDestroy, so the receiver also runs while the
		// screen is stopped.
		registerBoradcastReceiver();
	}
	
	/**
	 * Bound to the main thread, so HiddenTask can hide the mode bar from its timer thread; the
	 * message content is ignored.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			m_layoutMode.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			// Progress maps straight to the percentage, e.g. progress 35 shows "35%" and sends
			// speed 35 to the fragment.
			m_s32PtzSpeedPercent = progress;
			m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
			
			if(!m_bIsMultiMode) {
				m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LogUtil.d("onResume()");
		// When the device changed and views exist, they are destroyed at once and rebuilt for the
		// new id; otherwise createVideoView builds only if onStop or a removal cleared the created
		// flag.
		if(!m_bIsSameDid && m_bIsVideoViewCreated) {
			m_bIsSameDid = true;
			
			removeVideoView(false);
			
			createVideoView();
		}else {
			createVideoView();
		}
		
		// Reapplies the layout for the current orientation, since a configuration change may have
		// happened while stopped.
		changeOrientation();
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is made on the first resume, taken on each resume and released in onStop,
		// so the screen stays bright only while visible.
		if(m_wakeLock == null) {
			// ON_AFTER_RELEASE makes release reset the user-activity timer, so the screen does not
			// dim the instant the lock is released.
			m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MaVideoManageMultiDevActivity");
		}
		if(m_wakeLock!= null && !m_wakeLock.isHeld()) {
			m_wakeLock.acquire();
		}
		
		m_sensorManager.registerListener(this, m_cccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		// Stops playback now and defers destroying the views by 10 ms on a timer thread.
		removeVideoView(true);
		if(m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		m_sensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("onDestory()");
		
		if(m_broadcastReceiver != null)
			unregisterReceiver(m_broadcastReceiver);
		
		super.onDestroy();
	}
	
	/**
	 * Builds one RealView per channel, each tagged with this device id and its channel number, so
	 * 4 channels give views 0 to 3 with view 0 selected in the fragment. A tap on a view shows the
	 * mode bar and forwards the click, but a second tap on the same channel within 800 ms is
	 * dropped. The PTZ reset at the end runs on every call, even when views already exist.
	 */
	private void createVideoView() {
		if(!m_bIsVideoViewCreated) {
			if(m_s32Chs > 0) {
				m_realView = new RealView[m_s32Chs];
				for(int s32I = 0; s32I < m_s32Chs; s32I++) {
					m_realView[s32I] = new RealView(this, s32I);
					StructNetInfo stNetInfo = new StructNetInfo();
					stNetInfo.setDid(m_strDid);
					stNetInfo.setCh(s32I);
					m_realView[s32I].setNetInfo(stNetInfo);
				}
				
				for(int s32I = 0; s32I < m_s32Chs; s32I++) {
					m_realView[s32I].setOnClick(new RealView.ICallBack() {
						
						@Override
						public void onClickView(int s32What, int s32Num) {
							
							if(!onOnePressed(s32Num)){
								showModeBar();
								m_realIndexSingleFragment.onClickView(s32What , s32Num, 0);
							}
						}
					});
				}
				StructP2pDevInfo stDev =  NetManageAll.getSingleton().getIpcInfo(m_strDid);
				m_talkBack = new TalkBack(this);
				
				m_realIndexSingleFragment = new MaMySingleRealFragMent();
				m_realIndexSingleFragment.setDeviceId(m_strDid);
				// Only an entry marked "ALARM" turns on auto-record; the value is cleared right
				// after, so later rebuilds on resume do not record again.
				if(m_strFromActivity != null && m_strFromActivity.equals("ALARM")) {
					m_realIndexSingleFragment.setIsAutoRecord(true);
				}
				m_strFromActivity = null;
				m_realIndexSingleFragment.setCallBackListener(m_callBackListener);
				// Auto-play is switched on only when device info for this id is known.
				if(stDev != null) {
					m_realIndexSingleFragment.setIsAutoPlay(true);
				}
				m_realIndexSingleFragment.setReal(m_realView, 0);
				m_realIndexSingleFragment.setSelect(0);
				m_realIndexSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
				m_realIndexSingleFragment.setTalkBackNetInfo();
				// Replaces whatever fragment held the video area with this newly built one.
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexSingleFragment).commit();
				m_bIsMultiMode = false;
				m_layoutMode.setVisibility(View.VISIBLE);
				// The mode bar is shown for each new build and hidden after 5 s.
				setHiddenTime(5000);
				
				m_bIsVideoViewCreated = true;
			}
		}
		
		m_bIsPtzCtrl = false;
		m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
		m_layoutPtzTime.setVisibility(View.GONE);
		m_slidingTabView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Cancels the fragment's auto-record and resets it, stops every playing view, then destroys
	 * the views either later on a timer (true, used from onStop) or at once (false, used before a
	 * rebuild). Clearing both flags makes the next createVideoView build afresh.
	 */
	private void removeVideoView(boolean bIsBlockStop) {
		if(m_realView != null) {
			if(m_realIndexSingleFragment != null) {
				m_realIndexSingleFragment.cancelAutoRecordTask();
				m_realIndexSingleFragment.resetData();
			}
			
			for(int s32I = 0; s32I < m_realView.length; s32I++) {
				if(m_realView[s32I] != null && m_realView[s32I].isPlay()) {
					m_realView[s32I].stopPlayReal();
				}
			}
			
			// Cancels any earlier deferred destroy still pending before another may be scheduled.
			if(m_timerDelayStop != null) {
				m_timerDelayStop.cancel();
			}
			
			if(bIsBlockStop) {
				// Daemon timer, so its thread never keeps the process alive; the destroy loop runs
				// on that thread, not the main thread.
				m_timerDelayStop = new Timer(true);
				m_timerDelayStop.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if(m_realView != null) {
							for(int s32I = 0; s32I < m_realView.length; s32I++) {
								if(m_realView[s32I] != null)
									m_realView[s32I].destroy();
								
								m_realView[s32I] = null;
							}
							m_realView = null;
						}
					}
				}, 10);
			}
		}
		// Only the immediate path reaches here with views left; on the deferred path the timer
		// thread clears them.
		if(!bIsBlockStop && m_realView != null) {
			for(int s32I = 0; s32I < m_realView.length; s32I++) {
				if(m_realView[s32I] != null)
					m_realView[s32I].destroy();
				
				m_realView[s32I] = null;
			}	
			m_realView = null;
		}
		
		// Talkback is stopped only while it is playing.
		if(m_talkBack != null && m_talkBack.isPlay()) {
			LogUtil.d("m_talkBack.stop()");
			m_talkBack.stop();
		}
		
		m_bIsVideoViewCreated = false;
		m_bIsSameDid = true;
	}
	
	/**
	 * Landscape hides the header and control block, shows the screenshot and record shortcuts and
	 * marks fullscreen; portrait does the reverse, the same layout onConfigurationChanged applies.
	 */
	private void changeOrientation() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			
			m_layoutHead.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
			
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			
			m_btnModeRecord.setVisibility(View.VISIBLE);
			
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			
			m_bIsFullScreen = true;
		}else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			
			m_layoutHead.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			
			m_btnModeShotScreen.setVisibility(View.GONE);
			m_btnModeRecord.setVisibility(View.GONE);
			
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			
			m_bIsFullScreen = false;
		}	
	}
	
	View.OnClickListener m_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			switch(s32Id){
			case R.id.btn_back:
				backToActivity();
				break;
			case R.id.btn_edit:
				ViewUtil.showRightTopMenu(MaVideoManageMultiDevActivity.this, m_popupEdit, m_btnEdit);
				break;
			case R.id.btn_stopVideo:
				m_realIndexSingleFragment.stopVideo();
				break;
			case R.id.btn_audio:
				m_realIndexSingleFragment.setAudio(v);
				break;
			case R.id.btn_mode_ptz:
				displayPtzView();
				break;
			case R.id.btn_mode_shotscreen:
				m_realIndexSingleFragment.shotSreen();
				break;
			case R.id.btn_mode_record:
				if(!m_bIsMultiMode){
					m_realIndexSingleFragment.recordVideo(v);
				}
				break;
			case R.id.btn_fullscreen:
				// Asks for the other sensor-driven orientation; the layout itself changes when
				// onConfigurationChanged reports the new orientation.
				if(m_bIsFullScreen){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	CallBackResultListener m_callBackListener = new CallBackResultListener() {
		
		@Override
		public int onResultCallBack(int s32What, int s32Num, String s8Text) {
			
			// Arguments are ignored; the answer is 1 in multi mode and 0 otherwise.
			return m_bIsMultiMode ? 1 : 0;
		}
	};
	
	private void backToActivity() {
		String strIsBackToMain = getIntent().getStringExtra("IS_BACKTO_MAIN");
		// Only the exact string "TRUE" opens the main screen before finishing; both paths close
		// with the same slide animation.
		if(strIsBackToMain != null && strIsBackToMain.equals("TRUE")) {
			Intent intent = new Intent();
			intent.setClass(MaVideoManageMultiDevActivity.this, MaMainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}else {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Only the first back press is handled; held-key repeats and other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 ) {
			backToActivity();
			return true;
		}
		
		return false;
	}
	
	public void setAudio() {
		// The fragment's methods take a view; these public entry points pass null.
		m_realIndexSingleFragment.setAudioIcon(null);
	}
	
	public void setTalkBack() {
		m_realIndexSingleFragment.clickTalkBack(null);
	}
	
	public void setTakePicture() {
		
		m_realIndexSingleFragment.shotSreen();
	}
	
	public void setPlayback() {
		
		if(!m_bIsMultiMode){
			m_realIndexSingleFragment.recordVideo(null);
		}
	}
	
	private void displayPtzView() {
		// Does nothing in landscape. Turning PTZ off hides the speed panel and restores the tabs;
		// turning it on in multi mode returns before the flag flips, so the state stays off.
		if(!m_bIsFullScreen) {
			if(m_bIsPtzCtrl) {
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
				if(!m_bIsMultiMode){
					m_realIndexSingleFragment.setPtzCtrl(false, m_s32PtzSpeedPercent);
				}
				m_layoutPtzTime.setVisibility(View.GONE);
				m_slidingTabView.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
			}else {
				if(!m_bIsMultiMode){
					m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
				}else {
					return;
				}
				m_slidingTabView.setVisibility(View.GONE);
				// The speed panel fades in where the tabs were.
				setAnimation(m_layoutPtzTime, R.anim.fade_into);
				
				m_layoutPtzTime.setVisibility(View.VISIBLE);
				m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);
			}
			
			m_bIsPtzCtrl = !m_bIsPtzCtrl;
		}
	}
	
	/**
	 * The command value is passed to the fragment unchanged.
	 */
	public void setPtzCtrl(int s32PtzCmd) {
		
		m_realIndexSingleFragment.setPtzCtrl(s32PtzCmd);
	}
	
	private void initPopupMenuWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
		m_lvMenu  = (ListView) view.findViewById(R.id.popup_edit_area_listview);

		// A single menu entry, so position 0 is the only one acted on below.
		m_arrayListDataMenu = new String[1];
		m_arrayListDataMenu[0] = getString(R.string.title_replay);
		
		
		m_adapterMenuText = new AdapterMenuText(this, m_arrayListDataMenu);
		m_lvMenu.setAdapter(m_adapterMenuText);
		
		
		m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				if(m_popupEdit != null)
					m_popupEdit.dismiss();
				
				Intent intent = new Intent();
				switch(s32Position) {
				
				// Opens the replay time-seek screen for the current device.
				case 0:
					intent.setClass(m_context, MaReplayTimeSeekActivity.class);
					intent.putExtra("DID", m_strDid);
					startActivity(intent);
					break;
				
				default:
					break;
				}
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Popup is a third of the screen width, e.g. 1080 px wide gives 360 px.
		int s32Width = dm.widthPixels/3;
		
		m_popupEdit = new PopupWindow(view, s32Width, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popupEdit.setFocusable(true);
		// Measures the content with unspecified size so the wrap-content height is known before
		// showing.
		m_popupEdit.getContentView().measure(0, 0); 
		m_popupEdit.update();
		m_popupEdit.setOutsideTouchable(true);
		
		m_popupEdit.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/**
	 * Cancels any pending hide, then schedules a new one, so each call restarts the countdown:
	 * calls at 0 s and 3 s with 5000 ms hide the bar at 8 s. A cancelled TimerTask or Timer cannot
	 * be reused, hence the new objects.
	 */
	private void setHiddenTime(int s32Time) {
		if(m_task != null){
			m_task.cancel();
			m_task = null;
		}
		
		if(m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		
		m_task = new HiddenTask();
		
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}
	
	void showModeBar() {
		m_layoutMode.setVisibility(View.VISIBLE);
		setHiddenTime(5000);
	}
	
	// returns true for a second tap on the same channel within 800 ms
	public boolean onOnePressed(int s32Num) {
		// Past 800 ms the tap is recorded as a first tap and false is returned. Within 800 ms only
		// the same channel returns true, and a tap on another channel leaves the recorded time and
		// channel untouched: ch0 at 1000 ms, ch1 at 1300 ms gives false, ch0 at 1500 ms gives
		// true.
		if (System.currentTimeMillis() > m_s64TapPressedTime + 800) {
			m_s64TapPressedTime = System.currentTimeMillis();
			m_s32TapChannel = s32Num;
		} else if (System.currentTimeMillis() <= m_s64TapPressedTime + 800) {
			if (m_s32TapChannel == s32Num) {
				return true;
			}
		}
		return false;
	}
	
	private void setAnimation(View view, int s32Anim) {
		Animation animation = AnimationUtils.loadAnimation(this, s32Anim);
		view.startAnimation(animation); 
	}
	
	
	/**
	 * Runs on the timer thread, so it hides the bar by messaging the main-thread handler, then
	 * drops its timer and task so setHiddenTime starts fresh.
	 */
	private class HiddenTask extends TimerTask{
		@Override
		public void run() {
			m_handler.sendMessage(new Message());
			if(m_task != null)
			{
				m_task.cancel();
				m_task = null;
			}
			if(m_timer != null)
			{
				m_timer.cancel();
				m_timer = null;
			}
			
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Accelerometer x and y in m/s²: |x| at least 7 means tilted sideways, and y at least 8
		// means held upright. For example x = 8.5 requests landscape, x = 2 with y = 9.6 requests
		// portrait, and readings between the two change nothing.
		m_fX = event.values[0];
		m_fY = event.values[1];
		
		if(Math.abs(m_fX) >= 7) {
			setSensorOrientation(1);
		}else if(m_fY >= 8){
			setSensorOrientation(0);
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/*
	 * s32Status = 0 -> portrait
	 * s32Status = 1 -> landscape
	 */
	
	public void setSensorOrientation(int s32Status) {
		
		// Acts only when the request differs from the current state, then hands rotation to the
		// sensor; the layout updates once the system reports the new configuration.
		if(s32Status == 1 && !m_bIsFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else if(s32Status == 0 && m_bIsFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Same layout rules as changeOrientation, but read from the incoming configuration.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_layoutHead.setVisibility(View.GONE);
			m_layoutCtrlBlock.setVisibility(View.GONE);
			
			m_btnModeShotScreen.setVisibility(View.VISIBLE);
			
			m_btnModeRecord.setVisibility(View.VISIBLE);
			
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
			
			m_bIsFullScreen = true;
		}else {
			m_layoutHead.setVisibility(View.VISIBLE);
			m_layoutCtrlBlock.setVisibility(View.VISIBLE);
			
			m_btnModeShotScreen.setVisibility(View.GONE);
			
			m_btnModeRecord.setVisibility(View.GONE);
			
			m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
			
			m_bIsFullScreen = false;
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        // Only this one action is received.
        myIntentFilter.addAction("ACTION_DEVICE_ONLINE-SmartPanel");
        
        //register receiver
        registerReceiver(m_broadcastReceiver, myIntentFilter);
    }
	
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("ACTION_DEVICE_ONLINE-SmartPanel")) {
            	// The device id is read from the "Did" extra and must match the shown device.
            	String strDid = intent.getStringExtra("Did");
            	if(m_strDid != null && strDid != null && strDid.equals(m_strDid)) {
            		StructP2pDevInfo stDev = NetManageAll.getSingleton().getIpcInfo(m_strDid);
	            	if(stDev != null) {
	                	m_s32Chs = stDev.getVideoCh();
	                	// With views built, a rebuild happens only when checkVideoPlay fails;
	                	// without views, building waits if state is saved, because committing a
	                	// fragment transaction after that throws.
	                	if(m_bIsVideoViewCreated) {
	                		if(!checkVideoPlay()) {
	                			removeVideoView(false);
	                			
	                			createVideoView();
	                		}
	                	}else if(!getSupportFragmentManager().isStateSaved()) {
	                		// A stopped screen builds its views when it resumes.
	                		createVideoView();
	                	}
	                }
            	}
            }
        }
    };
    
    /**
     * True when views are marked built and at least one view slot exists; it does not check
     * whether video is actually playing.
     */
    private boolean checkVideoPlay() {
		return m_bIsVideoViewCreated && m_realView != null && m_realView.length > 0;
	}
}
