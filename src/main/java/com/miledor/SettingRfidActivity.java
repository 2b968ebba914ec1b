/*
 * Lists the RFID card codes stored on the device, loading them in pages after first reading the
 * list of RFID types. onCreate requests GetRfidType from offset 0, and the handler gathers the
 * type pages, maps them to local display names and then requests GetRfid from offset 0. Each
 * GetRfid page adds rows, and the handler chains follow-up page requests until a limit is reached;
 * after that, pulling the list calls onLoad to fetch more. Tapping a row opens
 * SettingSingleRfidActivity with that card's map and the type names, and the result replaces the
 * map and the shown code.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingRfidActivity extends MaBaseActivity implements
		PullableLoadMoreListView.OnLoadListener {
	private final String TAG = "SmartPanel_" + getClass().getSimpleName();
	private Button m_btnSave;
	/**
	 * Local type names and their short forms, both passed to StringUtil.matchLocalStr;
	 * m_typeSelectors holds the result and is passed on to the detail screen.
	 */
	private String[] m_rfidTypeLocal;
	private String[] m_rfidTypeLocalShort;
	private String[] m_typeSelectors;
	private PullableLoadMoreListView m_lvSettingRfid;
	/**
	 * True while a list request is outstanding; onLoad sends no new page request while it is set.
	 */
	private boolean m_isLoading;

	private StructSettingListString m_stRfidTypes;
	private StructMutilHashMapList m_stSettingRfid;

	private AdapterXmlParam m_simpleTextAdapter;
	private List<StructXmlParam> m_list;

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));

			if (m_bIsActivityFinished == true) {
				return false;
			}

			switch (msg.what) {
			case 41222: // socket data received
				StructDocument stDocument = (StructDocument) msg.obj;
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
				if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals("GetRfidType")) {

					StructSettingListString stSettingListString = XmlDevice
							.parseGetListType(stDocument.getDocument(),
									"GetRfidType");
					if (stSettingListString != null) {
						// If more types are due but the stored list already reaches past this
						// reply's offset, the reply is not appended and the request is re-sent
						// from that offset.
						if (stSettingListString.isM_bReqContinue()
								&& (m_stRfidTypes.getM_list().size() > stSettingListString
										.getOffset())) {
							CtrlManage.getSingleton().reqListbyName(m_handler,
									stSettingListString.getOffset(),
									"GetRfidType");

						} else {

							if (m_isRecvFinished) {
								m_list.clear();
								m_isRecvFinished = false;
								m_simpleTextAdapter.notifyDataSetChanged();
							}
							// Types from each page accumulate here until the device stops asking
							// for more.
							m_stRfidTypes.getM_list().addAll(
									stSettingListString.getM_list());

							if (stSettingListString.isM_bReqContinue()) {

								CtrlManage.getSingleton().reqListbyName(m_handler,
										stSettingListString.getOffset(), "GetRfidType");
							} else {
								// Cards are requested only when at least one type was received.
								if (m_stRfidTypes.getM_list().size() > 0) {
									List<String> listStr=StringUtil.matchLocalStr(m_stRfidTypes.getM_list(), m_rfidTypeLocalShort, m_rfidTypeLocal);
									m_typeSelectors=new String[listStr.size()];
									listStr.toArray(m_typeSelectors);
									
									
									CtrlManage.getSingleton().reqListbyName(m_handler,
											0, "GetRfid");
									m_isLoading = true;
									mCurrentReqOffset = 0;
									
								}
							}
						}
					}
				} else if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals("GetRfid")) {
					StructMutilList stMutilList = XmlDevice.parseMultilList(
							stDocument.getDocument(), "GetRfid");
					// A reply that cannot be parsed ends loading, so no further pages are
					// requested.
					if (stMutilList == null) {
						m_lvSettingRfid.finishAllLoading();
						break;
					}
					for (int i = 0; i < stMutilList.getList()
							.size(); i++) {
						HashMap<String, String> mapLabel=stMutilList.getList().get(i);
						if(mapLabel.containsKey("Code")&&mapLabel.get("Code")!=null){
							StructXmlParam structEditItem = new StructXmlParam();
							structEditItem	.setXmlVal(mapLabel.get("Code"));
							// The shown number continues from the cards already held, because they
							// are appended only after this loop: with 10 stored, i = 0 is shown as
							// 11.
							structEditItem.setXmlOptionName(getString(R.string.rfid_card_id)+
									String.valueOf(m_stSettingRfid.getList().size()+1+i)+":");
							structEditItem.setXmlLabel("Code");
							m_list.add(structEditItem);
						}	
					}

					m_stSettingRfid.getList().addAll(stMutilList.getList());
					m_stSettingRfid.setTotal(stMutilList.getTotal());
					m_stSettingRfid.setOffset(stMutilList.getOffset());
					// The next page starts after this one: offset 20 with 10 entries gives 30,
					// which is requested while the total is above 30.
					int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
					// At most 8 follow-up pages are chained on their own; the adapter is updated
					// only when the chain stops, and onLoad resets the count.
					if (m_reqCnt< 8
							&& nextOffset < stMutilList.getTotal()) {
						CtrlManage.getSingleton().reqListbyName(m_handler,
								nextOffset, "GetRfid");
						m_reqCnt++;
						m_isLoading = true;
						mCurrentReqOffset = nextOffset;
					} else {
						m_simpleTextAdapter.updateData(m_list);
						m_lvSettingRfid.finishLoading();
						m_isLoading = false;
						// Once every card is held, further loading is turned off and the next type
						// reply will clear the rows before rebuilding.
						if (m_stSettingRfid.getTotal() == m_stSettingRfid
								.getList().size()) {
							m_lvSettingRfid.finishAllLoading();
							m_isRecvFinished = true;
						}
					}
				}
				break;
			case 12287: // network timeout
				// The request is given up, so a later pull can ask for the page again.
				m_isLoading = false;
				m_lvSettingRfid.finishLoading();
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;

			default:
				Log.e(TAG, "CMD = " + msg.what);

				break;
			}

			return false;
		}
	});
	private int m_reqCnt;
	/**
	 * Offset of the most recent GetRfid request.
	 */
	private int mCurrentReqOffset;
	private boolean m_isRecvFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_rfid));

		m_lvSettingRfid = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvSettingRfid.setOnLoadListener(this);
		m_list = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingRfid.setAdapter(m_simpleTextAdapter);

		m_lvSettingRfid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
				intent.putExtra("POSITION", position);
				// Sends the card's map from the same position in m_stSettingRfid.
				intent.putExtra("HM_DATA", m_stSettingRfid
						.getList().get(position));
				intent.putExtra("FNC_TYPES",m_typeSelectors);
				intent.setClass(SettingRfidActivity.this,
						SettingSingleRfidActivity.class);
				startActivityForResult(intent, position);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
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
		m_btnSave=(Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);

		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetRfidType");

		m_stRfidTypes = new StructSettingListString();
		m_stSettingRfid = new StructMutilHashMapList();
		m_rfidTypeLocal = getResources().getStringArray(R.array.RfidCarFunction);
		m_rfidTypeLocalShort = getResources().getStringArray(R.array.RfidCarFunctionShort);
		m_isLoading = true;
		m_reqCnt = 0;
		mCurrentReqOffset = 0;
		m_isRecvFinished = false;
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		if (nResultCode == RESULT_OK) {
			// The position comes back as an extra and falls back to the request code.
			int pos = intent.getIntExtra("POSITION", nRequestCode);
			HashMap<String, String> mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
			m_stSettingRfid.getList().set(pos, mapLabel);
			m_list.get(nRequestCode).setXmlVal(mapLabel.get("Code"));
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// The check is posted to the current thread's looper with a 1 ms delay, so it runs after
		// onLoad returns.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int nextOffset = m_stSettingRfid.getList().size();
				// A new page is requested only when none is pending and fewer cards are held than
				// the total.
				if (!m_isLoading
						&& nextOffset < m_stSettingRfid.getTotal()) {
					CtrlManage.getSingleton().reqListbyName(m_handler,
							nextOffset, "GetRfid");
					m_isLoading = true;
					m_reqCnt = 0;
					mCurrentReqOffset = nextOffset;
				} else if (m_isLoading) {
					m_lvSettingRfid.changeState(1);
				} else {
					// Nothing remains to load, so only the pull indicator is reset.
					m_lvSettingRfid.finishLoading();
					m_isLoading = false;
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}
}
