/*
 * Presents the settings grid and opens the settings screen that belongs to a tapped cell. The cell
 * position, turned into a string, is the key into m_hmGoToClass. The order of the put calls in
 * onCreate therefore decides which screen each cell opens. Pressing back sends the task to the
 * background instead of closing this screen.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSettingGridViewAdapter;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.util.LogUtil;

import java.util.HashMap;

public class SettingMainGridViewActivity extends MaBaseActivity {

	/**
	 * Keys are the strings "0" to "11", one per grid position; the value is the activity to
	 * launch.
	 */
	HashMap<String,Class<?>> m_hmGoToClass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("MainGridViewSettingActivity()");
		setContentView(R.layout.activity_ma_setting_host_gridview);
		GridView gvSetting = (GridView) findViewById(R.id.gv_setting);
		gvSetting.setAdapter(new MaSettingGridViewAdapter(this));
		gvSetting.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				// A position with no key yields a null class for the intent.
				intent.setClass(SettingMainGridViewActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});

		m_hmGoToClass = new HashMap<String,Class<?>>();
		// The post-increment gives each put the next position, so inserting or removing a line
		// shifts every later cell.
		int i=0;
		m_hmGoToClass.put(String.valueOf(i++),SettingCenterActivity.class);
		// Slot 1 opens the network configuration screen when device type is 1, and the network
		// screen otherwise.
		if(MaApplication.getDevType() == 1){
			m_hmGoToClass.put(String.valueOf(i++),SettingNetConfigActivity.class);
		} else {
			m_hmGoToClass.put(String.valueOf(i++),SettingNetWorkActivity.class);
		}
		m_hmGoToClass.put(String.valueOf(i++),SettingSystemActivity.class);
		m_hmGoToClass.put(String.valueOf(i++),SettingPhoneActivity.class);
		m_hmGoToClass.put(String.valueOf(i++),SettingWirelessActivity.class);
		m_hmGoToClass.put(String.valueOf(i++),SettingZoneActivity.class);
		m_hmGoToClass.put(String.valueOf(i++),SettingRfidActivity.class);
		m_hmGoToClass.put(String.valueOf(i++),SettingAlarmInfoActivity.class);
		m_hmGoToClass.put(String.valueOf(i++),SettingAlarmGprsActivity.class);
		m_hmGoToClass.put(String.valueOf(i++),SettingTimeDefenseActivity.class);
		m_hmGoToClass.put(String.valueOf(i++),SettingEmailActivity.class);
		m_hmGoToClass.put(String.valueOf(i++),SettingTimeServerActivity.class);
		MaApplication.addKeepActivity(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event moves the task to the background and is reported as not
		// handled; repeated key events while back is held go to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			moveTaskToBack(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
