/*
 * Shows the alarm host's GPRS parameters as an editable list and sends edited values back to it.
 * onCreate asks CtrlManage for "Host"/"GetGprs", and m_handler turns the parsed reply into one row
 * per known label, then turns on editing. Tapping a row of type 1 opens SettingEditParaActivity,
 * and onActivityResult writes the returned value into both that row and m_mapLabel. Save sends
 * m_mapLabel as "SetGprs", and a toast reports the result. changeState switches the screen between
 * a loading spinner and a visible Save button; each request enters the loading state and each
 * reply or timeout leaves it.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *模块名称：设备参数设置，报警主机参数设置，报警主机信息（gprs）
 */
public class SettingAlarmGprsActivity extends MaBaseActivity{
	
	/************************************控件引用************************************/
	private ListView m_lvSettingAlarmGprs;//设置项

	private ImageView m_loadingView; //请求状态

	/**
	 * Taken from the loading view's background in initView; changeState starts and stops it.
	 */
	private AnimationDrawable m_loadAnim;//动画对象

	private Button m_btnSave;//保存
	/************************************控件引用************************************/

	private List<StructXmlParam> m_listXmlParam;//参数列表
	
	/**
	 * Runs parallel to m_arrayLabel: entry i is the display name for label i.
	 */
	private String[] m_arrayOption;//参数项数组
	
	/**
	 * Element names that are read from the GetGprs reply and sent back with SetGprs.
	 */
	private String[] m_arrayLabel;//label项数组

	private AdapterXmlParam m_adapterSetting;//适配器
	
	/**
	 * Maps element name to value as parsed from the GetGprs reply; it stays null until a reply
	 * arrives, and edits are written into it so Save sends them.
	 */
	private HashMap<String,String> m_mapLabel;//参数hashmap
	
	/**
	 * Becomes true once the first good GetGprs reply has filled the list; until then rows ignore
	 * clicks, and after it later GetGprs replies do not overwrite edits.
	 */
	private boolean m_bIsEdit = false;//是否编辑标识
	private MaSimpleEditAdapter m_simpleTextAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.alarm_gprs_setting));
		initView();
		initData();
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetGprs", R.array.GetGprsLabel);
		// The spinner runs and Save stays hidden until the handler gets a reply or a timeout.
		changeState(1);
	}
	
	/**
	 * 功能描述：初始化控件
	 */
	private void initView() {
		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		// The background must be set first so that getBackground returns the AnimationDrawable
		// built from the anim resource.
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		m_btnSave = (Button) findViewById(R.id.btn_save);

		m_lvSettingAlarmGprs = (ListView) findViewById(R.id.lv_setting_system);
	}
	
	/**
	 * 功能描述：初始化数据
	 */
	private void initData() {
		m_arrayOption = getResources().getStringArray(R.array.GetGprsOption);
		
		m_arrayLabel = getResources().getStringArray(R.array.GetGprsLabel);
		
		m_listXmlParam = new ArrayList<StructXmlParam>();
		
		m_bIsEdit = false;
		// The adapter is given the same list instance, so clearing or adding items followed by
		// notifyDataSetChanged refreshes the view.
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSettingAlarmGprs.setAdapter(m_adapterSetting);
		
		//设置item的点击事件
		m_lvSettingAlarmGprs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!m_bIsEdit) {
					return;
				}
				if(m_listXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingAlarmGprsActivity.this, SettingEditParaActivity.class);
					// The row position doubles as the request code, so onActivityResult knows
					// which row to update.
					startActivityForResult(intent,position);
				}
			}
		});

		// Stays hidden until changeState(0) shows it after the first reply.
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Nothing is sent before a GetGprs reply has produced m_mapLabel.
				if(m_mapLabel!=null) {
					CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "SetGprs", m_mapLabel, m_arrayLabel);
					changeState(1);
					MaApplication.setIsSetPara(true);
				}
			}
		
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before finish so that m_handler drops any replies that arrive late.
				m_bIsActivityFinished = true;
				SettingAlarmGprsActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,final Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		//nRequestCode代表请求码，即之前在startActivity传递的请求码（列表位置）；resultCode代表处理结果码
		if(nResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			// For example, editing row 2 updates m_listXmlParam entry 2 and stores the new value
			// in m_mapLabel under that row's label, ready for Save.
			m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listXmlParam.get(nRequestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if(m_bIsActivityFinished)
				return false;
			switch (msg.what) {
			//请求超时
			case 12287:
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			//收到xml应答
			case 41222:
				changeState(0);
				StructDocument stDocument = (StructDocument)msg.obj;
				if(stDocument==null || stDocument.getLabel() == null)
					return false;
				if(stDocument.getLabel().equals("GetGprs")) {
					m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());

					// The list is built only when the Err element's result is "00".
					if(XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
						//如果是编辑状态，就不用再赋值了
						if(!m_bIsEdit) {
							m_listXmlParam.clear();
							// Labels are walked in resource order, and a row is added only for a
							// label that is present with a non-null value, so a row's position can
							// differ from its array index; if label 1 is missing, label 2 becomes
							// row 1 but still takes option name 2.
							for(int i = 0; i < m_arrayLabel.length; i++) {
								if(m_mapLabel.containsKey(m_arrayLabel[i])) {
									if(m_mapLabel.get(m_arrayLabel[i]) != null) {
										StructXmlParam structEditItem = new StructXmlParam();
										structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										structEditItem.setXmlOptionName(m_arrayOption[i]);
										structEditItem.setXmlLabel(m_arrayLabel[i]);
										m_listXmlParam.add(structEditItem);
									}
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							//将标记置为在编辑状态标记为true
							m_bIsEdit = true;
						}
					}
				} else if(stDocument.getLabel().equals("SetGprs")) {
					// The reply to a Save is checked for success under the Host/SetGprs path.
					boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host", "SetGprs");
					if(bIsSuccess) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	/** 
	 * 功能描述：状态更改函数，采用状态机 
	 */
	private void changeState(int s32State) {
		// State 0 is idle (spinner stopped, Save shown); state 1 is a pending request (Save
		// hidden, spinner running); any other value does nothing.
		switch(s32State){
			//空闲状态
			case 0:
				m_loadAnim.stop();
				m_loadingView.setVisibility(View.INVISIBLE);
				//设置按钮可见
				m_btnSave.setVisibility(View.VISIBLE);
				break;
			//请求状态
			case 1:
				m_btnSave.setVisibility(View.INVISIBLE);
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				break;
			default:
				break;
		} 
	}
}
