/*
 * Lists the wireless switches the host reports, one numbered row per switch showing its MAC
 * address, and lets the user ask the host to scan for more. onCreate requests the list from offset
 * 0 behind a spinner. The handler appends each page's switches to m_stSwitch and a row to
 * m_listStructEditItem, and asks for the next page while the reply says to continue. Once the last
 * page arrives it fills in the MAC addresses. The add button sends a scan request behind a wait
 * dialog; a successful scan reply clears both lists and restarts the listing. m_bIsAdd gates the
 * add button until a listing ends, and m_bIsRecvFinished makes the next listing clear the previous
 * result first.
 */
package com.miledor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.android.LoadingDialog;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingWireless;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

/** 
 * Activity that scans for and lists wireless switches
 * 
 */
public class SettingWirelessSwitchScanActivity extends MaBaseActivity
{
	private final String TAG = "SmartPanel_" + this.getClass().getSimpleName();
	private static final String SCAN_NAME = "SwScan";
	/**
	 * Labels of the scan reply and the list reply; incoming documents are routed by comparing
	 * against them.
	 */
	private static final String GET_NAME = "SwList";
	private static String secondLabel = "Host";

	private ListView m_lvList;
	private List<StructEditItem> m_listStructEditItem;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * False until a listing ends, fails or times out; clicks on the add button are ignored until
	 * then.
	 */
	private boolean m_bIsAdd = false;
	/**
	 * Accumulates switches across pages, along with the last page's continue flag, offset and
	 * total.
	 */
	private StructSettingWireless m_stSwitch;
	private LoadingDialog m_dialogWait = null;
	/**
	 * True after a listing completes, so the first accepted page of the next listing wipes the old
	 * rows.
	 */
	private boolean m_bIsRecvFinished = false;

    private Button m_btnAdd;

