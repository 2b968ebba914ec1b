/*
 * Shows a paged list of zone bypass states and lets each row be toggled on the device. onLoad
 * decides whether to ask CtrlManage for the next page. GetByWay replies reach m_handler, which
 * passes them to processXmlGetData; that method appends parsed status values to m_listByway, the
 * list the adapter draws. A row tap goes from the adapter callback to a SetByWay request, and the
 * SetByWay reply flips bit 0x04 of that row's value. Once Back is pressed, m_bIsActivityFinished
 * makes every later reply a no-op.
 */
package com.miledor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSettingZoneBypassAdapter;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingBypassActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {

    private PullableLoadMoreListView m_lvZoneBypass;
    /**
     * Parsed status values, one per row, shared with the adapter; bit 0x04 is read as the row's
     * checked state.
     */
    private List<Integer> m_listByway;
    private MaSettingZoneBypassAdapter m_zoneBypassAdapter;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    /**
     * Accumulates the raw strings of every page received, plus the total and offset of the latest
     * page; its string count is the offset of the next request.
     */
    private StructMuxList m_stMuxData;
    /**
     * True while a GetByWay request is outstanding; after the first request, onLoad will not send
     * another while it is set.
     */
    private boolean m_bIsLoading;
    /**
     * Stays false until onLoad sends the first request, which lets that request through even
     * though m_bIsLoading starts true.
     */
    private boolean m_bIsFirstLoad;
    private LinearLayout m_layoutPullHeadView;
    /**
     * Counts automatic follow-up requests within one pull; onLoad resets it to 0 and it is capped
     * at 1, so one pull fetches at most two pages.
     */
    private int m_reqCnt;//请求次数
    private boolean m_bIsSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pullable_list);
        m_bIsSetting = false;
        m_stMuxData = new StructMuxList();
        m_listByway = new ArrayList<Integer>();

        m_layoutPullHeadView = (LinearLayout) findViewById(R.id.ll_pull_head);
        findViewById(R.id.layout_diviver).setVisibility(View.GONE);
        View ll_bypassHeadView = LayoutInflater.from(this).inflate(R.layout.item_setting_bypass_head, null);
        m_layoutPullHeadView.addView(ll_bypassHeadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        m_loadingView = (ImageView) findViewById(R.id.loading_icon);
        m_loadingView.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.ctrl_zone_bypass));


        m_lvZoneBypass = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        // The save button stays hidden because each toggle is sent at once by the adapter callback
        // below.
        findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);

        m_zoneBypassAdapter = new MaSettingZoneBypassAdapter(this, m_listByway);

        m_lvZoneBypass.setAdapter(m_zoneBypassAdapter);
        m_lvZoneBypass.setOnLoadListener(this);

        m_zoneBypassAdapter.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int nNum, String strEnableBypass) {
                switch (nWhat) {
                    case 0:
                        // Only one bypass change may be pending at a time. Taps are ignored until
                        // a SetByWay reply or a timeout clears m_bIsSetting.
                        if (!m_bIsSetting) {
                            CtrlManage.getSingleton().reqSettingByway(m_handler, nNum, strEnableBypass);
                            m_bIsSetting = true;
                            changeState(1);
                        }
                        break;
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Set before finish so that m_handler ignores replies that arrive after leaving.
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // Starts true but has no effect until m_bIsFirstLoad is set; see onLoad.
        m_bIsLoading = true;
        m_reqCnt = 0;
        m_bIsFirstLoad = false;

    }

    /**
     * Drives only the activity's own spinner; the list's footer state is changed separately
     * through m_lvZoneBypass.
     */
    private void changeState(int nState) {
        switch (nState) {
            case 0://隐藏

                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                break;
            case 1://显示


                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
        }
    }

    @Override
    public void onLoad(final PullableLoadMoreListView pullableListView) {
        // The decision is posted to this thread's looper with a 1 ms delay, so it runs after
        // onLoad has returned rather than inside the list's callback.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int nextOffset = m_stMuxData.getmListStringData().size();
                // After the first request, a pull sends nothing while a page is pending or once
                // the accumulated count has reached the total. Example: 25 received of a total of
                // 25 gives nextOffset 25, so loading just finishes.
                if (m_bIsFirstLoad && (m_bIsLoading || nextOffset >= m_stMuxData.getTotal())) {
                    if (m_bIsLoading) {
                        // A page is still pending, so the list keeps its loading state instead of
                        // finishing.
                        m_lvZoneBypass.changeState(1);
                    } else {
                        m_lvZoneBypass.finishLoading();
                        m_bIsLoading = false;
                    }
                } else {
                    // nextOffset is the count already accumulated, so a pull after 20 of 25
                    // entries asks for offset 20.
                    CtrlManage.getSingleton().reqListbyName(m_handler, nextOffset, "GetByWay");
                    m_bIsLoading = true;
                    m_reqCnt = 0;
                    m_bIsFirstLoad = true;
                }
            }
        }.sendEmptyMessageDelayed(0, 1);


    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            if (m_bIsActivityFinished) {
                return false;
            }
            switch (msg.what) {
                case 12287: // network timeout
                    m_bIsSetting = false;
                    // A page request is given up too, so a later pull can ask for it again.
                    m_bIsLoading = false;
                    m_lvZoneBypass.finishLoading();
                    changeState(0);
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    break;
                case 41222: // response received
                    // Any 41222 reply hides the spinner, even one that is then dropped as empty.
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;

                    if (stDocument == null || stDocument.getLabel() == null) {
                        break;
                    }

                    if (stDocument.getLabel().equals("GetByWay")) {
                        processXmlGetData(stDocument);
                    } else if (stDocument.getLabel().equals("SetByWay")) {
                        // A SetByWay reply that arrives with no toggle pending is ignored.
                        if (m_bIsSetting) {
                            m_bIsSetting = false;
                            HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            if (null != XmlDevice.getLabelResult(mapLabel.get("Err"))
                                    && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
                                if (mapLabel.containsKey("Pos") && mapLabel.get("Pos") != null) {
                                    // Pos is the row index of the toggled row, and that row's bit
                                    // 0x04 is flipped. Example: value 5 has 0x04 set, so the row
                                    // is passed on as unchecked.
                                    int pos = XmlDevice.getS32Value(mapLabel.get("Pos"));
                                    boolean isChecked = (m_zoneBypassAdapter.getList().get(pos) & 0x04)
                                            == 0x04;
                                    m_zoneBypassAdapter.updateCheckStatus(pos, !isChecked);
                                    m_zoneBypassAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showToastTips(R.string.all_ctrl_fail);
                            }

                        }
                    }
                    break;
                default:
                    LogUtil.e("CMD = " + msg.what);
                    break;
            }
            return false;
        }
    });

    private void processXmlGetData(StructDocument stDocument) {
        // When the reply cannot be read as a GetByWay list, this returns null and the list is told
        // that nothing more will load.
        StructMuxList muxData = XmlDevice.parseListDataThirdLabel(stDocument.getDocument(), "Host", "GetByWay");
        if (muxData == null) {
            m_lvZoneBypass.finishAllLoading();
            return;
        }
        // A page at offset 0 is a fresh start, so rows from earlier loads are dropped first.
        if (muxData.getOffset() == 0) {
            m_listByway.clear();
            m_zoneBypassAdapter.notifyDataSetChanged();
        }

        if (muxData.getmListStringData() != null) {
            List<String> listCode = muxData.getmListStringData();
            for (int i = 0; i < listCode.size(); i++) {
                try {
                    int status = XmlDevice.getS32Value(listCode.get(i));
                    m_listByway.add(status);
                } catch (Exception e) {
                    // unparsable entries are skipped
                }
            }
        }
        // Raw strings are kept even when an entry failed to parse above, so this count, not the
        // size of m_listByway, drives the offsets.
        m_stMuxData.getmListStringData().addAll(muxData.getmListStringData());
        m_stMuxData.setTotal(muxData.getTotal());
        m_stMuxData.setOffset(muxData.getOffset());

        // Example: offset 0 with 10 entries and a total of 25 gives nextOffset 10. Because
        // m_reqCnt is 0, one more page is requested at once. The reply at offset 10 then stops
        // here with 20 of 25, and the rest waits for the next pull.
        int nextOffset = muxData.getmListStringData().size() + muxData.getOffset();

        if (m_reqCnt < 1 && nextOffset < muxData.getTotal()) {
            CtrlManage.getSingleton().reqListbyName(m_handler, nextOffset, "GetByWay");
            m_reqCnt++;
            m_bIsLoading = true;
        } else {
            m_bIsLoading = false;
            m_lvZoneBypass.finishLoading();
            m_zoneBypassAdapter.notifyDataSetChanged();//刷新
            // The list is told it can load no more only when every entry has arrived.
            if (m_stMuxData.getTotal() == m_stMuxData.getmListStringData().size()) {
                m_lvZoneBypass.finishAllLoading();
            }
        }
    }
}
