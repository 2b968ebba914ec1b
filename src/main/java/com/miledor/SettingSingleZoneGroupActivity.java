/*
 * Shows the group settings of one zone as a list of numeric values and saves them to the host as
 * one SetOverlapZone request. onCreate builds a row from the HM_DATA map for each label in
 * RelatedZoneGroupLabel that has a non-null value. Tapping a type 1 row opens
 * SettingEditParaActivity, and onActivityResult writes the returned value into both the row and
 * the map. The save button sends that map through CtrlManage under the Host and SetOverlapZone
 * labels, and m_handler handles the reply, returning the map and the position to the caller on
 * success. m_bIsSaving blocks a second save until a timeout or a matching reply arrives.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSingleZoneGroupActivity extends MaBaseActivity
{
    /**
     * Log tag built from the runtime class name and used by every Log call in this class.
     */
    private final String TAG = "SmartPanel_" + getClass().getSimpleName();
    
    private String m_strTitle;
    
    private ListView m_lvSetSingleZoneGroup;
    
    /**
     * Shared by the rows, onActivityResult and the save request; if the extra is missing, onCreate
     * finishes at once.
     */
    private HashMap<String, String> m_mapLabel;
    
    private String[] m_arrayLabel;
    
    private String[] m_arrayOption;
    
    private String[] m_arraySendLabel;
    
    private List<StructXmlParam> m_list;
    
    private ImageView m_loadingView;
    
    private AnimationDrawable m_loadAnim;
    
    /**位置*/
    private int m_position;
    
    private AdapterXmlParam m_adapterSetting;
    
    /**
     * True from sending a save until the timeout code or a SetOverlapZone reply arrives; while it
     * is true the save button does nothing.
     */
    private boolean m_bIsSaving;
    
    private Button m_btnSave;
    
    /**二级命令标识*/
    private static String secondLabel = "Host";
    
    /**
     * Third-level label of the save request; a reply counts as this screen's result only when its
     * label equals this value.
     */
    private static String thirdLabelSet = "SetOverlapZone";
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        m_strTitle = intent.getStringExtra("TITLE");
        m_position = intent.getIntExtra("POSITION", 0);
        m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
        if(null != m_mapLabel)
        {
            setContentView(R.layout.activity_setting_system);
            TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
            tvHeadTitle.setText(m_strTitle);
                
            m_loadingView = (ImageView)findViewById(R.id.loading_icon);
            m_loadingView.setBackgroundResource(R.anim.loading_anim);
            m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();
            
            m_arrayLabel = getResources().getStringArray(R.array.RelatedZoneGroupLabel);
            m_arrayOption = getResources().getStringArray(R.array.RelatedGroupOption);
            m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneGroupSendLabel);
            m_lvSetSingleZoneGroup = (ListView)findViewById(R.id.lv_setting_system);
                        
            m_list = new ArrayList<StructXmlParam>();
            
            // m_arrayOption needs at least as many entries as m_arrayLabel, since the same index
            // picks each row's option name. Absent or null values skip a label, so row numbers can
            // run behind label indexes.
            for(int i = 0; i < m_arrayLabel.length; i++)
            {
                if(m_mapLabel.containsKey(m_arrayLabel[i]) && null != m_mapLabel.get(m_arrayLabel[i]))
                {
                    StructXmlParam structEditItem = new StructXmlParam();
                    structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                    structEditItem.setXmlOptionName(m_arrayOption[i]);
                    structEditItem.setXmlLabel(m_arrayLabel[i]);
                    m_list.add(structEditItem);
                }
            }
            
            m_adapterSetting = new AdapterXmlParam(this, m_list);
            // Marks the adapter's page as a number page before the adapter is attached to the
            // list.
            m_adapterSetting.setIsNumberPage(true);
            
            m_lvSetSingleZoneGroup.setAdapter(m_adapterSetting);
            
            m_lvSetSingleZoneGroup.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Only type 1 rows open an editor; the row position is the request code that
                    // onActivityResult uses to find the row.
                    if(m_list.get(position).getType() == 1)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
                        intent.putExtra("PARA", m_list.get(position).getXmlVal());
                        intent.setClass(SettingSingleZoneGroupActivity.this, SettingEditParaActivity.class);
                        startActivityForResult(intent, position);
                    }
                }
            });
            m_adapterSetting.notifyDataSetChanged();
    
            m_btnSave = (Button)findViewById(R.id.btn_save);
            m_btnSave.setVisibility(View.VISIBLE);
            m_btnSave.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(!m_bIsSaving && null != m_mapLabel)
                    { 
                        // Pos is set to the zone position with an S32,0,255 prefix just for this
                        // request; e.g. position 12 gives "S32,0,255|12". It is removed after the
                        // call so the map handed back as HM_DATA holds only the row values.
                        m_mapLabel.put("Pos", "S32,0,255|" + m_position);
                        CtrlManage.getSingleton().ReqSimpleSet(m_handler, secondLabel, thirdLabelSet, m_mapLabel, m_arraySendLabel);
                        m_mapLabel.remove("Pos");
                        m_bIsSaving = true;
                        changeState(1);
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
                    // Marking the activity finished makes m_handler ignore replies that come after
                    // the user leaves.
                    m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            });
            m_bIsSaving = false;
        }
        else
        {
            finish();
        }
    }
    
    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
    {
        super.onActivityResult(nRequestCode, nResultCode, intent);
        // Only RESULT_OK changes anything: the PARA value replaces both the row value and the map
        // entry under the row's label, so the next save sends it.
        if(nResultCode == RESULT_OK)
        {            
            String strPara = intent.getExtras().getString("PARA");
            Log.d(TAG, "strPara = " + strPara);
            m_list.get(nRequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
            m_adapterSetting.notifyDataSetChanged();
        }
    }
            
    /**Handler*/
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            if(!m_bIsActivityFinished)
            {
                switch(msg.what)
                {
                    // This code ends the pending save and shows the network-timeout text, making
                    // save available again.
                    case 12287:
                        changeState(0);
                        m_bIsSaving = false;
                        ToastUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    case 41222:
                    {
                        // The loading state ends for any reply with this code, but only a reply
                        // labelled SetOverlapZone clears m_bIsSaving and is checked for success.
                        changeState(0);
                        StructDocument stDocument = (StructDocument)msg.obj;
                        Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                        if(null != stDocument.getLabel() && stDocument.getLabel().equals(thirdLabelSet))
                        {
                            m_bIsSaving = false;
                            boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, thirdLabelSet);
                            // Success sends RESULT_OK with the position and the edited map, then
                            // closes the screen; failure keeps it open for another try.
                            if(bIsSuccess)
                            {
                                ToastUtil.showToastTips(R.string.all_ctrl_success);
                                Intent intent = new Intent();
                                intent.putExtra("POSITION", m_position);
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
                    }
                        break;
                    default:
                        Log.e(TAG, "CMD = " + msg.what);
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }

    });
    /**
     * 切换保存状态：0 保存结束，1 开始保存
     * @param nState
     */
    private void changeState(int nState)
    {
        // 0 stops the animation and shows save again, 1 hides save and starts the animation, and
        // other values do nothing.
        switch(nState)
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
