/*
 * Shows devices found by a network search so the user can pick one for the add screen. onCreate
 * builds the list and adapter, creates a multicast lock, starts a search through NetManageAll with
 * m_handler and shows a wait dialog. The lock is held from onResume to onStop. A reply labeled
 * SdOnlineDev clears the wait and refresh state, and processGetDev fills the visible list. Tapping
 * a row returns its Did as DID_XMLVAL with RESULT_OK; the info callback opens a dialog of the
 * row's labeled fields.
 */
package com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.valrator.hdprocloud.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullToRefreshLayout;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 搜索设备界面
 *
 */
public class MaSearchDeviceActivity extends MaBaseActivity
{
    private Context m_context;
    private ListView m_lvList;
    /**
     * Copy of the last parsed reply's rows, total and offset.
     */
    private StructMuxList m_stMuxList;
    /**
     * Filtered rows backing the list view; positions from the adapter callback and from item
     * clicks index into this list.
     */
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSetting;
    private PullToRefreshLayout m_pullLayout;
    /**
     * True while a search is running; pull-to-refresh starts no new search while it is set.
     */
    private boolean m_bIsRefreshing = false;
    private LoadingDialog m_dialogWait = null;
    /**
     * m_arrayLabel and m_arrayOption are read in parallel: the label at index i is shown with the
     * option name at the same index, so m_arrayOption must be at least as long.
     */
    private String[] m_arrayLabel;
    private String[] m_arrayOption;
    private Dialog m_winDialog;
    private WifiManager.MulticastLock m_lock;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate");
        m_stMuxList = new StructMuxList();
        m_context = this;
        setContentView(R.layout.activity_ma_search_ipc);
        m_lvList = (ListView) findViewById(R.id.lv_list);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterSetting.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int s32What, int s32Position, String strEnable)
            {
                switch(s32What)
                {
                    case AdapterXmlParam.CMD_CLICK_INFO:
                        // Positions beyond the filtered list are ignored.
                        if(s32Position < m_listXmlParam.size())
                        {
                            HashMap<String, String> mapLabel = m_listXmlParam.get(s32Position).getMapLabel();
                            showInfoDialog(mapLabel);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        m_lvList.setAdapter(m_adapterSetting);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                // 把数据返回到添加页面
                if(s32Position < m_listXmlParam.size())
                {
                    Intent intent = new Intent();
                    
                    HashMap<String, String> mapLabel = m_listXmlParam.get(s32Position).getMapLabel();
                    // A row without a usable Did returns a fixed-format placeholder built around
                    // the P2P code head instead.
                    if((mapLabel != null) && mapLabel.containsKey("Did") && (mapLabel.get("Did") != null)
                            && (!mapLabel.get("Did").equals("")))
                    {
                        String strDidXml = mapLabel.get("Did");
                        intent.putExtra("DID_XMLVAL", strDidXml);
                    }
                    else
                    {
                        intent.putExtra("DID_XMLVAL", "STR,31|" + CtrlManage.getSingleton().getP2pCodeHead() + "-000000-00000");
                    }
                    
                    intent.putExtra("FROM_ACTIVITY", "ADD");
                    // The result is set before finish so the calling activity receives the Did.
                    setResult(RESULT_OK, intent);
                    finish();      
                }
            }
        });
        m_pullLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
        m_pullLayout.setOnRefreshListener(m_onRefreshListerner);
        
        ButtonUtil.setButtonListener(this, R.id.btn_back, listener);
        m_arrayLabel = this.getResources().getStringArray(R.array.SearchIpcInfoLabel);
        m_arrayOption = this.getResources().getStringArray(R.array.SearchIpcInfoLabelOption);
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
        WifiManager wifi =(WifiManager)getSystemService(Context.WIFI_SERVICE);
        m_lock = wifi.createMulticastLock("SmartHomeLock");
        // The search starts here with the flag already set, so a pull before the first reply
        // starts nothing new.
        NetManageAll.getSingleton().startSearchInfo(m_handler);
        m_bIsRefreshing = true;
        m_dialogWait.show();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // The isHeld checks keep release and acquire paired across repeated stop and resume
        // cycles.
        if ((m_lock != null) && (m_lock.isHeld()))
        {
            m_lock.release();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtil.d("onResume()");

        if ((m_lock != null) && (!m_lock.isHeld()))
        {
            m_lock.acquire();
        }
    }
    
    View.OnClickListener listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int id = v.getId();
            switch(id)
            {
                case R.id.btn_back:
                    finish();
                    // Called after finish so the closing uses these slide animations.
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
            }
        }
    };
    
    PullToRefreshLayout.OnRefreshListener m_onRefreshListerner = new PullToRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {
            if(!m_bIsRefreshing)
            {
                NetManageAll.getSingleton().startSearchInfo(m_handler);
                m_bIsRefreshing = true;
            }
        }
    };
    
    Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                // Only code 4660 with label SdOnlineDev ends a search; replies with other labels
                // leave m_bIsRefreshing set, which keeps blocking refresh.
                case 4660:
                {
                     StructDocument stDocument = (StructDocument)msg.obj;
                     if((stDocument.getLabel() != null) && (stDocument != null) && (stDocument.getLabel().equals("SdOnlineDev")))
                     {
                         if((m_dialogWait != null) && (m_dialogWait.isShowing()))
                         {
                             m_dialogWait.dismiss();
                         }
                         m_bIsRefreshing = false;
                         m_pullLayout.refreshFinish(0); 
                         processGetDev(stDocument);
                     }
                }
                break;
            }
        }
    };
    
    /**
     * Rebuilds m_listXmlParam from scratch on each reply. A row is listed only when it has a Did,
     * its DevType parses to 1, and the Did's string value starts with the P2P code head. Example:
     * with head ABC, a row with DevType 1 and a Did value starting with ABC is listed, while
     * DevType 0 or a null head drops it.
     */
    private void processGetDev(StructDocument stDocument)
    {
        LogUtil.d("processGetDev()");

        StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(
                stDocument.getDocument(), "Ndk", "SdOnlineDev");
        if(stMutilList != null)
        {
            m_listXmlParam.clear();
            for(int i=0; i<stMutilList.getmListMapLabelData().size(); i++)
            {
                HashMap<String, String> mapLabel = stMutilList.getmListMapLabelData().get(i);
                StructXmlParam stEditItem = new StructXmlParam();
                if(mapLabel.containsKey("Did") && (mapLabel.get("Did") != null)
                        && (mapLabel.containsKey("DevType"))
                        && (XmlDevice.getS32Value(mapLabel.get("DevType"))) == 1)
                {
                    // The type is set before the head check, on an item that is discarded when
                    // that check fails.
                    stEditItem.setType(26);
                    String strDidXml = mapLabel.get("Did");
                    String strP2pCodeHead = CtrlManage.getSingleton().getP2pCodeHead();
                    if((strP2pCodeHead != null) && (XmlDevice.getStrResult(strDidXml) != null) 
                            && XmlDevice.getStrResult(strDidXml).startsWith(strP2pCodeHead))
                    {
                        mapLabel.put("Did", strDidXml);
                        stEditItem.setMapLabel(mapLabel);
                        m_listXmlParam.add(stEditItem);
                    }
                }
            }
   
            // The unfiltered rows are kept as well; the details dialog reads the listed row's own
            // map.
            m_stMuxList.getmListMapLabelData().clear();
            m_stMuxList.getmListMapLabelData().addAll(stMutilList.getmListMapLabelData());
            m_stMuxList.setTotal(stMutilList.getTotal());
            m_stMuxList.setOffset(stMutilList.getOffset());
            // The adapter is refreshed only after both lists are updated; a reply that does not
            // parse leaves the shown list unchanged.
            m_adapterSetting.updateData(m_listXmlParam);
        }
    }
    
    /**
     * Builds a dialog listing each configured label that has a non-null value in mapLabel, with
     * its display name; absent labels are skipped. m_winDialog is replaced on each call, and the
     * close button dismisses the current one.
     */
    private void showInfoDialog(HashMap<String, String> mapLabel)
    {
        View dialogView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_listview_bg_grey, null);
        TextView tvTips = (TextView)dialogView.findViewById(R.id.tv_title);
        ListView lvContent = (ListView)dialogView.findViewById(R.id.listview);
        Button btnClose = (Button)dialogView.findViewById(R.id.btn_cancel);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_winDialog.dismiss();
            }
        });
        // 详情使用单独的列表，不影响搜索结果列表
        List<StructXmlParam> listInfo = new ArrayList<StructXmlParam>();
        for(int i=0; i<m_arrayLabel.length; i++)
        {
            if(mapLabel.containsKey(m_arrayLabel[i]) && (mapLabel.get(m_arrayLabel[i]) != null))
            {
                StructXmlParam stEditItem = new StructXmlParam();
                stEditItem.setXmlVal(mapLabel.get(m_arrayLabel[i]));
                stEditItem.setXmlOptionName(m_arrayOption[i]);
                stEditItem.setXmlLabel(m_arrayLabel[i]);
                stEditItem.setDisplayType(101);
                listInfo.add(stEditItem);
            }
        }
        AdapterXmlParam adapterSetting = new AdapterXmlParam(this, listInfo);
        lvContent.setAdapter(adapterSetting);
        m_winDialog = new Dialog(m_context, R.style.DialogBase);
        m_winDialog.setContentView(dialogView);
        // Touches outside do not close the dialog, so it closes through its close button.
        m_winDialog.setCanceledOnTouchOutside(false);
        m_winDialog.show();
    }
}
