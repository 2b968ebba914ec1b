/*
 * Lets the user choose a Wi‑Fi SSID, type its password and send both to a device through the
 * smart-config library's FirstTimeConfig. onResume fills the SSID field with the current network
 * and builds a tappable list from the latest scan results. The config button flips isCalled, which
 * decides whether a press starts transmission or stops it and keeps the button text, colour and
 * progress bar in step. Library outcomes arrive in onFirstTimeConfigEvent and are posted as
 * handler messages; the handler shows a result dialog and then stops transmission. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy clears or refills the SSID field
 * as Wi‑Fi connectivity changes.
 */
package com.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.integrity_project.smartconfiglib.FirstTimeConfig;
import com.integrity_project.smartconfiglib.FirstTimeConfigListener;
import com.valrator.hdprocloud.R;
import com.tech.custom.CustomDialog;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.MaNetworkManager;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述： 配置 设备网络 进入智能网络配置页面
 */
public class MaWifiSmartConfigAcitvity extends Activity implements FirstTimeConfigListener
{
	// /////////////////////////////////////////////////////////////////////////////////////
	// 局部变量
	/** ssid输入框 */
	private EditText m_etSsid;
	/** psw输入框 */
	private EditText m_etPsw;
	/** lvSsid*/
	private ListView m_lvSsid;
	/** wifi list*/
	private List<ScanResult> m_localList;
	/** arry of wifi name */
	private String[] m_ssidArray;
	/**layout_listssid*/
	private LinearLayout layout_listssid;
	
	
	/**
	 * Start/stop toggle for transmission; sendPacketData and stopPacketData swap its text and
	 * background between the two styles.
	 */
	private Button mBtnConfig;
	/**配置进度条*/
	private ProgressBar mConfigProgress = null;
	/** 设备配置对象 */
	private FirstTimeConfig firstConfig = null;
	/** dlg_connection_success */
	private static final int DIALOG_CONNECTION_SUCCESS = 0;
	/** dlg_connection_failure */
	private static final int DIALOG_CONNECTION_FAILURE = 1;
	/** dlg_no_network */
	private static final int DIALOG_NO_NETWORK = 2;
	/** dlg_connection_timeout */
	private static final int DIALOG_CONNECTION_TIMEOUT = 3;

	/**
	 * Checked first by the broadcast receiver, which ignores every broadcast while it is true;
	 * onCreate sets it to false.
	 */
	private boolean mIsfinished;
	/** false:准备开始配置状态        true:正在配置状态*/
	public boolean isCalled = false;
	
	/**
	 * Static, so one value is shared by all instances of this activity; checkNetwork sets it when
	 * the no-network dialog appears, and the receiver reads it.
	 */
	public static boolean sIsNetworkAlertVisible = false;
	
	/**
	 * Null until the first call to getWiFiManagerInstance, so read it through that method rather
	 * than directly.
	 */
	private MaNetworkManager mMaWifiManager = null;
	
	/**
	 * Set to true by the receiver once a Wi‑Fi connection reaches the CONNECTED state.
	 */
	public boolean isNetworkConnecting = false;

	/** Constants for the CC3X Smart config app */
	public class CC3XConstants
	{
		/**
		 * Message codes the handler receives for the three library outcomes; they differ from the
		 * DIALOG_ values showUserDialog expects, so handleMessage maps one set onto the other.
		 */
		public static final int DLG_CONNECTION_SUCCESS = 6;
		public static final int DLG_CONNECTION_FAILURE = 7;
		public static final int DLG_CONNECTION_TIMEOUT = 8;
		public static final int DLG_NO_WIFI_AVAILABLE = 1;
		public static final int DLG_SSID_INVALID = 2;
		public static final int DLG_PASSWORD_INVALID = 3;
		public static final int DLG_GATEWAY_IP_INVALID = 4;
		public static final int DLG_KEY_INVALID = 5;
		public static final int CC3X_SPLASH_DELAY = 1500;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_wifi_smart_config);
		// 锁定竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPsw  = (EditText) findViewById(R.id.et_psw);
		m_lvSsid = (ListView) findViewById(R.id.lv_list);
		layout_listssid = (LinearLayout) findViewById(R.id.layout_listssid);
		mConfigProgress = (ProgressBar) findViewById(R.id.config_progress);
		
