package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrator.hdprocloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Home list, in the order of MaIndexActivity's position map: bypass, smart switch,
 * event log, alarm records, and the camera list when logged in through the platform
 * (loginType 1). The device type does not change the rows.
 */
public class AdapterIndexModule extends BaseAdapter {

	private LayoutInflater m_inflater;
	private List<Integer> m_listTitleId = new ArrayList<Integer>();

	public AdapterIndexModule(Context context, int s32DevType, int s32LoginType) {
		m_inflater = LayoutInflater.from(context);
		m_listTitleId.add(R.string.ctrl_zone_bypass);
		m_listTitleId.add(R.string.setting_smart);
		m_listTitleId.add(R.string.setting_log);
		m_listTitleId.add(R.string.alarm_push_title);
		if (s32LoginType == 1) {
			m_listTitleId.add(R.string.ipc);
		}
	}

	public int getCount() {
		return m_listTitleId.size();
	}

	public Object getItem(int position) {
		return m_listTitleId.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, parent, false);
		}
		((TextView) view.findViewById(R.id.tv_title)).setText(m_listTitleId.get(position));
		return view;
	}
}
