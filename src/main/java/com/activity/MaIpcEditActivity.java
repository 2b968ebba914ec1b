/*
 * Shows an IP camera's settings as a list so the user can add a new camera or edit an existing
 * one, then sends them to the host and hands the reply back to the caller. m_mapLabel holds each
 * setting as an encoded "TYPE,params|value" string and is what gets sent on save, while m_listData
 * holds the rows shown by the adapter. Row edits go to SettingEditParaActivity, and search results
 * go to MaSearchDeviceActivity. Both come back through onActivityResult, which updates the row and
 * the map together. Save starts a request through CtrlManage, and m_handler receives the reply and
 * closes the screen on success.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.SettingEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaIpcEditActivity extends MaBaseActivity {

	/**
	 * Rows in display order; a row's index is also the request code used to open its editor, so
	 * the result finds its way back to the same row.
	 */
	private List<StructXmlParam> m_listData;
	private Context m_context;
	private ListView m_lvList;
	private AdapterXmlParam m_adapterXmlParam;

	// 活动标题
	private String m_strTitle;

	/**
	 * Maps each setting label to its encoded value; for example "S32,0,256|1" is a typed
	 * descriptor followed by the value 1 after the bar.
	 */
	private HashMap<String, String> m_mapLabel;

	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;
	private String m_strFromAction;

	// 标签
	private String[] m_arrayIpcEditLabel;
	// 名称
	private String[] m_arrayOptionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_listData = new ArrayList<StructXmlParam>();
		m_context = this;

		Intent intent = getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_strFromAction = intent.getStringExtra("FROM");
		// In edit mode the caller must pass HM_DATA; without it the activity finishes before any
		// view is set up, and the return stops the rest of setup.
		if (null != m_strFromAction && m_strFromAction.equals("EDIT")) {
			m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
			if (null == m_mapLabel) {
				finish();
				return;
			}
		}

		setContentView(R.layout.activity_setting_system);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(m_strTitle);

		m_lvList = (ListView) findViewById(R.id.lv_setting_system);

		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_arrayIpcEditLabel = getResources().getStringArray(R.array.IpcEditLabel);
		m_arrayOptionName = getResources().getStringArray(R.array.EditIpcOption);
		if (null != m_strFromAction && m_strFromAction.equals("EDIT")) {
			String strDidXml = m_mapLabel.get("Did");
			m_mapLabel.put("Did", strDidXml);
		} else {
			m_mapLabel = new HashMap<String, String>();
			// Add mode starts from defaults, with the Did prefixed by the P2P code head because
			// saveParam rejects any Did that does not start with it.
			m_mapLabel.put("Did", "STR,32|" + CtrlManage.getSingleton().getP2pCodeHead() + "-000000-00000");
			m_mapLabel.put("UserId", "STR,32|admin");
			m_mapLabel.put("UserPsw", "PWD,16|");
			m_mapLabel.put("Zone", "S32,0,256|1");
			m_mapLabel.put("Enable", "BOL|T");
		}
		// Labels and option names are parallel arrays indexed by i, but a row is added only when
		// the map holds a non-null value; if the second label is missing, the third label becomes
		// row 1.
		for (int i = 0; i < m_arrayIpcEditLabel.length; i++) {
			if (m_mapLabel.containsKey(m_arrayIpcEditLabel[i])) {
				if (null != m_mapLabel.get(m_arrayIpcEditLabel[i])) {
					StructXmlParam stEditItem = new StructXmlParam();
					stEditItem.setXmlVal(m_mapLabel.get(m_arrayIpcEditLabel[i]));
					stEditItem.setXmlOptionName(m_arrayOptionName[i]);
					stEditItem.setXmlLabel(m_arrayIpcEditLabel[i]);
					m_listData.add(stEditItem);
				}
			}
		}

		// 添加设备
		if (null == m_strFromAction || !m_strFromAction.equals("EDIT")) {
			StructXmlParam stEditItem = new StructXmlParam();
			stEditItem.setType(4); // 空，用于填充
			m_listData.add(stEditItem);

			stEditItem = new StructXmlParam();
			stEditItem.setType(16);
			stEditItem.setXmlOptionName(getString(R.string.search_device));
			m_listData.add(stEditItem);
		}

		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listData);
		m_lvList.setAdapter(m_adapterXmlParam);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Only type 1 rows open the editor; in edit mode row 0 is opened with EDITABLE set
				// to DISABLE so it cannot be changed.
				if (m_listData.get(position).getType() == 1) {
					if (position == 0 && null != m_strFromAction && m_strFromAction.equals("EDIT")) {
						intent.putExtra("EDITABLE", "DISABLE");
					}
					intent.putExtra("TITLE", m_listData.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_listData.get(position).getXmlVal());
					intent.setClass(m_context, SettingEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});

		// 回调监听
		m_adapterXmlParam.setCallBackListener(m_adapterCallBack);

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(m_onClickListener);
		findViewById(R.id.btn_back).setOnClickListener(m_onClickListener);
	}

	/**
	 * @Title: saveParam
	 * @Description: 保存参数
	 * @return void
	 */
	private void saveParam() {
		// The reply comes back tagged with this same label, and m_handler uses it to tell an add
		// reply from an edit reply.
		String strThirdLabel = "IpcAdd";
		if (null != m_strFromAction && m_strFromAction.equals("EDIT")) {
			strThirdLabel = "IpcEdit";
		}

		String strDidXml = m_mapLabel.get("Did");
		String strP2pCodeHead = CtrlManage.getSingleton().getP2pCodeHead();
		// The check uses the value after the type prefix; if it does not start with the code head,
		// only a format error toast is shown and nothing is sent.
		if (null != strP2pCodeHead && null != XmlDevice.getStrResult(strDidXml) && XmlDevice.getStrResult(strDidXml).startsWith(strP2pCodeHead)) {
			m_mapLabel.put("Did", strDidXml);
			CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", strThirdLabel, m_mapLabel, m_arrayIpcEditLabel);
			// Hides the save button while the request is pending, so the user cannot submit it
			// twice.
			changeState(1);
		} else {
			ToastUtil.showToastTips(R.string.all_set_format_err);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			String strFromActivity = intent.getExtras().getString("FROM_ACTIVITY");
			// A search result carries a Did XML value; its bare Did is wrapped again as "STR,32|"
			// and written into row 0, whatever the request code was.
			if (null != strFromActivity && strFromActivity.equals("ADD")) {
				String strDidXml = intent.getExtras().getString("DID_XMLVAL");
				if (null != strDidXml) {
					String strDid = XmlDevice.getStrResult(strDidXml);
					m_listData.get(0).setXmlVal("STR,32|" + strDid);
					m_mapLabel.put(m_listData.get(0).getXmlLabel(), "STR,32|" + strDid);
					m_adapterXmlParam.notifyDataSetChanged();
				}
			} else {
				String strPara = intent.getExtras().getString("PARA");
				String strParaSave = intent.getExtras().getString("PARA_SAVE");
				m_listData.get(requestCode).setXmlVal(strPara);
				// A non-empty PARA_SAVE is stored in the map in preference to PARA, so the value
				// sent can differ from the text the row shows.
				if (null != strParaSave && !strParaSave.equals("")) {
					m_mapLabel.put(m_listData.get(requestCode).getXmlLabel(), strParaSave);
				} else if (null != strPara) {
					m_mapLabel.put(m_listData.get(requestCode).getXmlLabel(), strPara);
				}
				m_adapterXmlParam.notifyDataSetChanged();
			}
		}
	}

	/**
	 * @Title: changeState
	 * @Description: 改变状态
	 * @param iState 0 表示普通状态， 1保存状态
	 * @return void
	 */
	private void changeState(int iState) {
		// State 0 is idle and state 1 is saving; any other value changes nothing.
		switch (iState) {
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a back key finishes the screen; repeated key events are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return false;
	}

	private void processXml(HashMap<String, String> mapLabel, String strFromWhat) {
		// 处理结果errId
		String strErr = XmlDevice.getLabelResult(mapLabel.get("Err"));
		// An Err value of "00" counts as success; the reply's map, not m_mapLabel, goes back to
		// the caller under HM_DATA, with FROM repeating the mode.
		if (null != strErr && strErr.equals("00")) {
			ToastUtil.showToastTips(R.string.all_ctrl_success);
			Intent intent = new Intent();
			if (null != m_strFromAction && m_strFromAction.equals("EDIT")) {
				intent.putExtra("FROM", "EDIT");
			} else {
				intent.putExtra("FROM", "ADD");
			}
			intent.putExtra("HM_DATA", mapLabel);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		} else {
			ToastUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

	/**
	 * 消息回调
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			// Once the back button has set this flag, late replies are dropped instead of touching
			// a closing screen.
			if (!m_bIsActivityFinished) {
				switch (msg.what) {
				case 41222: {
					// The idle state is restored before parsing, so the save button returns even
					// when the label matches neither IpcAdd nor IpcEdit.
					changeState(0);
					StructDocument stDocument = (StructDocument) msg.obj;
					if (null != stDocument && null != stDocument.getLabel()) {
						LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
						if (stDocument.getLabel().equals("IpcAdd")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							processXml(mapLabel, "ADD");
						} else if (stDocument.getLabel().equals("IpcEdit")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							processXml(mapLabel, "EDIT");
						}
					}
				}
					break;
				

				case 12287: { // 网络超时
					changeState(0);
					ToastUtil.showToastTips(R.string.all_network_timeout);
					break;
				}

				default:

					LogUtil.e("CMD = " + msg.what);
					break;
				}
			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	protected void onStop() {
		super.onStop();
	}

	private CallBackListener m_adapterCallBack = new CallBackListener() {
		@Override
		public void onVideoCallBack(int iFlag, int iObjID, String strObjInfo) {
			switch (iFlag) {
			case AdapterXmlParam.CMD_SLBUTTON: {
				// The adapter reports a new value for row iObjID, and it is written to both the
				// map and the row so that saving sends it.
				m_mapLabel.put(m_listData.get(iObjID).getXmlLabel(), strObjInfo);
				m_listData.get(iObjID).setXmlVal(strObjInfo);
				break;
			}

			case AdapterXmlParam.CMD_LAYOUT_BUTTON_CLICK: {
				Intent intent = new Intent();
				intent.putExtra("FROM_ACTIVITY", "ADD");
				// The search screen answers with FROM_ACTIVITY set to ADD, which sends its result
				// into the search branch of onActivityResult.
				intent.setClass(m_context, MaSearchDeviceActivity.class);
				startActivityForResult(intent, iObjID);
				break;
			}

			default:
				break;
			}
		}
	};

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save:
				// 保存
				saveParam();
				break;
			case R.id.btn_back:
				// The flag is set before finishing so that m_handler ignores any reply that
				// arrives afterwards.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			default:
				break;
			}
		}
	};
}