		// setViewListenerEx attaches m_clickListener and returns the view, which is how the config
		// button is kept for later text and background changes.
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		mBtnConfig = (Button)ViewUtil.setViewListenerEx(this, R.id.btn_config, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.iv_wifiicon, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.et_ssid, m_clickListener);
		
		// These four actions feed broadcastReceiver; the registration is undone in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		registerReceiver(broadcastReceiver, intentFilter);
		mIsfinished = false;
		LogUtil.d("onCreate()");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The SSID is prefilled only while Wi‑Fi is on; otherwise the field keeps whatever text it
		// already had.
		if (getWiFiManagerInstance().getWifiManager().isWifiEnabled()) 
		{
			m_etSsid.setText(getWiFiManagerInstance().getCurrentSSID());
		}
		// Runs on every resume, so the list follows the latest scan each time the screen returns.
		// Example: three scan results give a three-entry array and three rows, each bound to
		// tv_title through the "ssid" key.
		m_localList = getWiFiManagerInstance().getWifiManager().getScanResults();
		int s32Count = m_localList.size();
		if (s32Count > 0)
		{
			m_ssidArray = new String[s32Count];
			for (int i=0; i<s32Count; i++)
			{
				m_ssidArray[i] = m_localList.get(i).SSID;
			}
		}
    	List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    	if (m_ssidArray != null && m_ssidArray.length > 0)
    	{
    		for (String ssid : m_ssidArray)
    		{
    			HashMap<String, Object> map = new HashMap<String, Object>();
    			map.put("ssid", ssid);
    			data.add(map);
    		}
    		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.item_wifi_ssid_name, 
    				new String[] { "ssid" }, new int[] {R.id.tv_title });
    		m_lvSsid.setAdapter(adapter);
    		m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener()
    		{
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    			{
    				layout_listssid.setVisibility(View.GONE);
    				// The position is checked against the array length before the chosen SSID is
    				// copied into the field; the list is hidden either way.
    				if (position < m_ssidArray.length)
    				{
    					m_etSsid.setText(m_ssidArray[position]);
    				}
    			}
    		});
    	}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		LogUtil.d("onStop()");
	}
	
	/**
	 * The method to receive regular state change notifications form the
	 * CC3XConfig thread, handling with a Handler object.
	 * 
	 * @param event
	 *            The status update from the CC3x thread at the event type.
	 * @param e
	 *            An optional exception that accompanies the event.
	 */
	@Override
	public void onFirstTimeConfigEvent(FtcEvent event, Exception e)
	{
		// The exception is optional; anything thrown while printing it, including when none
		// accompanies the event, is caught so the event below is still dispatched.
		try
		{
			e.printStackTrace();
		}catch (Exception e2) 
		{
		}
		// Outcomes are not handled here but posted to the handler, which shows the dialog and
		// stops transmission; any other event is ignored.
		switch (event)
		{
		case FTC_SUCCESS:
			this.handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_SUCCESS);
			
			break;
		case FTC_ERROR:
			this.handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_FAILURE);
			
			break;
		case FTC_TIMEOUT:
			this.handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_TIMEOUT);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Makes sure that a Wi-Fi network is connected; shows a dialog otherwise.
	 */
	private boolean checkNetwork()
	{
		// Returns false and raises the no-network dialog when Wi‑Fi is not connected, so the click
		// handler does not start transmission without a network.
		boolean result = true;
		// a valid Wi-Fi network was not found
		if (!getWiFiManagerInstance().isWifiConnected())
		{
			sIsNetworkAlertVisible = true;
			showUserDialog( DIALOG_NO_NETWORK );
			result = false;
		}
		return result;
	}
	
	/**
	 * Displays a dialog message.
	 * 
	 * @param titleSelect
	 *            One of the DIALOG_* constants selecting the message to display.
	 */
	public void showUserDialog(int titleSelect) 
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		// An unrecognised code leaves the dialog with only its title and button.
		if(titleSelect == DIALOG_NO_NETWORK)
		{
			builder.setMessage(getString(R.string.alert_no_network_title));
		}else if(titleSelect == DIALOG_CONNECTION_FAILURE)
		{
			builder.setMessage(getString(R.string.alert_network_connect_fail));
		}else if(titleSelect == DIALOG_CONNECTION_TIMEOUT)
		{
			builder.setMessage(getString(R.string.all_network_timeout));
		}else if(titleSelect == DIALOG_CONNECTION_SUCCESS)
		{
			builder.setMessage(getString(R.string.alert_network_connect_ok));
		}
		// The button only closes the dialog; it changes no state in the activity.
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * This method is used to start or stop the smart config packet sending process.
	 */
	private void sendPacketData() throws Exception
	{
        /** if the process is already running, stop the sending  */
		if (!isCalled)
		{
			// State flips before the config object is built so the next press takes the stop
			// branch; the catch below undoes this if construction throws.
			isCalled = true;
			mBtnConfig.setText(getResources().getString(R.string.smartconfig_stop));//"Stop Fast"
			// new up a FirstTimeConfig object for sending data
			try
			{
				firstConfig = getFirstTimeConfigInstance(this);
			}catch (Exception e) 
			{
				// Nothing was started, so the button is ready to start again.
				isCalled = false;
				mBtnConfig.setText(getResources().getString(R.string.smartconfig_start));
				ToastUtil.showToastTips(R.string.all_ctrl_fail);
				return;
			}
			// Starts the library's transmission; its outcome comes back later through
			// onFirstTimeConfigEvent.
			firstConfig.transmitSettings();
			mBtnConfig.setBackgroundResource(R.drawable.skin_common_btn_red);
			mConfigProgress.setVisibility(View.VISIBLE);
		}else
		{
			// Second press while running: stops the transmission.
			if (firstConfig != null)
				stopPacketData();// If the process is already running, stop it
		}
	}
	


	/**
	 * stop pakcet data
	 */
	private void stopPacketData() 
	{
		// Acts only while a transmission is marked running, so repeated calls from the back key,
		// the handler or a second press have no further effect.
		if (isCalled)
		{
			try
			{
				// State and UI are reset before stopTransmitting, so the button returns to its
				// start look even if that call throws; such an exception is only printed.
				isCalled = false;
				mBtnConfig.setText(getResources().getString(R.string.smartconfig_start));//"Fast confirm"
				mBtnConfig.setBackgroundResource(R.drawable.skin_common_btn_blue_unpressed);
				// Hide the progress bar
				if (mConfigProgress != null)
				{
					mConfigProgress.setVisibility(View.INVISIBLE);
				}
				// Stop the CC3X configure process if sending data right now
				firstConfig.stopTransmitting();
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a FirstTimeConfig object from the entered SSID and password
	 * and the gateway address of the current network.
	 * 
	 * @param listener
	 *            Reference to a callback object
	 * @return A reference to a FirstTimeConfig object
	 * @throws Exception
	 *             Throws an Exception if any element is invalid.
	 */
	private FirstTimeConfig getFirstTimeConfigInstance(FirstTimeConfigListener listener) throws Exception 
	{
		
		// The SSID is trimmed; the password is sent as typed, as spaces may be part of it.
		String ssidFieldTxt = m_etSsid.getText().toString().trim();
		String passwdText = m_etPsw.getText().toString();
        // The device name is passed to the library as this fixed value, and customData is passed
        // as null.
        String deviceInput = "CC300";  
		byte[] customData = null;  
		// The gateway address comes from the current network; an exception from this constructor
		// reaches sendPacketData, which resets the button and shows a toast.
		return new FirstTimeConfig(listener, passwdText, customData, getWiFiManagerInstance().getGatewayIpAddress(), ssidFieldTxt, deviceInput);
	}

	/**
	 * 描述： 监听返回键，执行自定义操作。
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */ 
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) 
	{
		// 返回键事件
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) 
		{
			// super.onKeyDown is not called for the first back press, so the default back handling
			// does not run; repeated key events fall through to it.
			backToActivity();
			return false;
		}
		return super.onKeyDown( keyCode, event );
	}
	
	/**
	 * 描述： 获取WIFI管理实例对象.
	 *
	 * @return
	 */  
	public MaNetworkManager getWiFiManagerInstance() 
	{
		// Created lazily on first use and reused afterwards, so every caller shares one manager.
		if (mMaWifiManager == null)
		{
			mMaWifiManager = new MaNetworkManager(this);
		}
		return mMaWifiManager;
	}

	 
	/* (non-Javadoc)
	 * 方法功能描述：View.OnClickListener. 
	 * @param view
	 */
	public final View.OnClickListener	m_clickListener	= new View.OnClickListener( ) 
	{
		@Override
		public void onClick( View view )
		{
			switch ( view.getId() ) 
			{
			case R.id.btn_back:
				backToActivity();
				break;
			// 快速配置
			case R.id.btn_config:
				// Hides the soft keyboard attached to the password field's window before acting on
				// the press.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    // Nothing is sent unless Wi‑Fi is connected; the check shows its own dialog on
			    // failure.
			    if (checkNetwork())
			    {
					try
					{
						sendPacketData();
					} catch (Exception e)
					{
						// Any exception from starting transmission ends as a failure toast.
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
			    }
				
				break;
			// wifi 配置 
			case R.id.et_ssid:
				
			// A tap on the SSID field falls through to this icon case, so both toggle the
			// scanned-network list; with no scanned SSIDs the list stays hidden.
			case R.id.iv_wifiicon:
				InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm2.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    if (m_ssidArray == null || m_ssidArray.length <= 0)
				{
					layout_listssid.setVisibility(View.GONE);
				}else
				{
					if (layout_listssid.isShown())
					{
						layout_listssid.setVisibility(View.GONE);
					}else
					{
						layout_listssid.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	};
	
	
	/** 
	 * 处理消息的Handler
	 */
		private Handler handler = new Handler()
		{
			// Runs on the thread that created the handler, the one that built the activity, so
			// dialogs are shown there. Every message, known code or not, ends with stopPacketData,
			// so each library outcome stops transmission after its dialog.
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case CC3XConstants.DLG_CONNECTION_SUCCESS:
						showUserDialog(DIALOG_CONNECTION_SUCCESS);
						break;
					case CC3XConstants.DLG_CONNECTION_FAILURE:
						showUserDialog(DIALOG_CONNECTION_FAILURE);
						break;
					case CC3XConstants.DLG_CONNECTION_TIMEOUT:
						showUserDialog(DIALOG_CONNECTION_TIMEOUT);
						break;
				}
				stopPacketData();
			}
		};

	 
	 
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver( this.broadcastReceiver );
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// While finished is set, broadcasts leave the SSID field untouched.
			if (mIsfinished)
			{
				return;
			}
			String action = intent.getAction();
			
			// A supplicant disconnect clears the SSID field, since it no longer names a connected
			// network.
			if ((action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) 
					&& (!intent.getBooleanExtra("connected", false)))
			{
				if (!sIsNetworkAlertVisible)
				{
					getWiFiManagerInstance().isWifiConnected();
				}
				m_etSsid.setText("");
			}
			if (action.equals("android.net.wifi.STATE_CHANGE"))
			{
				// On a CONNECTED state the field is filled with the connected SSID, passed through
				// removeSSIDQuotes, and locked so it can be neither edited nor focused.
				NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
				if (netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
				{
					isNetworkConnecting = true;
					
					WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
					m_etSsid.setText(MaNetworkManager.removeSSIDQuotes(myWifiInfo.getSSID()));
					m_etSsid.setEnabled(false);
					m_etSsid.setFocusable(false);
					m_etSsid.setFocusableInTouchMode(false);
					DhcpInfo dhcpInfo = myWifiManager.getDhcpInfo();
					
					int iGatway = dhcpInfo.gateway;
					String strGateway = String.format("%d.%d.%d.%d", new Object[] {
							Integer.valueOf(iGatway & 0xFF), 
							Integer.valueOf(iGatway >> 8 & 0xFF), 
							Integer.valueOf(iGatway >> 16 & 0xFF),
							Integer.valueOf(iGatway >> 24 & 0xFF) });
					return;
				}
			}
		}
	};
	
	
	
	private void backToActivity()
	{
		// Transmission is stopped before finishing so none is left running once the screen closes.
		stopPacketData();
		finish();
		// Replaces the default exit animation with the slide pair for this finish.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
}
