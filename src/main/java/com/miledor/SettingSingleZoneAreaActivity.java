/*
 * Shows one zone's settings as an editable list and sends the edited values back to the host as a
 * single save request. onCreate reads the zone's values from the HM_DATA map in the launching
 * Intent and builds one StructXmlParam row for each display label that has a non-null value.
 * Tapping a row opens an edit screen or a choice screen, and onActivityResult writes the returned
 * value into both the row and the shared map. The save button passes that map to CtrlManage, and
 * m_handler receives the reply, returning the updated map and the position to the caller on
 * success.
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
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSingleZoneAreaActivity extends MaBaseActivity
{
    /**标题*/
    private String m_strTitle;
    
    /**ListView*/
    private ListView m_lvSetSingleZoneArea;
    
    /**加载动画*/
    private ImageView m_loadingView;
    
    /**加载动画*/
    private AnimationDrawable m_loadAnim;  
    
    /**参数list*/
    private List<StructXmlParam> m_listXmlParam;
    
    /**适配器*/
    private AdapterXmlParam m_simpleTextAdapter;
    
    /**HASHMAP*/
    private HashMap<String, String> m_mapLabel;
    
    /**要发送的参数名*/
    private String[] m_arraySendLabel;
    
    /**要显示的参数名*/
    private String[] m_arrayLabel;
    
    /**参数显示名*/
    private String[] m_arrayOption;
    
    /**位置*/
    private int m_s32Position = 0;
    
    /**防区类别选项*/
    private String[] m_arrayZoneTypeSelectors;
    
    /**警号类别选项*/
    private String[] m_arrayAlarmTypeSelectors;
    
    /**
     * Set when a save request is sent and cleared by the timeout code or by a reply labelled
     * SetZone; the save button does nothing while it is set.
     */
    private boolean m_bIsSaving;
    
    /**
     * Swapped with the loading animation by changeState, so it stays hidden while a save is
     * pending.
     */
    private Button m_btnSave;
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        m_strTitle = intent.getStringExtra("TITLE");
        m_s32Position = intent.getIntExtra("POSITION", 0);
        m_arrayZoneTypeSelectors = intent.getStringArrayExtra("ZONE_TYPES");
        m_arrayAlarmTypeSelectors = intent.getStringArrayExtra("ALARM_TYPES");
        // The map is edited in place by onActivityResult and sent whole on save; if the extra is
        // absent the activity finishes without building its layout.
        m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
        if(null != m_mapLabel)
        {
            setContentView(R.layout.activity_setting_system);
            m_lvSetSingleZoneArea = (ListView)findViewById(R.id.lv_setting_system);
        
            TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
            tvHeadTitle.setText(m_strTitle);
            
            m_loadingView = (ImageView)findViewById(R.id.loading_icon);
            m_loadingView.setBackgroundResource(R.anim.loading_anim);
            m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();
            
            /**key数组*/
            m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneAreaLabel);
            
            /*name数组*/
            m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleZoneAreaLabel);
            
            /*选项数组*/
            m_arrayOption = getResources().getStringArray(R.array.SingleZoneAreaOption);
            
            m_listXmlParam = new ArrayList<StructXmlParam>();
            // m_arrayOption must hold at least as many entries as m_arrayLabel, since the same
            // index i picks the option name for label i. Labels with no value in the map are
            // skipped, so a row's list position can differ from its label index; e.g. if the
            // second of three labels is missing, the third label becomes row 1.
            for(int i = 0; i < m_arrayLabel.length; i++)
            {
                if(m_mapLabel.containsKey(m_arrayLabel[i]) && null != m_mapLabel.get(m_arrayLabel[i]))
                {
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                    structEditItem.setXmlOptionName(m_arrayOption[i]);
                    structEditItem.setXmlLabel(m_arrayLabel[i]);
                    // Only the Type and Voice rows get choice names, taken from the ZONE_TYPES and
                    // ALARM_TYPES extras; no selector names are set here for other rows.
                    if(m_arrayLabel[i].equals("Type"))
                    {
                        structEditItem.setSelectorNames(m_arrayZoneTypeSelectors);
                    }
                    else if(m_arrayLabel[i].equals("Voice"))
                    {
                        structEditItem.setSelectorNames(m_arrayAlarmTypeSelectors);
                    }
                    m_listXmlParam.add(structEditItem);
                }
            }
            
            /**设置适配器*/
            m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
            m_lvSetSingleZoneArea.setAdapter(m_simpleTextAdapter);
            
            m_lvSetSingleZoneArea.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The row position is used as the request code so onActivityResult can find
                    // the row to update; tapping a row of any type other than 1 or 3 does nothing.
                    if(m_listXmlParam.get(position).getType() == 1)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        intent.setClass(SettingSingleZoneAreaActivity.this, SettingEditParaActivity.class);
                        startActivityForResult(intent, position);
                    }
                    else if(m_listXmlParam.get(position).getType() == 3)
                    {
                        Intent intent = new Intent();
                        // The choice screen gets the current selection position along with the
                        // choice names, so it can mark the current choice.
                        intent.putExtra("SEL_ITEM_POS", m_listXmlParam.get(position).getSelPosition());
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
                        intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        intent.setClass(SettingSingleZoneAreaActivity.this, SettingSimpleListActivity.class);
                        startActivityForResult(intent, position);
                    }
                }

            });
            
            m_btnSave = (Button)findViewById(R.id.btn_save);
            m_btnSave.setVisibility(View.VISIBLE);
            m_btnSave.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Save sends the whole map, not just the changed rows, together with
                    // m_arraySendLabel.
                    if(!m_bIsSaving && null != m_mapLabel)
                    {                      
                        // The position is added with an S32,0,255 prefix only around the request;
                        // e.g. position 5 gives "S32,0,255|5". Removing it afterwards keeps Pos
                        // out of the map returned as HM_DATA and out of the next save.
                        m_mapLabel.put("Pos", "S32,0,255|" + m_s32Position);
                        CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "SetZone", m_mapLabel, m_arraySendLabel);
                        m_mapLabel.remove("Pos");
                        changeState(1);
                        m_bIsSaving = true;
                        MaApplication.setIsSetPara(true);
                    }
                }
            });
            
            /**绑定返回事件*/
            findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Setting the base-class flag makes m_handler drop any reply that arrives
                    // after the user leaves.
                    m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            });
            // The saving flag starts cleared so the first tap on save is accepted.
            m_bIsSaving = false;
        }
        else
        {
            finish();
        }
    }
    
    /**Handler*/
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            if(!m_bIsActivityFinished)
            {
                switch(msg.what)
                {
                    // This code ends the pending save without a result and shows the
                    // network-timeout text, so the user can tap save again.
                    case 12287:
                        changeState(0);
                        m_bIsSaving = false;
                        Toast.makeText(SettingSingleZoneAreaActivity.this,
                            getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 41222:
                        // The loading state ends before the label is checked; only a reply
                        // labelled SetZone clears m_bIsSaving and is parsed for success.
                        changeState(0);
                        StructDocument stDocument = (StructDocument)msg.obj;
                        LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
                        if(null != stDocument.getLabel() && stDocument.getLabel().equals("SetZone"))
                        {
                            m_bIsSaving = false;
                            boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(),
                                "SetZone");
                            // On success the edited map and the zone position go back to the
                            // caller with RESULT_OK; on failure the screen stays open so the user
                            // can retry.
                            if(bIsSuccess)
                            {
                                ToastUtil.showToastTips(R.string.all_ctrl_success);
                                Intent intent = new Intent();
                                intent.putExtra("POSITION", m_s32Position);
                                intent.putExtra("HM_DATA", m_mapLabel);
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            }
                            else
                            {
                                ToastUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }
                        break;
                    default:
                        LogUtil.e("CMD = " + msg.what);
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }

    });
    
    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
    {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        // The request code is the row position passed to startActivityForResult, so it indexes
        // m_listXmlParam directly. The returned PARA value replaces both the row value and the map
        // entry under the row's label, which the next save sends. Other result codes leave both
        // unchanged.
        if(nResultCode == RESULT_OK)
        {            
            String strPara = intent.getExtras().getString("PARA");
            m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listXmlParam.get(nRequestCode).getXmlLabel(), strPara);
            m_simpleTextAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 切换保存状态：0 保存结束，1 开始保存
     * @param s32State
     */
    private void changeState(int s32State)
    {
        // State 0 ends saving by stopping the animation and showing the save button, state 1 does
        // the reverse, and any other value changes nothing.
        switch(s32State)
        {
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
