/*
 * Main screen of the alarm app. It shows the panel's arm state, sends arm, stay, disarm and clear
 * commands, and opens other screens from a module list. onResume asks CtrlManage for the status.
 * Replies come back through m_handler, which parses them into m_mapLabel. The four buttons send
 * that map back with a new "DevStatus", so they do nothing until a reply has been parsed. The
 * status text is also updated by the ARM_STATUS_CHANGED broadcast. Pressing back asks for
 * confirmation, then a background task stops the push service and closes the native handles before
 * the activity finishes.
 */
package com.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterIndexModule;
import com.miledor.SettingBypassActivity;
import com.miledor.SettingLogActivity;
import com.miledor.SettingSmartSwtichActivity;
import com.android.ButtonUtil;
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
import com.tech.xml.XmlDevice;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MaIndexActivity extends MaBaseActivity{
	
	/**
	 * 设备类型
	 */
	private int m_s32DevType = 0;
	/**
	 * 登入类型(由MA_LOGIN_MODE决定，0或1)
	 */
	private int m_s32LoginType = 0;
	private ListView m_lvIndexList;			//加载侧面列表
	
	/**
	 * Keys are list positions as decimal strings; the map is rebuilt on every onResume.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass;
												//加载activity数据相应的Activity数组
	
	private TextView m_tvStatus;
	private TextView m_tvMode;
	
	private String m_strAlive = "Alive";
	/**
	 * Label names from R.array.GetAlarmStatusLabel, sent along with m_mapLabel on each set
	 * request.
	 */
	private String[] m_arrayLabel;
	/**
	 * Null until the first GetAlarmStatus or SetAlarmStatus reply is parsed, then replaced by each
	 * such reply, so every set request carries the keys of the latest reply.
	 */
	private HashMap<String, String> m_mapLabel;
	
	/**
	 * 控件监听器
	 */
	View.OnClickListener m_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int s32ResID = v.getId();
			String strHmVal = null;
			switch (s32ResID) {
			case R.id.btn_leaveDefense:
				// 离家布防
				strHmVal = "TYP,ARM|0";
				break;

			case R.id.btn_stayDefense:
				// 居家布防
				strHmVal = "TYP,STAY|2";
				break;

			case R.id.btn_cancelDefense:
				// 撤防
				strHmVal = "TYP,DISARM|1";
				break;
			
			case R.id.btn_clearAlarm:
				// 清除警报
				strHmVal = "TYP,CLEAR|3";
				break;
			default:
				break;
			}
			// Before any status reply arrives the map is null, so a tap sends nothing.
			if (m_mapLabel != null) {
				m_mapLabel.put("DevStatus", strHmVal);
				// The reply is matched in m_handler by the label "SetAlarmStatus".
				CtrlManage.getSingleton().ReqSimpleSet(m_handler,
						"Host", "SetAlarmStatus", m_mapLabel,
						m_arrayLabel);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		setContentView(R.layout.activity_ma_index);
		/**
		 * 通过反射添加FLAG_NEEDS_MENU_KEY标志
		 * */
		try {
			// FLAG_NEEDS_MENU_KEY is read by reflection because it may not exist on this platform
			// level; getInt(null) works because the field is static. A missing field is ignored
			// silently.
			Field fieldMenuKey = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			getWindow().addFlags(fieldMenuKey.getInt(null));
		} catch (NoSuchFieldException ex) {
		} catch (IllegalAccessException e2) {
			LogUtil
					.d("Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
		}
		
		m_tvMode = (TextView)findViewById(R.id.tv_mode);
		m_tvMode.setVisibility(View.GONE);
		m_tvStatus = (TextView)findViewById(R.id.tv_status);

		ButtonUtil.setButtonListenerEx(this, R.id.btn_leaveDefense,
				m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_stayDefense,
				m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_cancelDefense,
				m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_clearAlarm,
				m_listener);
		
		m_lvIndexList = (ListView)findViewById(R.id.lv_module);
		
		// Loaded here so it is set before any button can be clicked.
		m_arrayLabel  = getResources().getStringArray(R.array.GetAlarmStatusLabel);
		
		// Paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
		// Kept activities are removed together in processThread when the user quits.
		MaApplication.addKeepActivity(this);
	}

	@Override
	protected void onResume() {
		LogUtil.d("onResume()");
		super.onResume();
		 //获取当前布防状态
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetAlarmStatus", R.array.GetAlarmStatusLabel);

		// 获取当前登入模式
		SharedPreferences sharedPreferences = getSharedPreferences(
				MaApplication.getPreferencesName(),
				MODE_PRIVATE);
		boolean bIsUserLogin = sharedPreferences.getBoolean("MA_LOGIN_MODE",
				false);
		// The saved login mode becomes 1 or 0; it picks the adapter rows and whether a fifth list
		// entry exists.
		if (bIsUserLogin) {
			m_s32LoginType = 1;
		} else {
			m_s32LoginType = 0;
		}
		
		// A new adapter is built on each resume so the rows follow the current login type.
		AdapterIndexModule adapterIndex = new AdapterIndexModule(this, m_s32DevType, m_s32LoginType);
		m_lvIndexList.setAdapter(adapterIndex);
		
		//添加监听
		m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Position is looked up as a string, e.g. row 4 gives "4", which maps to
				// MaIpcListActivity only when login type is 1.
				intent.setClass(MaIndexActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		
		//跳转配置
		m_hmGoToClass = new HashMap<String, Class<?>>();
		int s32Position = 0;
		// The order must match the adapter's row order: positions 0 to 3 always, 4 only for login
		// type 1.
		m_hmGoToClass.put(String.valueOf(s32Position++), SettingBypassActivity.class);					//旁路
		m_hmGoToClass.put(String.valueOf(s32Position++), SettingSmartSwtichActivity.class);				//智能开关
		m_hmGoToClass.put(String.valueOf(s32Position++), SettingLogActivity.class);
		m_hmGoToClass.put(String.valueOf(s32Position++), MaAlarmLogsActivity.class);					//报警记录
		if(m_s32LoginType == 1)
		{
			m_hmGoToClass.put(String.valueOf(s32Position++), MaIpcListActivity.class);					//IPC列表
		}
	}
	
	/**
	 * 返回键事件处理
	 */
	protected void dialog() {
		// Cancel only closes the dialog; confirm closes it and starts processThread.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.all_decided_to_quit));

		builder.setNegativeButton(R.string.all_cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton(R.string.all_decided,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						processThread();
					}
				});
		builder.create().show();
	}
	
	/**
	 * 后台退出处理线程
	 */
	public void processThread() {
		LogUtil.i("processThread()");

		// The teardown runs off the UI thread; finish is called in onPostExecute, back on the UI
		// thread, after all steps have run.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(65296);

				MaApplication.removeAllKeepActivity();

				Intent intentService = new Intent(MaApplication.getContext(),
						PushService.class);
				MaApplication.getContext().stopService(intentService);
				PollingUtils.stopPollingService(MaApplication.getContext(),
						PushService.class,
						"SmartPanel_SmartPanelPushServer");

				// A zero handle means none is open. Otherwise the singleton is reset first, then
				// the handle is stopped and closed; the same order is used for NetManageAll below.
				long s64CtrlManage = CtrlManage.getSingleton().getManage();
				if (0 != s64CtrlManage) {
					CtrlManage.getSingleton().resetManage();
					ComCore.CMStopRun(s64CtrlManage);
					ComCore.CMCloseHandle(s64CtrlManage);
				}

				long s64NetManageAll = NetManageAll.getSingleton()
						.getManageAll();
				if (0 != s64NetManageAll) {
					NetManageAll.getSingleton().resetManageAll();
					NetCore.NAStopRun(s64NetManageAll);
					NetCore.NACloseHandle(s64NetManageAll);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				finish();
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * 处理设备响应
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// m_bIsActivityFinished comes from the base class; replies that arrive after finishing
			// are dropped.
			if(!m_bIsActivityFinished){
				LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
				StructDocument stDocument = (StructDocument) msg.obj;
				int s32Status;
				switch (msg.what) {
				// For "CurrentStatus" the status is read from CtrlManage's stored value, not from
				// the message document.
				case 4660:
					if(stDocument.getLabel() != null && stDocument.getLabel().equals("CurrentStatus")){
						s32Status = CtrlManage.getSingleton().getDevStatus();
						if (s32Status == 0) {
							m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
						} else if (s32Status == 2) {
							m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
						} else if (s32Status == 1) {
							m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
						}
					}
					break;
			case 41222:
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
				if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetAlarmStatus")) {
					// 获取警报状态
					m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					String strErr = XmlDevice.getLabelResult(m_mapLabel.get("Err"));
					// 5 marks "no known status". If the reply is not "00", DevStatus is absent or
					// unparsable, or the value is 3 after a clear, the text stays unchanged.
					s32Status = 5;
					if (strErr.equals("00") && m_mapLabel.containsKey("DevStatus")) {
						String strDevStatus = m_mapLabel.get("DevStatus");
						String strLabel = XmlDevice.getLabelResult(strDevStatus);
						try {
							s32Status = Integer.parseInt(strLabel);
						} catch (NumberFormatException e) {
						}
						if (s32Status == 0) {
							m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
						} else if (s32Status == 2) {
							m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
						} else if (s32Status == 1) {
							m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
						}
					}
					
				}else if ("SetAlarmStatus".equals(stDocument.getLabel())) {
					// 设置警报状态
					m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					String strResult = XmlDevice.getLabelResult(m_mapLabel.get("Err"));
					s32Status = 5;
					if (strResult.equals("00")) {
						if (m_mapLabel.containsKey("DevStatus")) {
							String strDevStatus = m_mapLabel.get("DevStatus");
							String strLabel = XmlDevice.getLabelResult(strDevStatus);
							try {
								s32Status = Integer.parseInt(strLabel);
							} catch (NumberFormatException e) {
							}
							if (s32Status == 0) {
								m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
							} else if (s32Status == 2) {
								m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
							} else if (s32Status == 1) {
								m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
							}
							Toast.makeText(MaIndexActivity.this, getString(R.string.all_ctrl_success), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MaIndexActivity.this, getString(R.string.all_ctrl_fail), Toast.LENGTH_SHORT).show();
					}
				}
					break;

				default:
					LogUtil.e("CMD = " + msg.what);
					break;
				}
			}
			// Returning false lets Handler's own handleMessage also run after this callback.
			return false;
		}
	});
    
	public void registerBoradcastReceiver() {  
        //注册广播  
    	IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ARM_STATUS_CHANGED");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_broadcastReceiver, intentFilter);
		}
    }  
	
	/**
	 * 接收布防状态广播
	 */
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int s32Status;
			if(intent.getAction().equals("ARM_STATUS_CHANGED")){
				if (m_bIsActivityFinished) {
					return;
				}
				// A missing extra gives -1, which matches no status, so the text stays unchanged.
				s32Status = intent.getIntExtra("ARM_STATUS", -1);
				if (s32Status == 0) {
					m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
				} else if (s32Status == 2) {
					m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
				} else if (s32Status == 1) {
					m_tvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
				}
				
			}
		}
	};

	@Override
	protected void onStop() {
		LogUtil.d("onStop()");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.d("onDestory()");
		if (m_broadcastReceiver != null) {
			unregisterReceiver(m_broadcastReceiver);
		}
		
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the dialog; repeats from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			dialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
