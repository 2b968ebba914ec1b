/*
 * Loads the center network platform parameters from the device, lists them for editing and sends
 * them back on Save. onCreate sends a GetServ request. The first good reply fills m_mapLabel and
 * builds one list row per label that has a value, and editing is allowed after that. Edits come
 * either from the adapter callback or from SettingEditParaActivity through onActivityResult, and
 * both write the new value into the row and into m_mapLabel. Save posts the map as a SetServ
 * request, and m_handler reports the result as a toast.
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
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingCenterNetActivity extends MaBaseActivity {

    private ListView m_lvSettingCenter;
    /**
     * Rows shown by the adapter. Their order follows m_arrayLabel but skips labels missing from
     * the reply, so a row's position need not equal its array index.
     */
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSetting;
    /**
     * Set only after the first good GetServ reply, so rows cannot be opened before m_mapLabel
     * exists.
     */
    private boolean m_bIsEdit = false;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    /**
     * Makes the row list get built only once, which keeps row positions fixed for
     * onActivityResult.
     */
    private boolean m_bIsRecvFinshed;
    private Button m_btnSave;
    /**
     * Display names and XML labels are parallel arrays: entry i of one names entry i of the other.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    /**
     * Label-to-value map from the first good GetServ reply; it is edited in place and sent whole
     * on Save, and it is null until that reply arrives.
     */
    private HashMap<String, String> m_mapLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.center_net_platform));

        m_loadingView = (ImageView) findViewById(R.id.loading_icon);
        m_loadingView.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetCenterNetOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetLabel);

        m_listXmlParam = new ArrayList<>();

        m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_lvSettingCenter.setAdapter(m_adapterSetting);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                // only string-type parameters open the text editor
                if (m_bIsEdit && m_listXmlParam.get(s32Position)
                        .getType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getXmlOptionName());
                    intent.putExtra("PARA", m_listXmlParam.get(s32Position).getXmlVal());
                    intent.setClass(SettingCenterNetActivity.this, SettingEditParaActivity.class);
                    // The row position is the request code, which onActivityResult uses to find
                    // the row to update.
                    startActivityForResult(intent, s32Position);
                }
            }
        });
        m_adapterSetting.setCallBackListener(new CallBackListener() {

            @Override
            public void onVideoCallBack(int s32What, int s32Position, String strEnable) {
                switch (s32What) {
                    case 0:
                        // The new value goes into both the map that Save sends and the row the
                        // adapter draws; every callback refreshes the list, whatever s32What is.
                        m_mapLabel.put(m_listXmlParam.get(s32Position).getXmlLabel(), strEnable);
                        m_listXmlParam.get(s32Position).setXmlVal(strEnable);
                        break;
                }
                m_adapterSetting.notifyDataSetChanged();
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing until a good GetServ reply has been parsed. The whole map is
                // sent, not only the changed labels.
                if (m_mapLabel != null) {
                    CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "SetServ", m_mapLabel, m_arrayLabel);
                    changeState(1);
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // The label array decides which fields GetServ asks for and so which rows can appear.
        CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetServ", R.array.GetCenterNetLabel);
        changeState(1);
        // Cleared so that the first good GetServ reply builds the rows.
        m_bIsRecvFinshed = false;
    }


    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        LogUtil.d("onActivityResult = " + nRequestCode);
        // Only RESULT_OK changes anything; cancelling the editor keeps the old value.
        if (nResultCode == RESULT_OK) {
            // The editor returns the new text under the same PARA key it was given.
            String strPara = intent.getExtras().getString("PARA");
            LogUtil.d("strPara = " + strPara);
            // nRequestCode is the row position set in onItemClick.
            m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listXmlParam.get(nRequestCode).getXmlLabel(), strPara);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            // Back sets m_bIsActivityFinished, so replies that arrive after leaving change
            // nothing.
            if (m_bIsActivityFinished) {
                return false;
            }
            switch (msg.what) {
                case 12287: // network timeout
                    // On timeout the spinner is hidden, which also shows Save; Save still does
                    // nothing while m_mapLabel is null.
                    changeState(0);
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    break;
                case 41222: // response received
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument == null || stDocument.getLabel() == null) {
                        break;
                    }
                    if (stDocument.getLabel().equals("GetServ")) {
                        // Only the first successful GetServ reply becomes the map that Save sends,
                        // so an error reply or a later one does not replace the user's edits.
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());

                        if (null != XmlDevice.getLabelResult(mapLabel.get("Err"))
                                && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
                            if (m_bIsRecvFinshed) {
                                // Returning here skips the rebuild; the return value is the same
                                // false as at the end of the method.
                                return false;
                            }
                            m_mapLabel = mapLabel;
                            m_listXmlParam.clear();
                            // Rows are built in m_arrayLabel order, only for labels present with a
                            // non-null value. Example: with labels A, B and C, and B missing, the
                            // rows are A then C at positions 0 and 1.
                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
                                    StructXmlParam structEditItem = new StructXmlParam();
                                    structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                    structEditItem.setXmlOptionName(m_arrayOption[i]);
                                    structEditItem.setXmlLabel(m_arrayLabel[i]);
                                    m_listXmlParam.add(structEditItem);
                                }
                            }
                            m_adapterSetting.notifyDataSetChanged();
                            m_bIsEdit = true;
                            m_bIsRecvFinshed = true;
                        }

                    } else if (stDocument.getLabel().equals("SetServ")) {
                        // The SetServ reply only produces a toast; the rows and the map keep the
                        // edited values either way.
                        boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host", "SetServ");
                        if (bIsSuccess) {
                            ToastUtil.showToastTips(R.string.all_ctrl_success);
                        } else {
                            ToastUtil.showToastTips(R.string.all_ctrl_fail);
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

    /**
     * State 0 ends a request and shows Save; state 1 starts one and hides Save, so Save cannot be
     * pressed while a request is pending.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 0://隐藏
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1://显示
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
        }
    }
}
