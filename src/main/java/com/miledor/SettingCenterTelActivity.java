/*
 * Loads the host's center telephone settings with a GetTel request and shows them in one list:
 * format fields first, then numbered phone entries. The user edits them and writes them back with
 * SetTel. onCreate builds the list, sends GetTel and starts the loading animation. m_handler turns
 * the GetTel reply into rows and into m_mapLabel, and edits from the adapter or the editor screen
 * also write into that map. Saving first sends the whole map, and then each SetTel reply sends the
 * next phone number by position until the reply's list total is reached.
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
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingCenterTelActivity extends MaBaseActivity {
	private ListView m_lvSettingCenter;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listXmlParam;
	private AnimationDrawable m_loadAnim;
	private ImageView m_loadingView;
	private Button m_btnSave;

	/**
	 * Parsed GetTel reply; the total of its list data sets how many per-number SetTel requests
	 * follow the first save request.
	 */
	private StructMuxData m_stSettingCenterTel;
	private String[] m_arrayFormatLabel;
	private String[] m_arrayFormatOption;
	private String[] m_arraySendFormatLabel;
	private String[] m_arraySendListLabel;
	/**
	 * Label-to-value map taken from the GetTel reply, so it stays null until such a reply arrives;
	 * edits update it and the first SetTel sends it whole.
	 */
	private HashMap<String, String> m_mapLabel;
	/**
	 * Becomes true only once a reply carried list data; it gates row clicks and makes a later
	 * GetTel reply clear the old rows first.
	 */
	private boolean m_bIsRecvFinshed;
	private boolean m_bIsSaving;
	/**
	 * Index of the next phone number to send; it is reset to 0 on each save.
	 */
	private int m_s32ReqListPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.center_tel_platform));

		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_arrayFormatLabel = getResources().getStringArray(R.array.GetCenterTelFormatLabel);
		m_arrayFormatOption = getResources().getStringArray(R.array.GetCenterTelFormatOption);
		m_arraySendFormatLabel = getResources().getStringArray(R.array.SetTelFormatLabel);
		m_arraySendListLabel = getResources().getStringArray(R.array.SetTelListLabel);

		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterSetting = new AdapterXmlParam(SettingCenterTelActivity.this, m_listXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only type 1 rows open the editor, and only after the list is filled; the row
				// position is the request code so onActivityResult can find the row again.
				if (m_bIsRecvFinshed && m_listXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingCenterTelActivity.this, SettingEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int position, String strEnable) {
				switch (nWhat) {
				case 0:
					// Case 0 stores the adapter's value both in the map under the row's label and
					// in the row itself, so the display and the next save agree.
					m_mapLabel.put(m_listXmlParam.get(position).getXmlLabel(), strEnable);
					m_listXmlParam.get(position).setXmlVal(strEnable);
					break;
				}
				m_adapterSetting.notifyDataSetChanged();
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving needs a GetTel reply: after a timeout on opening, m_mapLabel is still null.
				if (!m_bIsSaving && m_mapLabel != null) {
					// The first SetTel carries every label of the map plus this Type entry,
					// serialized with the send-format label array.
					m_mapLabel.put("Type", "TYP,F|0");
					CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host",
							"SetTel", m_mapLabel, m_arraySendFormatLabel);
					changeState(1);
					// Save shows again after each SetTel reply; further taps wait for the last one.
					m_bIsSaving = true;
					m_s32ReqListPos = 0;
				}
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

		m_stSettingCenterTel = new StructMuxData();
		// GetTel is requested with the receive-format label array; the reply arrives on m_handler
		// as a document message.
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "Host",
				"GetTel", R.array.GetCenterTelFormatLabel);
		m_bIsRecvFinshed = false;
		changeState(1);
		m_bIsSaving = false;
	}

	@Override
	protected void onActivityResult(final int nRequestCode, final int nResultCode, final Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		LogUtil.d("onActivityResult = " + nRequestCode);
		if (nResultCode == RESULT_OK) {
			// The returned PARA replaces the row value; rows without a label (the phone rows)
			// change only in the list, which is where the save sequence reads numbers from.
			String strPara = intent.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
			if (m_listXmlParam.get(nRequestCode).getXmlLabel() != null) {
				m_mapLabel.put(m_listXmlParam.get(nRequestCode).getXmlLabel(), strPara);
			}
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if (!m_bIsActivityFinished) {
				switch (msg.what) {
				case 41222: // document response
					StructDocument stDocument = (StructDocument) msg.obj;
					LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
					if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetTel")) {
						changeState(0);
						m_stSettingCenterTel = XmlDevice.parseMuxData(stDocument.getDocument(), "Host",
								"GetTel");
						// A repeated GetTel reply would otherwise append a second copy of every
						// row.
						if (m_bIsRecvFinshed) {
							m_listXmlParam.clear();
						}

						if (m_stSettingCenterTel.getMapLabel() != null) {
							m_mapLabel = m_stSettingCenterTel.getMapLabel();
							// Format rows are built only when the Err result is "00". They follow
							// the order of m_arrayFormatLabel, and the option array at the same
							// index gives each row's name, so that array must be at least as long;
							// absent or null labels are skipped.
							if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
									&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
								if (m_listXmlParam.size() > 0) {
									m_listXmlParam.clear();
								}
								String strVal;
								for (int i = 0; i < m_arrayFormatLabel.length; i++) {
									if (m_mapLabel.containsKey(m_arrayFormatLabel[i])) {
										strVal = m_mapLabel.get(m_arrayFormatLabel[i]);
										if (strVal != null) {
											StructXmlParam structEditItem = new StructXmlParam();
											structEditItem.setXmlVal(m_mapLabel.get(m_arrayFormatLabel[i]));
											structEditItem.setXmlOptionName(m_arrayFormatOption[i]);
											structEditItem.setXmlLabel(m_arrayFormatLabel[i]);
											m_listXmlParam.add(structEditItem);
										}
									}
								}
							}
						}

						// Phone rows are appended after the format rows with 1-based names: the
						// entry at index 1 is shown as the phone_telnum text followed by "2:".
						// setSelPosition keeps the 0-based index.
						if (m_stSettingCenterTel.getmListData() != null) {
							StructMuxList stTmpList = m_stSettingCenterTel.getmListData();
							for (int i = 0; i < stTmpList.getmListStringData().size(); i++) {
								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setXmlVal(stTmpList.getmListStringData().get(i));
								structEditItem.setXmlOptionName(getString(R.string.phone_telnum) + (i + 1) + ":");
								structEditItem.setSelPosition(i);
								m_listXmlParam.add(structEditItem);
							}

							m_adapterSetting.notifyDataSetChanged();
							m_bIsRecvFinshed = true;
						} else {
							// changeState(0) above just showed Save; without list data there are
							// no numbers to save, so it is hidden again.
							m_btnSave.setVisibility(View.INVISIBLE);
						}
					} else if (stDocument.getLabel() != null && stDocument.getLabel().equals("SetTel")) {
						// Every SetTel reply, success or failure, marks that a parameter was set
						// and ends the loading state.
						MaApplication.setIsSetPara(true);
						changeState(0);
						boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(),
								"SetTel");
						if (bIsSuccess) {
							ToastUtil.showToastTips(R.string.all_ctrl_success);
						} else {
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
						// Send the phone numbers one by one after the format fields
						if (m_s32ReqListPos < m_stSettingCenterTel.getmListData().getTotal()) {
							// The phone number rows are the last getTotal() entries of the list,
							// after the format rows. For example, with 5 rows, 3 numbers and
							// m_s32ReqListPos 1, the index is 5 - 3 + 1 = 3.
							int nNum = m_listXmlParam.size() - m_stSettingCenterTel.getmListData().getTotal() + m_s32ReqListPos;
							// A null number stops the sequence here, even if later numbers exist.
							String strNum = m_listXmlParam.get(nNum).getXmlVal();
							if (strNum != null) {
								HashMap<String, String> mapLabel = new HashMap<String, String>();
								mapLabel.put("Type", "TYP,L|1");
								// Pos tells the host which list slot this number fills, using the
								// current index.
								mapLabel.put("Pos", "S32,0,255|" + m_s32ReqListPos);
								mapLabel.put("Num", strNum);
								CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host",
										"SetTel", mapLabel, m_arraySendListLabel);
							} else {
								// No request goes, so no reply continues the sequence.
								m_bIsSaving = false;
							}
							// The index advances after each send, so the next reply sends the
							// following slot; with 3 numbers, replies to requests 0, 1 and 2 lead
							// to the end branch.
							m_s32ReqListPos++;
						} else {
							m_bIsSaving = false;
						}
					}
					break;
				// A timeout ends any save in progress and shows Save again, so the user can retry.
				case 12287: // network timeout
					changeState(0);
					m_bIsSaving = false;
					Toast.makeText(SettingCenterTelActivity.this, getString(R.string.all_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					LogUtil.e("CMD = " + msg.what);
					break;
				}
			}
			// Returning false leaves the message unconsumed by this callback.
			return false;
		}
	});

	/**
	 * State 0 stops the animation and shows Save, and state 1 hides Save while a request is
	 * outstanding; any other value does nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0: // Recv
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1: // Send
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
}
