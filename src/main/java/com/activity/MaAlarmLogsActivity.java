/*
 * Shows the stored alarm log list and lets the user clear it. onCreate cancels one notification,
 * reuses the system-settings layout with a new title, turns its save button into a delete-all
 * button, opens MaDataBase and fills the list through UpdateAdapter, and onResume rebuilds the
 * list on every return. The delete-all button opens a confirmation dialog whose positive action
 * runs the delete call and swaps a fresh cursor into the existing adapter.
 */
package com.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdpaterAlarmLogs;
import com.database.MaDataBase;
import com.valrator.hdprocloud.R;
import com.tech.custom.CustomDialog;

public class MaAlarmLogsActivity extends MaBaseActivity {
    private ListView m_lvPushMsg;
    private Button m_btnSave;
    /**
     * Opened once in onCreate and shared by UpdateAdapter and the dialog; onCreate always runs
     * before onResume, so it is set before the resume rebuild uses it.
     */
    private MaDataBase m_db;
    /**
     * Null until the first UpdateAdapter call, then replaced by a new instance on every rebuild.
     */
    private AdpaterAlarmLogs m_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Clears any notification shown under this id, so opening the log view removes it from the
        // status bar.
        notificationManager.cancel(65296);

        setContentView(R.layout.activity_setting_system);

        TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);

        tvHeadTitle.setText(getString(R.string.alarm_push_title));

        m_lvPushMsg = (ListView)findViewById(R.id.lv_setting_system);
        m_btnSave = (Button) findViewById(R.id.btn_save);
        // The button is made visible and relabelled so the reused settings layout serves as the
        // delete-all trigger.
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_del);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreatDialog();
            }
        });

        m_db = new MaDataBase(this);

        UpdateAdapter();
    }


    public void UpdateAdapter() {
        // The table is selected and created first if it is not there yet, so the query below does
        // not run against an absent table.
        m_db.selectAlarmLogsTable(MaDataBase.TABLE_ALARM_LOG);
        if (!m_db.tabIsExist(MaDataBase.TABLE_ALARM_LOG)){
            m_db.createTable();
        }
        Cursor cur = m_db.fetchAllAlarmLogsDataSortByTime();
        // When no cursor comes back, the current adapter and list are left unchanged.
        if(cur == null || cur.getCount() < 0){
            return;
        }
        int nTemplet = R.layout.item_alarm_log;
        String[] strFrom = new String[]{MaDataBase.KEY_ALARM_CID, MaDataBase.KEY_ALARM_TIME, MaDataBase.KEY_ALARM_ZONE, MaDataBase.KEY_ALARM_ZONE_NAME};
        int[] nTo = new int[]{R.id.tv_log_time, R.id.tv_log_title, R.id.tv_log_content};
        // The previous adapter's cursor is detached before a new adapter takes over, so repeated
        // rebuilds on resume don't leave old cursors attached.
        if (m_adapter != null){
            m_adapter.changeCursor(null);
        }
        m_adapter = new AdpaterAlarmLogs(this, nTemplet, cur, strFrom, nTo);
        m_lvPushMsg.setAdapter(m_adapter);
    }
    @Override
    protected void onResume() {
        // UpdateAdapter selects the table again; the rebuild on every resume shows logs added
        // while away, and on first start onCreate and onResume each query once.
        m_db.selectAlarmLogsTable(MaDataBase.TABLE_ALARM_LOG);

        UpdateAdapter();

        super.onResume();
    }

    public void CreatDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.alarm_push_delete_all));
        builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // After the delete call, a fresh cursor is swapped into the same adapter and the
                // list redrawn, instead of building a new adapter.
                m_db.deleteAlarmLogsData();
                Cursor cur = m_db.fetchAllAlarmLogsData();

                if (m_adapter != null){
                    m_adapter.changeCursor(cur);
                    m_adapter.notifyDataSetChanged();
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
