package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrator.hdprocloud.R;
import com.tech.struct.StructEditItem;

import java.util.List;

/**
 * Title rows for the menus and simple lists. By item type: 7 menu row with an arrow, 8 choice
 * row with a mark when selected, 9 event row with an arrow, 10 title and content without an
 * arrow. The list is held by reference; each row is inflated afresh, as in AdapterXmlParam.
 */
public class MaSimpleEditAdapter extends BaseAdapter {

	private LayoutInflater m_inflater;
	private List<StructEditItem> m_listItem;

	public MaSimpleEditAdapter(Context context, List<StructEditItem> listItem) {
		m_inflater = LayoutInflater.from(context);
		m_listItem = listItem;
	}

	public void updateData(List<StructEditItem> listItem) {
		m_listItem = listItem;
	}

	public int getCount() {
		return m_listItem.size();
	}

	public Object getItem(int position) {
		return m_listItem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		view = m_inflater.inflate(R.layout.item_ma_simple_edit, parent, false);
		StructEditItem item = m_listItem.get(position);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

		tvTitle.setText(item.getTitle());
		tvContent.setText(item.getM_content());
		if (item.getM_type() == 8) {
			ivNext.setImageResource(android.R.drawable.checkbox_on_background);
			ivNext.setVisibility(item.isM_bSelected() ? View.VISIBLE : View.INVISIBLE);
		}
		else if (item.getM_type() == 10) {
			ivNext.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
