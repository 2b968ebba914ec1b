/*
 * Builds a menu of network settings entries and opens the matching settings screen when a row is
 * tapped. Each row added to m_list gets a map entry keyed by its list position as a string, so the
 * click listener can turn a tapped position back into an activity class. The LAN row is always at
 * position 0, and a WiFi row follows at position 1 only when MaApplication.getDevType() returns 1.
 * The back button finishes the screen with the reverse slide animation.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingNetConfigActivity extends MaBaseActivity
{
	private ListView m_lvSettingCenter;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;
	private HashMap<String, Class<?>> m_hmGoToClass;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.setting_network));
		// view
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);

		// Keys are row positions written as strings; i is incremented after each put, so the key
		// always equals the index of the row just added to m_list.
		m_hmGoToClass = new HashMap<String, Class<?>>();
		int i = 0;
		m_list = new ArrayList<StructEditItem>();
		m_list.add(new StructEditItem(getString(R.string.setting_network_lan),
		        null, 7));
		m_hmGoToClass.put(String.valueOf(i++), SettingNetWorkActivity.class);
		// the WiFi entry is only offered for device type 1
		if (MaApplication.getDevType() == 1)
		{
			m_list.add(new StructEditItem(getString(R.string.setting_network_wifi),
			        null, 7));
			m_hmGoToClass.put(String.valueOf(i++), SettingWifiActivity.class);
		}

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter
		        .setOnItemClickListener(new AdapterView.OnItemClickListener()
		        {
			        @Override
			        public void onItemClick(AdapterView<?> adapterView,
			                View view, int i, long l)
			        {
				        Intent intent = new Intent();
				        // The adapter position i is turned back into the same string key, e.g.
				        // tapping the second row on device type 1 looks up "1" and gets
				        // SettingWifiActivity.
				        intent.setClass(SettingNetConfigActivity.this,
				                m_hmGoToClass.get(String.valueOf(i)));
				        startActivity(intent);
				        overridePendingTransition(R.anim.slide_right_in,
				                R.anim.slide_left_out);
			        }
		        });
		findViewById(R.id.btn_back).setOnClickListener(
		        new View.OnClickListener()
		        {
			        @Override
			        public void onClick(View view)
			        {
				        finish();
				        overridePendingTransition(R.anim.slide_left_in,
				                R.anim.slide_right_out);
			        }
		        });
	}
}
