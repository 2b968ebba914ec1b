/*
 * Shows a fixed menu of three center platform settings and opens the matching settings screen for
 * the tapped row. The rows are built once in onCreate. The click handler maps each position to one
 * activity and slides it in from the right.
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
import com.valrator.hdprocloud.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class SettingCenterActivity extends MaBaseActivity {

    private ListView m_lvSettingCenter;
    MaSimpleEditAdapter m_simpleTextAdapter;
    private List<StructEditItem> m_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.setting_center));
        m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
        m_list = new ArrayList<StructEditItem>();

        // Row order here fixes the positions that the click switch below maps to screens; each row
        // gets null and the same value 7.
        m_list.add(new StructEditItem(getString(R.string.center_tel_platform), null, 7));
        m_list.add(new StructEditItem(getString(R.string.center_net_platform), null, 7));
        m_list.add(new StructEditItem(getString(R.string.center_net_relay_platform), null, 7));

        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new Intent is built on every tap and is given a target only inside a matching
                // case.
                Intent intent = new Intent();
                // Positions 0 to 2 match the three rows added above. Any other position starts
                // nothing, and a new row needs its own case here.
                switch (position) {
                    case 0:
                        intent.setClass(SettingCenterActivity.this, SettingCenterTelActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case 1:
                        intent.setClass(SettingCenterActivity.this, SettingCenterNetActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case 2:
                        intent.setClass(SettingCenterActivity.this, SettingCenterNetRelayActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;

                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This screen waits for no replies, so Back only finishes it with the reverse
                // slide.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }
}
