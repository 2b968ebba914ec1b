package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.SlipButton;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;

import java.util.List;

/**
 * One row per zone with its bypass switch, on when bit 0x04 of the zone's status is set. A
 * toggle reports onVideoCallBack(0, list index, "T" or "F"); the row changes only through
 * updateCheckStatus once the panel has accepted it.
 */
public class MaSettingZoneBypassAdapter extends BaseAdapter {

	private Context m_context;
	private LayoutInflater m_inflater;
	private List<Integer> m_listStatus;
	private CallBackListener m_callBackListener;

	public MaSettingZoneBypassAdapter(Context context, List<Integer> listStatus) {
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_listStatus = listStatus;
	}

	public void setCallBackListener(CallBackListener callBackListener) {
		m_callBackListener = callBackListener;
	}

	public List<Integer> getList() {
		return m_listStatus;
	}

	public void updateCheckStatus(int position, boolean bBypass) {
		int s32Status = m_listStatus.get(position);
		m_listStatus.set(position, bBypass ? (s32Status | 0x04) : (s32Status & ~0x04));
	}

	public int getCount() {
		return m_listStatus.size();
	}

	public Object getItem(int position) {
		return m_listStatus.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// A fresh row each time, so setCheck below never reaches a listener of a recycled row.
		view = m_inflater.inflate(R.layout.item_ma_enable_slide, parent, false);
		((TextView) view.findViewById(R.id.tv_item_title)).setText(m_context.getString(R.string.alarm_zone) + (position + 1));
		SlipButton slipBtn = (SlipButton) view.findViewById(R.id.sbtn_zone_bypass);
		slipBtn.setCheck((m_listStatus.get(position) & 0x04) != 0);
		slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(View v, boolean checkState) {
				if (m_callBackListener != null) {
					m_callBackListener.onVideoCallBack(0, position, checkState ? "T" : "F");
				}
			}
		});
		return view;
	}
}
