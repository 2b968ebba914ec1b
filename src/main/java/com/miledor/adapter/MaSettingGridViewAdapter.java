package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrator.hdprocloud.R;

/**
 * The twelve tiles of the settings grid, icon and name, in the order of the grid activities'
 * position map: centre, network, system, phone, wireless, zone, RFID, alarm events, GPRS,
 * timed arm, e-mail, time.
 */
public class MaSettingGridViewAdapter extends BaseAdapter {

	private static final int[] TILE_NAMES = { R.string.setting_center, R.string.setting_network,
			R.string.setting_system, R.string.setting_phone, R.string.setting_wireless, R.string.alarm_zone,
			R.string.setting_rfid, R.string.alarm_system, R.string.alarm_gprs_setting, R.string.time_defensing,
			R.string.setting_email, R.string.setting_time };

	private LayoutInflater m_inflater;

	public MaSettingGridViewAdapter(Context context) {
		m_inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return TILE_NAMES.length;
	}

	public Object getItem(int position) {
		return TILE_NAMES[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = m_inflater.inflate(R.layout.item_common_h, parent, false);
		}
		((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(R.drawable.all_manage);
		((TextView) view.findViewById(R.id.tv_name)).setText(TILE_NAMES[position]);
		return view;
	}
}