    private Handler m_handler = new Handler(new Handler.Callback() 
    {
        @Override
        public boolean handleMessage(Message msg) 
        {
        	Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            if (false == m_bIsActivityFinished) 
            {
            	switch (msg.what) 
            	{
	            	// Timeout of a list or scan request.
	            	case 12287:
	            		ToastUtil.showToastTips(R.string.all_network_timeout);
	            		// A lost list or scan reply ends the wait as a failed listing does, so the
	            		// user can scan again.
	            		m_bIsAdd =true;
	            		changeState(0);
	            		if(m_dialogWait !=  null && m_dialogWait.isShowing())
	            		{
	            			m_dialogWait.dismiss();
	            		}
	            		break;
	                case 41222:
	                    StructDocument stDocument = (StructDocument) msg.obj;
	                    Log.d(TAG,"stDocument.getLabel() = " + stDocument.getLabel());
	                    
	                    if(stDocument.getLabel() != null && stDocument.getLabel().equals(GET_NAME))
	                	{
	                    	StructSettingWireless stSettingWireless = XmlDevice.parseWireless(stDocument.getDocument(), GET_NAME, true);
	                    	// A page is accepted if it has no error and is either the last page or
	                    	// has an offset not behind the rows held. With 8 rows, a continuing
	                    	// page at offset 8 is accepted, but one at offset 4 ends the listing.
	                    	if(stSettingWireless != null && stSettingWireless.getErrNo() == 0 
	                    			&& (!stSettingWireless.isReqContinue() || m_listStructEditItem.size() <= stSettingWireless.getOffset()))
	                    	{
	                    		if(m_bIsRecvFinished)
	                    		{
	                    			m_bIsRecvFinished = false;
	                    			m_listStructEditItem.clear();
	                        		m_stSwitch.getWifiSwitchList().clear();
	                        		m_simpleTextAdapter.notifyDataSetChanged();
	                    		}
	                    		
	                    		StructEditItem structEditItem;
	                    		for(int i=0; i < stSettingWireless.getWifiSwitchList().size(); i++)
	                    		{
	                    			// Titles are numbered from the switches already held, read
	                    			// before the addAll below: with 5 held and a page of 2, the
	                    			// rows become 6 and 7. Content stays empty until the last
	                    			// page.
	                    			structEditItem = new StructEditItem(getString(R.string.wireless_switch) + String.valueOf((m_stSwitch.getWifiSwitchList().size() + 1 + i)) + ":", "", 10);
	                    			m_listStructEditItem.add(structEditItem);
	                    		}
	                    		
	                    		m_stSwitch.getWifiSwitchList().addAll(stSettingWireless.getWifiSwitchList());
	                    		m_stSwitch.setIsReqContinue(stSettingWireless.isReqContinue());
	                    		m_stSwitch.setOffset(stSettingWireless.getOffset());
	                    		m_stSwitch.setTotal(stSettingWireless.getTotal());
	                    		if(stSettingWireless.isReqContinue())
	                    		{
	                    			// The next page is requested at the offset the host put in
	                    			// this reply.
	                    			CtrlManage.getSingleton().reqListbyName(m_handler, stSettingWireless.getOffset(), GET_NAME);
	                    		}
	                    		else
	                    		{
	                    		
		                    		// MACs are copied by index, relying on rows and switches
		                    		// having been appended one for one on each accepted page.
		                    		for(int j=0; j<m_listStructEditItem.size(); j++)
		                    		{
		                    			m_listStructEditItem.get(j).setM_content(m_stSwitch.getWifiSwitchList().get(j).getMac());
		                    		}
		                    		
		                    		m_simpleTextAdapter.updateData(m_listStructEditItem);
		                        	m_simpleTextAdapter.notifyDataSetChanged();
		                        	changeState(0);
		                        	m_bIsAdd =true;
		                        	// Marks the result complete so the next listing, for example
		                        	// after a scan, starts from empty rows.
		                        	m_bIsRecvFinished = true;
		                        	if(m_dialogWait !=  null && m_dialogWait.isShowing())
		                    		{
		                    			m_dialogWait.dismiss();
		                    		}
	                    		}
	                    	}
	                    	else
	                    	{
	                    		// A repeated page shows no message; it only re-enables adding, hides
	                    		// the spinner and closes the wait dialog of a scan.
	                    		if(stSettingWireless == null || stSettingWireless.getErrNo() != 0)
		                    	{
	                    			ToastUtil.showToastTips(R.string.wireless_not_found);
		                    	}
	                    		
	                    		m_bIsAdd =true;
	                    		changeState(0);
	                    		if(m_dialogWait !=  null && m_dialogWait.isShowing())
	                    		{
	                    			m_dialogWait.dismiss();
	                    		}
	                    	}
	                	}
	                    else if(stDocument.getLabel() != null && stDocument.getLabel().equals(SCAN_NAME))
	                	{
	                    	// A scan reply only says whether the scan succeeded; the switches
	                    	// themselves come from a fresh listing.
	                    	final boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, SCAN_NAME);
	                    	if(bIsSuccess)
	                        {
	                    		CtrlManage.getSingleton().reqListbyName(m_handler, 0, GET_NAME);
	                    		// Clearing right after sending is enough, because the list reply
	                    		// is handled by this same handler only after this call returns.
	                    		m_stSwitch.getWifiSwitchList().clear();
	                    		m_listStructEditItem.clear();
	                        }
	                    	else
	                        {
	                    		// A failed scan closes the wait dialog; m_bIsAdd is left true, so
	                    		// the user can scan again.
	                    		if(m_dialogWait !=  null && m_dialogWait.isShowing())
	                    		{
	                    			m_dialogWait.dismiss();
	                    		}
	                    		ToastUtil.showToastTips(R.string.wireless_not_found);
	                        }
	                	}
	                    break;
	                default:
	                    Log.e(TAG, "CMD = " + msg.what);
	                    break;
            	}
            }
            return false;
        }
    });
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.wireless_scan_switch));
        
        m_btnAdd = (Button) findViewById(R.id.btn_save);
        // The save button is reused as an icon-only add button, hidden until the first listing
        // ends.
        m_btnAdd.setText("");
        m_btnAdd.setBackgroundResource(R.drawable.all_add);
        m_btnAdd.setVisibility(View.INVISIBLE);
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_loadingView = (ImageView) findViewById(R.id.loading_icon);
        m_loadingView.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        
        m_listStructEditItem = new ArrayList<StructEditItem>();
        m_simpleTextAdapter = new MaSimpleEditAdapter(SettingWirelessSwitchScanActivity.this,
        		m_listStructEditItem);
        m_lvList.setAdapter(m_simpleTextAdapter);
        
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        
        m_btnAdd.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{

		        // A scan is sent only once a listing has ended, and the wait dialog then stays up
		        // until the scan or listing finishes.
		        if(m_bIsAdd)
		        {
		        	CtrlManage.getSingleton().reqScanWirelessSwitch(m_handler);
		            m_dialogWait.setText(getString(R.string.all_please_wait));
					m_dialogWait.show();
		        }
			}
        });
        
        m_stSwitch = new StructSettingWireless();
        // Created before any request goes out, since the timeout and reply paths check and dismiss
        // it.
        m_dialogWait = new LoadingDialog(this);
        CtrlManage.getSingleton().reqListbyName(m_handler, 0, GET_NAME);
        // Hides the add button and shows the spinner until the first listing ends.
        changeState(1);
        
        m_bIsAdd = false;
        m_bIsRecvFinished = false;
    }

    /**
     * State 0 stops the spinner and reveals the add button, and state 1 does the reverse; any
     * other value does nothing.
     */
    private void changeState(int s32State)
	{
		switch (s32State) 
        {
			case 0:
				m_loadAnim.stop();
				m_loadingView.setVisibility(View.INVISIBLE);
				m_btnAdd.setVisibility(View.VISIBLE);
				break;
			case 1:
				m_btnAdd.setVisibility(View.INVISIBLE);
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				break;

			default:
				break;
		}
        
	}
    
    @Override
	protected void onStop()
	{
		// Closes the wait dialog when the screen stops being visible, even if a scan is still
		// pending.
		if(m_dialogWait !=  null)
		{
			m_dialogWait.dismiss();
		}
		super.onStop();
	}
}
