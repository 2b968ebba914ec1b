/*
 * Edits one smart switch passed in as a map. Toggling the switch row sends Host/OpSwitch at once.
 * The name row opens SettingEditParaActivity, whose result updates the map, and the save button
 * sends the whole map through Host/SetSwitchInfo. Replies and timeouts arrive at m_handler from
 * CtrlManage. After an accepted toggle or save, setResultData leaves the updated map, with the
 * incoming position, as this screen's result. changeState swaps the save button and the loading
 * animation while a request is out.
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
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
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

/**
 * One smart switch received as "HM_DATA": its toggle is sent at once through Host/OpSwitch, its
 * name is saved through Host/SetSwitchInfo. The map, with Status and Name, goes back with its
 * "POSITION".
 */
public class SettingsingleSwitchActivity extends MaBaseActivity {

	private ListView m_lvSetSingleSwitch;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_simpleTextAdapter;
	private String[] m_arraySendLabel;
	private String[] m_arrayOpSendLabel;
	/**
	 * The index the caller passed in, returned as is in the result.
	 */
	private int m_s32Position;
	/**
	 * The switch number sent as Pos in both requests.
	 */
	private int m_s32SwitchPos;
	private Button m_btnSave;
	/**
	 * The map that is sent on save and returned as the result; edits and accepted status changes
	 * are written into it.
	 */
	private HashMap<String, String> m_mapLabel;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * Set while a SetSwitchInfo request is out, so repeated taps send no second frame; a reply or
	 * timeout clears it.
	 */
	private boolean m_bIsSaving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");

		setContentView(R.layout.activity_setting_system);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(intent.getStringExtra("TITLE"));

		m_lvSetSingleSwitch = (ListView) findViewById(R.id.lv_setting_system);
		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_arraySendLabel = getResources().getStringArray(R.array.SetSwitchInfoLabel);
		m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);

		// As in the switch list, device type 1 addresses the switch by its "Num".
		if (MaApplication.getDevType() == 1) {
			m_s32SwitchPos = XmlDevice.getS32Value(m_mapLabel.get("Num"));
		} else {
			m_s32SwitchPos = m_s32Position;
		}

		m_listXmlParam = new ArrayList<StructXmlParam>();
		StructXmlParam stSwitch = new StructXmlParam();
		// Row 0 is always the switch row, which the OpSwitch reply code updates by index.
		stSwitch.setType(12);
		stSwitch.setSwitchStatusXmlVal(m_mapLabel.get("Status"));
		m_listXmlParam.add(stSwitch);
		// The name row exists only when the map has a Name entry.
		if (m_mapLabel.get("Name") != null) {
			StructXmlParam stName = new StructXmlParam();
			stName.setXmlVal(m_mapLabel.get("Name"));
			stName.setXmlOptionName(getString(R.string.smart_switch_name));
			stName.setXmlLabel("Name");
			m_listXmlParam.add(stName);
		}

		m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSetSingleSwitch.setAdapter(m_simpleTextAdapter);

		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int nNum, String strEnable) {
				HashMap<String, String> hmOpSend = new HashMap<String, String>();
				// Pos carries the switch number with its range 0 to 255, and En the state the
				// adapter reported.
				hmOpSend.put("Pos", "S32,0,255|" + m_s32SwitchPos);
				hmOpSend.put("En", "BOL|" + strEnable);
				CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "OpSwitch", hmOpSend, m_arrayOpSendLabel);
				changeState(1);
			}
		});

		m_lvSetSingleSwitch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows of type 1 open the editor. The row index is the request code so the
				// result can find the row again.
				if (m_listXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingsingleSwitchActivity.this, SettingEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_bIsSaving) {
					return;
				}
				// Pos is added only for this request: the frame is built before ReqSimpleSet
				// returns, and Pos is removed afterwards so it never reaches the result map.
				m_mapLabel.put("Pos", "S32,0,255|" + m_s32SwitchPos);
				CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "SetSwitchInfo",
						m_mapLabel, m_arraySendLabel);
				m_mapLabel.remove("Pos");
				changeState(1);
				m_bIsSaving = true;
				MaApplication.setIsSetPara(true);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_bIsSaving = false;
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data) {
		super.onActivityResult(s32RequestCode, s32ResultCode, data);
		if (s32ResultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			// The edited value goes into both the row and the map under the row's label, so a
			// later save sends it.
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listXmlParam.get(s32RequestCode).getXmlLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsActivityFinished) {
				return false;
			}

			switch (msg.what) {
			case 41222: {
				// Any reply hides the loading animation, whichever request it answers.
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
				if ("OpSwitch".equals(stDocument.getLabel())) {
					HashMap<String, String> mapReply = XmlDevice.parseThird(stDocument.getDocument());
					// A toggle counts as done only when Err reads "00" and the reply carries a
					// Status; the row then shows the panel's state, not the requested one.
					if ("00".equals(XmlDevice.getLabelResult(mapReply.get("Err")))
							&& mapReply.get("Status") != null) {
						m_mapLabel.put("Status", mapReply.get("Status"));
						m_listXmlParam.get(0).setSwitchStatusXmlVal(mapReply.get("Status"));
						// The result is set even though the screen stays open, so going back after
						// a toggle still hands the new Status to the caller.
						setResultData();
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
					m_simpleTextAdapter.notifyDataSetChanged();
				} else if ("SetSwitchInfo".equals(stDocument.getLabel())) {
					// The save guard is cleared whether the save was accepted or not, so a failed
					// save can be retried.
					m_bIsSaving = false;
					if (XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host", "SetSwitchInfo")) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
						setResultData();
						finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			case 12287:
				// A timeout clears the save guard and redraws, so the switch row shows its last
				// accepted state.
				changeState(0);
				m_bIsSaving = false;
				m_simpleTextAdapter.notifyDataSetChanged();
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
			}
			return false;
		}
	});

	private void setResultData() {
		Intent intent = new Intent();
		// The result carries the caller's position, not the switch number, so the caller can
		// replace its own row.
		intent.putExtra("POSITION", m_s32Position);
		intent.putExtra("HM_DATA", m_mapLabel);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Value 0 shows the save button and stops the animation, value 1 does the reverse, and any
	 * other value changes nothing.
	 */
	private void changeState(int nDisplay) {
		switch (nDisplay) {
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
		default:
			break;
		}
	}
}
