/*
 * Backs a popup menu list with a string array held by reference. Each row shows one string and
 * uses its position as the item id. Rows the list hands back are reused rather than inflated
 * again.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrator.hdprocloud.R;

/**
 * One text row per string, for the top-right popup menus.
 */
public class AdapterMenuText extends BaseAdapter {

	private LayoutInflater m_inflater;
	private String[] m_arrayText;

	public AdapterMenuText(Context context, String[] arrayText) {
		m_inflater = LayoutInflater.from(context);
		m_arrayText = arrayText;
	}

	public int getCount() {
		return m_arrayText.length;
	}

	public Object getItem(int position) {
		return m_arrayText[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row only has its text replaced.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = m_inflater.inflate(R.layout.item_right_top_menu, parent, false);
		}
		((TextView) view.findViewById(R.id.tv_name)).setText(m_arrayText[position]);
		return view;
	}
}
