/*
 * Feeds a list of learned devices to a list view, drawing each one into a recycled title and
 * content row with its arrow hidden. The list is kept by reference. updateData only swaps it, so
 * the caller must refresh the view.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrator.hdprocloud.R;
import com.tech.struct.StructMainPanelParaMux;

import java.util.ArrayList;

/**
 * Learned wireless devices: the name and the code of each remote (type 2), detector (1) or
 * switch (3). A null list shows no rows.
 */
public class MaDeviceConfigAdapter extends BaseAdapter {

	private LayoutInflater m_inflater;
	private ArrayList<StructMainPanelParaMux> m_listDevice;

	public MaDeviceConfigAdapter(Context context, ArrayList<StructMainPanelParaMux> listDevice) {
		m_inflater = LayoutInflater.from(context);
		m_listDevice = listDevice;
	}

	public void updateData(ArrayList<StructMainPanelParaMux> listDevice) {
		m_listDevice = listDevice;
	}

	public int getCount() {
		return m_listDevice == null ? 0 : m_listDevice.size();
	}

	public Object getItem(int position) {
		return m_listDevice.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, parent, false);
			// The arrow is hidden only when a row is inflated, because a recycled row keeps that
			// state.
			view.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
		}
		StructMainPanelParaMux stDevice = m_listDevice.get(position);
		String strName = null;
		String strId = null;
		switch (stDevice.getDevType()) {
		case 1:
			strName = stDevice.getZoneName();
			strId = stDevice.getZoneID();
			break;
		case 2:
			strName = stDevice.getRemoteName();
			strId = stDevice.getRemoteID();
			break;
		case 3:
			strName = stDevice.getSwitchName();
			strId = stDevice.getSwitchID();
			break;
		// For any other device type both texts stay null, so the row shows empty text.
		default:
			break;
		}
		((TextView) view.findViewById(R.id.tv_title)).setText(strName);
		((TextView) view.findViewById(R.id.tv_content)).setText(strId);
		return view;
	}
}
