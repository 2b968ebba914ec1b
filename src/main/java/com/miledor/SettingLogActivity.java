/*
 * Shows, in a pull-to-load list, the entries returned for the request name GetLog, fetching them
 * page by page through CtrlManage. A pull calls onLoad, which asks for the page that starts at the
 * number of entries already held. Replies arrive on m_handler, which hands a document with the
 * matching label to processGetLog. processGetLog appends the rows to m_list, which the adapter
 * shows, and to mMutlHashMapList, which supplies offsets and the total. It may chain more requests
 * before ending the list's loading state; m_isLoading and m_reqCnt are shared by all three.
 */
package com.miledor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingLogActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener  {

    private final String TAG = "SmartPanel_" + this.getClass().getSimpleName();

    private static final String GET_NAME = "GetLog";

    private LinearLayout m_llPullHeadView;

    private PullableLoadMoreListView m_lvSettingLog;
    /**
     * Raw rows received so far; its list size is the next request offset, and its total decides
     * when every row is loaded.
     */
    private StructMutilHashMapList mMutlHashMapList;

    /**
     * Display items built one per received row, in arrival order; the adapter is bound to this
     * same list.
     */
    private List<StructXmlParam> m_list;
    private AdapterXmlParam m_simpleTextAdapter;
    /**
     * Counts the follow-up requests chained by processGetLog during one pull; onLoad resets it to
     * 0.
     */
    private int m_reqCnt;
    /**
     * m_isFirstLoad stays false until the first request is sent, so the first pull always
     * requests; m_isLoading is true while a reply is awaited.
     */
    private boolean m_isFirstLoad, m_isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pullable_list);
        m_llPullHeadView = (LinearLayout) findViewById(R.id.ll_pull_head);
        findViewById(R.id.layout_diviver).setVisibility(View.GONE);
        View ll_logsHeadView = LayoutInflater.from(this).inflate(R.layout.item_setting_logs_head, null);
        m_llPullHeadView.addView(ll_logsHeadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.setting_log));
        findViewById(R.id.ll_head_title).setVisibility(View.VISIBLE);

        m_lvSettingLog = (PullableLoadMoreListView) this.findViewById(R.id.lv_list);
        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setVisibility(View.INVISIBLE);

        mMutlHashMapList = new StructMutilHashMapList();

        m_list = new ArrayList<>();
        m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
        m_lvSettingLog.setAdapter(m_simpleTextAdapter);
        m_lvSettingLog.setOnLoadListener(this);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        
        // m_isFirstLoad is false here, so onLoad still requests the first page even though
        // m_isLoading starts out true.
        m_isLoading = true;
        m_reqCnt = 0;
        m_isFirstLoad=false;
    }

    @Override
    public void onLoad(PullableLoadMoreListView pullableListView) {
        // Work is deferred by posting a message to a Handler on the calling thread's looper, so it
        // runs after the current callback returns.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int nextOffset = mMutlHashMapList.getList().size();

                // On the first call m_isFirstLoad is false and the else branch requests offset 0.
                // Later, a pending request leaves the list in state 1, and holding all rows (for
                // example 40 of 40) just ends the loading indicator.
                if (m_isFirstLoad&&(m_isLoading || nextOffset >= mMutlHashMapList.getTotal())) {
                    if (m_isLoading)
                        m_lvSettingLog.changeState(1);
                    else {
                        m_lvSettingLog.finishLoading();
                        m_isLoading = false ;
                    }
                } else {
                    // Sends nextOffset, so with 30 rows held the next page starts at 30; the reply
                    // comes back on m_handler.
                    CtrlManage.getSingleton().reqListbyName(m_handler, nextOffset, GET_NAME);
                    m_isLoading = true;
                    m_reqCnt = 0;
                    m_isFirstLoad=true;
                }
            }
        }.sendEmptyMessageDelayed(0, 1);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));

            // After the back button sets this flag, late replies are dropped and no longer touch
            // the finished screen.
            if(false == m_bIsActivityFinished)
            {
                switch (msg.what) {
                    // This case carries a StructDocument in msg.obj; only documents labelled
                    // GetLog are parsed, and other labels are ignored.
                    case 41222: {
                        StructDocument stDocument = (StructDocument) msg.obj;
                        LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
                        if (stDocument.getLabel() != null && stDocument.getLabel().equals(GET_NAME)) {
                            processGetLog(stDocument);
                        }
                        break;
                    }
                    case 12287: {
                        // The request is given up, so a later pull can ask for the page again.
                        m_isLoading = false;
                        m_lvSettingLog.finishLoading();
                        Toast.makeText(SettingLogActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                        Log.e(TAG, "CMD = " + msg.what);
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Parses the reply into rows and keeps asking for the next page until six pages have arrived
     * in this pull or all rows are held, and only then refreshes the adapter. A null parse result
     * marks the list as fully loaded.
     */
    private void processGetLog(StructDocument stDocument) {
        StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), GET_NAME);
        if (stMutilList != null) {
            for (int i = 0; i < stMutilList.getList().size(); i++) {
                HashMap<String, String> mapLabel = stMutilList.getList().get(i);
                StructXmlParam structEditItem = new StructXmlParam();
                structEditItem.setType(19);
                structEditItem.setMapLabel(mapLabel);
                m_list.add(structEditItem);
            }
            // Offset and total are overwritten by each reply, so they reflect the latest page.
            mMutlHashMapList.getList().addAll(stMutilList.getList());
            mMutlHashMapList.setTotal(stMutilList.getTotal());
            mMutlHashMapList.setOffset(stMutilList.getOffset());

            int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
            // Example: with a total of 100 and pages of 10, replies at offsets 0 to 40 each raise
            // m_reqCnt and request again. The reply at offset 50 finds m_reqCnt at 5 and shows 60
            // rows.
            if (m_reqCnt < 5 && nextOffset < stMutilList.getTotal()) {//continue to load message with current loaded
                CtrlManage.getSingleton().reqListbyName(m_handler, nextOffset, GET_NAME);
                m_reqCnt++;
                m_isLoading = true;
                return;
            }

            // Reached only when chaining stops, so the adapter is refreshed once per pull rather
            // than once per page.
            m_simpleTextAdapter.updateData(m_list);
            m_lvSettingLog.finishLoading();
            m_isLoading = false ;
            // Once the held rows equal the reported total, the list is told that no more rows
            // exist.
            if (mMutlHashMapList.getTotal() == mMutlHashMapList.getList().size()) {
                m_lvSettingLog.finishAllLoading();
            }

        } else {
            m_lvSettingLog.finishAllLoading();
        }
    }

}
