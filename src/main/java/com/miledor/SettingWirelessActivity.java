/*
 * Builds the wireless setup menu, whose entries depend on MaApplication.getDevType(). When the
 * type is not 1, it lists remote, sensor and switch entries that all open one device screen, plus
 * an auto-code entry. Type 1 gets a switch-scan entry and an auto-code entry that each open their
 * own screen. A tap looks up the target screen by row position.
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

public class SettingWirelessActivity extends MaBaseActivity {
    private ListView m_lvSettingCenter;
    private MaSimpleEditAdapter m_simpleTextAdapter;
    private List<StructEditItem> m_listStructEditItem;
    /**
     * Keys are row positions written as strings, and they must follow the order the items are
     * added in, because the click handler looks the target up by position.
     */
    private HashMap<String, Class<?>> m_hmGoToClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.setting_wireless));

        // 中心设置菜单列表
        m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
        m_listStructEditItem = new ArrayList<StructEditItem>();
        m_hmGoToClass = new HashMap<String, Class<?>>();

        if (MaApplication.getDevType() != 1) {
            m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_remote),
                    null, 7));
            // Rows 0 to 2 share one target screen and are told apart only by the TYPE extra sent
            // on click.
            m_hmGoToClass.put(String.valueOf(0), SettingWirelessDeviceActivity.class);
            m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_sensor),
                    null, 7));
            m_hmGoToClass.put(String.valueOf(1), SettingWirelessDeviceActivity.class);
            m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_switch),
                    null, 7));
            m_hmGoToClass.put(String.valueOf(2), SettingWirelessDeviceActivity.class);
            m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_auto_code),
                    null, 7));
            m_hmGoToClass.put(String.valueOf(3), SettingAlarmDevConfigActivity.class);

        } else {
            m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_scan_switch),
                    null, 7));
            m_hmGoToClass.put(String.valueOf(0), SettingWirelessSwitchScanActivity.class);
            m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_auto_code),
                    null, 7));
            m_hmGoToClass.put(String.valueOf(1), SettingFskWirelessConfigActivity.class);
        }

        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (MaApplication.getDevType() != 1) {
                    // When the type is not 1, TYPE carries the row position, so the device screen
                    // gets 0, 1 or 2 and the auto-code screen gets 3; type 1 screens get no extra.
                    intent.putExtra("TYPE", position);
                }
                intent.setClass(SettingWirelessActivity.this, m_hmGoToClass.get(String.valueOf(position)));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        // 返回
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves with the reverse slide animation to match the one used when entering a
                // sub-screen.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }
}
