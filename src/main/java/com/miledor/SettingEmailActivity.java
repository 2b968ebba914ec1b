/*
 * Shows the host's email settings as a list and writes changes back. onCreate asks CtrlManage for
 * "GetEmail"; the reply reaches m_handler, is parsed into m_mapLabel, and rows are built from the
 * R.array.GetEmailLabel labels paired with display names. Type-1 rows open SettingEditParaActivity
 * with the row index as request code. onActivityResult and the adapter callback update both the
 * row and m_mapLabel, which the save button sends back as "SetEmail". changeState switches between
 * the loading animation and the save button.
 */
package com.miledor;

import android.app.Activity;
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
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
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

public class SettingEmailActivity extends MaBaseActivity
{

    private ListView m_lvSettingEmail;
    private MaSimpleEditAdapter m_simpleTextAdapter;
    /**
     * Stays false until the first successful "GetEmail" reply fills the list. Row clicks are
     * ignored before then, and later replies do not rebuild the list, so local edits are not
     * overwritten.
     */
    private boolean m_bIsEdit = false;

    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSetting;

    /**
     * Label-to-value map from the reply, also used as the "SetEmail" payload; it is null until a
     * reply is parsed, so save does nothing before that.
     */
    private HashMap<String, String> m_mapLabel;
    /**
     * m_arrayLabel and m_arrayOption are parallel arrays: the same index gives an XML label and
     * its display name.
     */
    private String[] m_arrayLabel;
    private String[] m_arrayOption;

    private Button m_btnSave;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    
    private Handler m_handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            // Once the back button sets m_bIsActivityFinished, late replies are ignored instead of
            // touching finished views.
            if (!m_bIsActivityFinished) {
                switch (msg.what) {
                    // Message code 12287 stops the loading state and shows the network-timeout
                    // toast.
                    case 12287:
                        changeState(0);
                        ToastUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    // Message code 41222 carries a StructDocument in obj, and its label tells
                    // which request the reply answers.
                    case 41222:
                        changeState(0);
                        StructDocument stDocument = (StructDocument) msg.obj;
                        if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetEmail")) {
                            m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                            if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice
                                    .getLabelResult(m_mapLabel.get("Err")).equals("00")) {
                                if (!m_bIsEdit) {
                                    m_listXmlParam.clear();
                                    // Only labels present with a non-null value get a row, so row
                                    // positions can differ from array indexes; each row keeps its
                                    // own label for writing back.
                                    for (int i = 0; i < m_arrayLabel.length; i++) {
                                        if (m_mapLabel.containsKey(m_arrayLabel[i])
                                                && m_mapLabel.get(m_arrayLabel[i]) != null) {
                                            StructXmlParam structEditItem = new StructXmlParam();
                                            structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                            structEditItem.setXmlOptionName(m_arrayOption[i]);
                                            structEditItem.setXmlLabel(m_arrayLabel[i]); // 存储XML标签
                                            m_listXmlParam.add(structEditItem);
                                        }
                                    }

                                    m_adapterSetting.notifyDataSetChanged();
                                    m_bIsEdit = true;
                                }
                            }
                            // Save is shown for any "GetEmail" reply, even when Err is not "00".
                            m_btnSave.setVisibility(View.VISIBLE);
                        } else if (stDocument.getLabel() != null && stDocument.getLabel().equals("SetEmail")) {
                            boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host",
                                    "SetEmail");
                            if (bIsSuccess) {
                                ToastUtil.showToastTips(R.string.all_ctrl_success);
                            } else {
                                ToastUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        tvHeadTitle.setText(getString(R.string.setting_email));
        m_lvSettingEmail = (ListView) findViewById(R.id.lv_setting_system);
        m_loadingView = (ImageView) findViewById(R.id.loading_icon);
        m_loadingView.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetEmailOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetEmailLabel);
        m_listXmlParam = new ArrayList<>();

        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_lvSettingEmail.setAdapter(m_adapterSetting);
        m_lvSettingEmail.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (!m_bIsEdit) {
                    return;
                }

                // Only type-1 rows open the editor; other row types report changes through the
                // adapter callback.
                switch (m_listXmlParam.get(position).getType()) {
                    case 1:
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        intent.setClass(SettingEmailActivity.this, SettingEditParaActivity.class);
                        // The row position is used as the request code so onActivityResult can
                        // find the row to update.
                        startActivityForResult(intent, position);
                        break;

                    default:
                        break;
                }
            }
        });

        m_adapterSetting.setCallBackListener(new CallBackListener()
        {

            @Override
            public void onVideoCallBack(int nWhat, int position, String strEnable)
            {
                switch (nWhat) {
                    case 0:
                        // For nWhat 0, strEnable is the new value, written to both the payload map
                        // and the row.
                        m_mapLabel.put(m_listXmlParam.get(position).getXmlLabel(), strEnable);
                        m_listXmlParam.get(position).setXmlVal(strEnable);
                        break;
                    default:
                        break;
                }
                m_adapterSetting.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                m_bIsActivityFinished = true;
                SettingEmailActivity.this.finish();
                SettingEmailActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.INVISIBLE);
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (m_mapLabel != null) {
                    // Sends the whole map, with the label array passed alongside it; the reply
                    // comes back on m_handler as a "SetEmail" document.
                    CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "SetEmail", m_mapLabel, m_arrayLabel);
                    changeState(1);
                    MaApplication.setIsSetPara(true);
                }
            }
        });

        // The initial fetch; m_handler receives the reply or the timeout.
        CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetEmail", R.array.GetEmailLabel);
        changeState(1);
        m_bIsEdit = false;
    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
    {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        LogUtil.d("onActivityResult = " + nRequestCode);

        if (nResultCode == Activity.RESULT_OK) {
            // The editor returns the full "descriptor|value" string. A row holding "STR,32|old"
            // comes back as "STR,32|new", so the row and the map keep the same format.
            String strPara = intent.getExtras().getString("PARA");
            LogUtil.d("strPara received");
            m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listXmlParam.get(nRequestCode).getXmlLabel(), strPara);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * State 0 ends loading and shows save; state 1 hides save and runs the loading animation while
     * a request is pending.
     */
    private void changeState(int s32State)
    {
        switch (s32State) {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            default:
                break;
        }
    }

}
