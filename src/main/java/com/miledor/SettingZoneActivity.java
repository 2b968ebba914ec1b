/*
 * Shows the panel's zones and then their related zone groups as one list, and opens the edit
 * screen for a tapped row. Zone pages are fetched in short chains and more are fetched when the
 * user pulls. Once every zone is held, the groups are fetched whole. Each reply reaches
 * processList through m_handler as what 41222. processList adds display rows to m_list and raw
 * rows to m_stZone or m_stGroup, then either chains the next request or ends the load. An edit
 * screen's result writes its map back into the matching raw list.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the zones (GetZone) page by page, then the related zone groups (GetOverlapZone). A zone
 * row opens SettingSingleZoneAreaActivity, a group row SettingSingleZoneGroupActivity.
 */
public class SettingZoneActivity extends MaBaseActivity implements
		PullableLoadMoreListView.OnLoadListener {
	private PullableLoadMoreListView m_lvSettingZone;
	private AdapterXmlParam m_simpleTextAdapter;
	/**
	 * Display rows, all zones first and then all groups. This order holds because GetOverlapZone
	 * is requested only after every zone has arrived, and the click and result code rely on it by
	 * comparing a position with the zone count.
	 */
	private List<StructXmlParam> m_list;
	private StructMutilHashMapList m_stZone;
	private StructMutilHashMapList m_stGroup;
	private String[] m_arrayZoneTypes;
	private String[] m_arrayAlarmTypes;
	/**
	 * True from a request until a chain stops or times out, including while groups load after the
	 * zones; it keeps onLoad from starting a second chain.
	 */
	private boolean m_bIsLoading;
	/**
	 * Counts the follow-up zone pages chained since the last start, which is either onCreate or a
	 * pull in onLoad.
	 */
	private int m_s32ReqCnt;

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));

			// Set by the back button, so replies and timeouts that arrive after leaving change no
			// views.
			if (m_bIsActivityFinished) {
				return false;
			}

			switch (msg.what) {
			case 41222:
				StructDocument stDocument = (StructDocument) msg.obj;
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
				if ("GetZone".equals(stDocument.getLabel())
						|| "GetOverlapZone".equals(stDocument.getLabel())) {
					processList(stDocument);
				}
				break;
			// Sent by CtrlManage 15 s after a request got no reply; the load ends here so a later
			// pull can start a new one.
			case 12287:
				m_bIsLoading = false;
				m_simpleTextAdapter.notifyDataSetChanged();
				m_lvSettingZone.finishLoading();
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.alarm_zone));

		m_arrayZoneTypes = getResources().getStringArray(R.array.ZoneType);
		m_arrayAlarmTypes = getResources().getStringArray(R.array.ZoneVoice);
		m_stZone = new StructMutilHashMapList();
		m_stGroup = new StructMutilHashMapList();

		m_lvSettingZone = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvSettingZone.setOnLoadListener(this);
		m_list = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_lvSettingZone.setAdapter(m_simpleTextAdapter);

		m_lvSettingZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int s32ZoneCnt = m_stZone.getList().size();
				Intent intent = new Intent();
				intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
				// Rows below the zone count are zones, and the index is also valid in m_stZone;
				// later rows map to m_stGroup at position minus the zone count.
				if (position < s32ZoneCnt) {
					intent.putExtra("POSITION", position);
					intent.putExtra("HM_DATA", m_stZone.getList().get(position));
					intent.putExtra("ZONE_TYPES", m_arrayZoneTypes);
					intent.putExtra("ALARM_TYPES", m_arrayAlarmTypes);
					intent.setClass(SettingZoneActivity.this, SettingSingleZoneAreaActivity.class);
				} else {
					intent.putExtra("POSITION", position - s32ZoneCnt);
					intent.putExtra("HM_DATA", m_stGroup.getList().get(position - s32ZoneCnt));
					intent.setClass(SettingZoneActivity.this, SettingSingleZoneGroupActivity.class);
				}
				// The request code is the list position, which onActivityResult uses to pick the
				// zone or group list and the row to refresh.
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
		findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);

		// The first zone page is requested from offset 0; later pages start where the held rows
		// end.
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetZone");
		m_bIsLoading = true;
		m_s32ReqCnt = 0;
	}

	private void processList(StructDocument stDocument) {
		String strLabel = stDocument.getLabel();
		boolean bIsZone = strLabel.equals("GetZone");
		StructMutilHashMapList stHeld = bIsZone ? m_stZone : m_stGroup;
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), strLabel);

		for (int i = 0; i < stMutilList.getList().size(); i++) {
			StructXmlParam structXmlParam = new StructXmlParam();
			// Numbering continues after the rows already held, because the count is taken before
			// addAll: with 10 zones held, a page of 5 is named 11 to 15.
			int s32Num = stHeld.getList().size() + 1 + i;
			if (bIsZone) {
				structXmlParam.setXmlVal(stMutilList.getList().get(i).get("Type"));
				structXmlParam.setSelectorNames(m_arrayZoneTypes);
				structXmlParam.setXmlOptionName(getString(R.string.alarm_zone) + s32Num + ":");
			} else {
				structXmlParam.setXmlOptionName(getString(R.string.zone_related_group) + s32Num);
			}
			m_list.add(structXmlParam);
		}
		stHeld.getList().addAll(stMutilList.getList());
		stHeld.setTotal(stMutilList.getTotal());

		// Zones chain up to 8 follow-up pages per round, then wait for a pull; groups load whole.
		int s32NextOffset = stMutilList.getList().size() + stMutilList.getOffset();
		// For example, with pages of 5 rows and a total of 60, offsets 0 through 40 give 45 zones,
		// and then the count of 8 stops the chain. A pull resumes at 45, then 50 and 55 reach 60,
		// and the GetOverlapZone request follows.
		if (s32NextOffset < stMutilList.getTotal() && (!bIsZone || m_s32ReqCnt < 8)) {
			CtrlManage.getSingleton().reqListbyName(m_handler, s32NextOffset, strLabel);
			m_s32ReqCnt++;
			return;
		}
		// The list is refreshed once per chain rather than once per page.
		m_simpleTextAdapter.notifyDataSetChanged();
		// With all zones held, groups load next, and m_bIsLoading stays true through them. An
		// empty zone total of 0 also goes straight here.
		if (bIsZone && m_stZone.getList().size() >= m_stZone.getTotal()) {
			CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetOverlapZone");
			return;
		}
		m_bIsLoading = false;
		if (bIsZone) {
			// finishLoading leaves the list able to pull again for more zones, while
			// finishAllLoading follows the last group page.
			m_lvSettingZone.finishLoading();
		} else {
			m_lvSettingZone.finishAllLoading();
		}
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		if (nResultCode == RESULT_OK) {
			int pos = intent.getIntExtra("POSITION", 0);
			HashMap<String, String> mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
			// The zone and group test uses the request code, which is the list position, while pos
			// is the index the child returned within its own list. Only a zone row shows a value,
			// so only it is refreshed.
			if (nRequestCode < m_stZone.getList().size()) {
				m_stZone.getList().set(pos, mapLabel);
				m_list.get(nRequestCode).setXmlVal(mapLabel.get("Type"));
			} else {
				m_stGroup.getList().set(pos, mapLabel);
			}
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// A Handler created here uses the calling thread's looper, so the check runs about 1 ms
		// after onLoad returns.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int s32NextOffset = m_stZone.getList().size();
				// A pull starts a new chain only when no load is running and zones remain, and the
				// chain counter is reset so up to 8 more pages can follow.
				if (!m_bIsLoading && s32NextOffset < m_stZone.getTotal()) {
					CtrlManage.getSingleton().reqListbyName(m_handler, s32NextOffset, "GetZone");
					m_bIsLoading = true;
					m_s32ReqCnt = 0;
				} else if (m_bIsLoading) {
					// When a load is already running, no request is sent; the list is only moved
					// to state 1.
					m_lvSettingZone.changeState(1);
				} else {
					m_lvSettingZone.finishLoading();
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}
}
