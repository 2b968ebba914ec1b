/*
 * Lists the host's smart switches, fetched page by page as "GetSwitchInfo" documents, and lets the
 * user toggle each one or open it in a detail screen. Two index-aligned lists back the screen:
 * m_stMutlHashMapList keeps each switch's raw label map and m_list keeps the display item the
 * adapter draws, so every append, replace and status change touches both at the same index. Pulls
 * on the list call onLoad, which asks for the next page; replies reach m_handler and go to
 * processGetSwitchInfo, which may chain further page requests itself. A toggle sends "OpSwitch",
 * and its reply writes the new status back into both lists.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingSmartSwtichActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener{
    /**
     * 设置智能开关界面
     *
     */
    private PullableLoadMoreListView m_lvSettingSmart;

    private Button m_btnSave;

    private List<StructXmlParam> m_list;

    private ImageView m_loadingView;

    private AnimationDrawable m_loadAnim;

    private LoadingDialog m_dialogWait = null;

    /**
     * Raw label maps of every switch received so far, plus the total and offset of the last page;
     * its size is the offset onLoad asks for next.
     */
    private StructMutilHashMapList m_stMutlHashMapList;

    /**
     * Host position of the switch last toggled, as sent in the "Pos" field of "OpSwitch".
     */
    private int m_s32Position;

    /**
     * Draws m_list and reports toggles through its CallBackListener, whose second argument is used
     * as the row index.
     */
    private AdapterXmlParam m_simpleTextAdapter;

    private String[] m_arrayOpSendLabel;

    /**
     * Follow-up page requests sent in the current burst; onLoad resets it to 0 and
     * processGetSwitchInfo stops chaining once it reaches 5, so one burst asks for at most six
     * pages.
     */
    private int m_s32ReqCnt;

    /**是否正在加载数据*/
    private boolean m_bIsLoading;

    /**是否是第一次加载数据*/
    private boolean m_bIsFirstLoad;

    /**是否在设置参数*/
    private boolean m_bIsSetting;

    private boolean m_bIsRecvFinished;

    private int m_s32NameMaxLen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pullable_list);

        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.setting_smart));

        m_lvSettingSmart = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        // Nothing in onCreate asks for data; the first page is requested from onLoad.
        m_lvSettingSmart.setOnLoadListener(this);
        m_loadingView = (ImageView) findViewById(R.id.loading_icon);
        m_loadingView.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);
        /**暂存m_stMutlHashMapList*/
        m_stMutlHashMapList = new StructMutilHashMapList();
        m_list = new ArrayList<StructXmlParam>();
        m_simpleTextAdapter = new AdapterXmlParam(SettingSmartSwtichActivity.this, m_list);
        m_lvSettingSmart.setAdapter(m_simpleTextAdapter);

        m_lvSettingSmart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes any wait dialog and clears m_bIsSetting, so a pending toggle does not
                // block toggles after the user comes back from the detail screen.
                if (m_dialogWait != null && m_dialogWait.isShowing()) {
                    m_dialogWait.dismiss();
                }
                m_bIsSetting = false;
                Intent intent = new Intent();
                intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
                intent.putExtra("POSITION", position);
                // The raw map goes to the detail screen as a Serializable extra; the row index
                // serves as both the POSITION extra and the request code, which onActivityResult
                // uses to put the edited map back in the same row.
                intent.putExtra("HM_DATA", m_stMutlHashMapList.getList().get(position));
                intent.setClass(SettingSmartSwtichActivity.this, SettingsingleSwitchActivity.class);
                startActivityForResult(intent, position);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        m_simpleTextAdapter.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int nWhat, int nNum, String strEnable) {
                // m_bIsSetting blocks a second toggle until the "OpSwitch" reply clears it, or the
                // timer below does after 2000 ms, whichever comes first.
                if (!m_bIsSetting) {
                    // Timer(true) runs its task on a daemon thread, so the pending clear does not
                    // keep the process alive.
                    final Timer timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            m_bIsSetting = false;
                        }
                    }, 2000);
                    // For device type 1 the host position is the row's "Num" field, not the row
                    // index.
                    if (MaApplication.getDevType() == 1) {
                        m_s32Position = XmlDevice.getS32Value(m_stMutlHashMapList.getList().get(nNum).get("Num"));
                    } else {
                        m_s32Position = nNum;
                    }
                    HashMap<String, String> hmOpSend = new HashMap<String, String>();
                    // The value carries a type and range prefix; for row 3 on other device types
                    // the field is "S32,0,255|3".
                    hmOpSend.put("Pos", "S32,0,255|" + m_s32Position);
                    hmOpSend.put("En", "BOL|" + strEnable);
                    CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "OpSwitch", hmOpSend, m_arrayOpSendLabel);
                    // Set only after sending, so the guard holds while the reply is pending.
                    m_bIsSetting = true;
                    if (m_dialogWait != null) {
                        m_dialogWait.show();
                    }
                } else {
                    // While a toggle is pending, the rows are redrawn from m_list, which this
                    // callback left unchanged, and the user is told to retry.
                    m_simpleTextAdapter.notifyDataSetChanged();
                    ToastUtil.showToastTips(R.string.all_ctrl_retry_later);
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // m_bIsActivityFinished makes m_handler drop any reply that arrives after the back
                // press.
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        // m_bIsLoading starts true but m_bIsFirstLoad starts false, so the first onLoad still
        // sends a request: its condition tests !m_bIsFirstLoad before the loading flag.
        m_bIsLoading = true;
        m_s32ReqCnt = 0;
        m_bIsFirstLoad = false;
        m_bIsSetting = false;
        m_bIsRecvFinished = false;
    }


    /**
     *                线程交互
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            // Every message is logged, then dropped once the back button has set
            // m_bIsActivityFinished; 12287 is handled as a network timeout and 41222 as a reply
            // document.
            if(!m_bIsActivityFinished){
                switch (msg.what) {
                    case 12287:
                        ToastUtil.showToastTips(R.string.all_network_timeout);
                        // A lost reply ends the wait as a reply would: the dialog closes, the rows
                        // show their stored status and the rows pulled so far, and a lost page
                        // ends the burst, so a pull can ask for the rest.
                        if (m_dialogWait != null) {
                            m_dialogWait.dismiss();
                        }
                        m_simpleTextAdapter.updateData(m_list);
                        if (m_bIsLoading) {
                            m_lvSettingSmart.finishLoading();
                            m_bIsLoading = false;
                        }
                        break;
                    case 41222:
                        // Any reply document closes the wait dialog, whatever its label.
                        if (m_dialogWait != null) {
                            m_dialogWait.dismiss();
                        }
                        StructDocument stDocument = (StructDocument) msg.obj;
                        if (stDocument != null && stDocument.getLabel() != null) {
                            LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
                            if (stDocument.getLabel().equals("GetSwitchInfo")) {
                                processGetSwitchInfo(stDocument);
                            } else if (stDocument.getLabel().equals("OpSwitch")) {
                                // The reply clears the toggle guard before the timer would.
                                m_bIsSetting = false;
                                HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());

                                // Err "00" counts as success; any other value or a missing Err
                                // shows a failure toast and leaves both lists as they were.
                                if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
                                        && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
                                    int position = 0;
                                    if (XmlDevice.getLabelResult(mapLabel.get("Pos")) != null) {
                                        try {
                                            // Pos from the reply is the row index, or the switch's
                                            // Num on device type 1. If it does not parse, break
                                            // leaves the switch with no redraw.
                                            position = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Pos")));
                                        } catch (Exception e) {
                                            break;
                                        }
                                        // On device type 1 the reply's Num is mapped back to the
                                        // row holding that Num: with rows whose Num values are 4,
                                        // 7 and 9, a Pos of 7 becomes row 1.
                                        if (MaApplication.getDevType() == 1) {
                                            for (int i = 0; i < m_stMutlHashMapList.getList().size(); i++) {
                                                if (XmlDevice.getS32Value(m_stMutlHashMapList.getList().get(i).get("Num")) == position) {
                                                    position = i;
                                                    break;
                                                }
                                            }
                                        }
                                        // The reply's Status is stored raw in the map and also
                                        // handed to the display item, keeping the two lists in
                                        // step.
                                        if (mapLabel.get("Status") != null) {
                                            m_stMutlHashMapList.getList().get(position).put("Status", mapLabel.get("Status"));
                                            m_list.get(position).setSwitchStatusXmlVal(mapLabel.get("Status"));
                                        }
                                    }
                                } else {
                                    ToastUtil.showToastTips(R.string.all_ctrl_fail);
                                }
                                // Redraws after success or failure alike, so the rows again show
                                // what m_list holds.
                                m_simpleTextAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    default:
                        LogUtil.e("CMD = " + msg.what);
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Appends one reply page to both lists, then either asks for the next page or ends the load.
     * With pages of 10 and a total of 50, replies at offsets 0, 10, 20 and 30 each chain a
     * request, raising m_s32ReqCnt to 4; the reply at 40 gives a next offset of 50, which is not
     * below 50, so the rows are shown and, as 50 rows equal the total, further loads stop.
     */
    private void processGetSwitchInfo(StructDocument stDocument) {
        StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), "GetSwitchInfo");
        if (stMutilList != null) {
            for (int i = 0; i < stMutilList.getList().size(); i++) {
                HashMap<String, String> mapLabel = stMutilList.getList().get(i);
                // Every row gets a display item, as every row is appended to the map list below,
                // so the indices line up. A row without Status shows as off.
                StructXmlParam stXmlParam = new StructXmlParam();
                stXmlParam.setType(14);
                stXmlParam.setSwitchStatusXmlVal(mapLabel.get("Status"));
                stXmlParam.setXmlOptionName(XmlDevice.getLabelResult(mapLabel.get("Name")));
                m_list.add(stXmlParam);
            }
            // The raw maps are appended after the display items, in the same order, and total and
            // offset are taken from this page.
            m_stMutlHashMapList.getList().addAll(stMutilList.getList());
            m_stMutlHashMapList.setTotal(stMutilList.getTotal());
            m_stMutlHashMapList.setOffset(stMutilList.getOffset());

            // The next page starts after this page's rows: offset 20 with 10 rows gives 30.
            int nextOffset = stMutilList.getList().size() + stMutilList.getOffset();
            // With a total of 100 and pages of 10, the burst stops after the page at offset 50
            // because m_s32ReqCnt has reached 5; 60 rows show and the next pull asks for offset
            // 60.
            if (m_s32ReqCnt < 5 && nextOffset < stMutilList.getTotal()) {
                CtrlManage.getSingleton().reqListbyName(m_handler, nextOffset, "GetSwitchInfo");
                m_s32ReqCnt++;
                m_bIsLoading = true;
                // Returning here keeps the list in its loading state and leaves the adapter
                // unrefreshed until the burst ends.
                return;
            }

            // The adapter gets the whole m_list once per burst, not once per page.
            m_simpleTextAdapter.updateData(m_list);
            m_lvSettingSmart.finishLoading();
            m_bIsLoading = false;

            // Once every row the host reports is held, finishAllLoading stops further loads.
            if (m_stMutlHashMapList.getTotal() == m_stMutlHashMapList.getList().size()) {
                m_lvSettingSmart.finishAllLoading();
            }
        } else {
            // A page that parses to null also ends loading for good.
            m_lvSettingSmart.finishAllLoading();
        }
    }


    /**
     * 单个开关界面返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param intent      Intent参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are applied; a cancelled detail screen leaves the row unchanged.
        if (resultCode == RESULT_OK) {
            // POSITION falls back to the request code, which onItemClick set to the same row
            // index.
            int s32Position = intent.getIntExtra("POSITION", requestCode);
            HashMap<String, String> mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
            /*把单个开关界面返回的数据更新到m_stMutlHashMapList中去*/
            if (mapLabel != null) {
                // The returned map replaces the stored one whole, and its name and status are
                // copied into the display item so both lists agree.
                m_stMutlHashMapList.getList().set(s32Position, mapLabel);
                m_list.get(s32Position).setSwitchStatusXmlVal(mapLabel.get("Status"));
                m_list.get(s32Position).setXmlOptionName(XmlDevice.getLabelResult(mapLabel.get("Name")));
                m_simpleTextAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoad(PullableLoadMoreListView pullableListView) {
        // Posting through a new Handler with a 1 ms delay runs the decision on a later pass of the
        // calling thread's message loop, not inside the list's own callback.
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                // The stored row count is the offset of the next page: with 60 rows held, the
                // request asks for offset 60.
                int s32NextOffset = m_stMutlHashMapList.getList().size();
                // A request goes out on the first pull, or later only when no load is running and
                // rows remain; each such request restarts the burst count.
                if (!m_bIsFirstLoad || (!m_bIsLoading && s32NextOffset < m_stMutlHashMapList.getTotal())) {
                    CtrlManage.getSingleton().reqListbyName(m_handler, s32NextOffset, "GetSwitchInfo");
                    m_bIsLoading = true;
                    m_s32ReqCnt = 0;
                    m_bIsFirstLoad = true;
                } else if (m_bIsLoading) {
                    m_lvSettingSmart.changeState(1);
                } else {
                    // With nothing running and no rows left, the pull just ends with
                    // finishLoading.
                    m_lvSettingSmart.finishLoading();
                    m_bIsLoading = false;
                }
            }
        }.sendEmptyMessageDelayed(0, 1);
    }
}
