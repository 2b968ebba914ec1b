/*
 * Shows the learned codes of one kind of wireless device, chosen by the "TYPE" intent extra, and
 * lets the user edit one code and send it to the host. onCreate picks the get and set labels and
 * the title, then asks for the list from offset 0. Replies reach m_handler, which appends each
 * page to m_list and to the running m_stMuxData, and chains further page requests. A pull on the
 * list calls onLoad, which resumes from the count already held. Tapping an editable row opens an
 * edit screen, and a valid result is stored in that row and sent as a set request. m_bIsLoading
 * and m_s32ReqCnt are shared by the handler and onLoad, so a pull does not start a second request
 * while a burst is still in flight.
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
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingWirelessDeviceActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener
{
	/**
	 * Second-level XML label, used both to parse list replies and to address set requests.
	 */
	private static String secondLabel = "Host";
	/**
	 * Read from the "TYPE" extra; a value other than 0, 1 or 2 keeps the remote labels below but
	 * sets no title and leaves the row prefix empty.
	 */
	private int m_s32DevType;
	private String m_thirdLabelSet = "SetRemote";
	/**
	 * Reply labels are compared against these two names to tell a list page from a set
	 * acknowledgement.
	 */
	private String m_strGetName = "GetRemote";
	
	private PullableLoadMoreListView m_lvSettingRemote;
	private AdapterXmlParam m_simpleTextAdapter;
	private List<StructXmlParam> m_list;
	/**
	 * Label list from resources, passed with every set request alongside the value map.
	 */
	private String m_arraySendLabel[];
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * Holds every code received so far plus the last total and offset; its list size is both the
	 * next pull offset and the base for row numbering.
	 */
	private StructMuxList m_stMuxData;
	
	/**
	 * True from sending a list request until the current burst ends with a last page, a capped
	 * page or a timeout.
	 */
	private boolean m_bIsLoading;
	private Button m_btnSave;
	/**
	 * Pages chained in the current burst; the first request resets it to 0, so a burst is at most
	 * seven pages: the first plus six chained.
	 */
	private int m_s32ReqCnt;
	/**
	 * Prefix of each row title, for example "<device name>3:".
	 */
	private String mPreTtitle = "";

    private Handler m_handler = new Handler(new Handler.Callback() 
    {
        @Override
        public boolean handleMessage(Message msg) 
        {
        	LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            if (false == m_bIsActivityFinished) 
            {
            	switch (msg.what) 
            	{
	            	case 12287:
	            		Toast.makeText(SettingWirelessDeviceActivity.this, getString(R.string.all_network_timeout),Toast.LENGTH_SHORT).show();
	            		// A lost page ends the burst as its last page would: the codes pulled so far
	            		// are shown and a pull can ask for the rest. A lost set reply hides the spinner.
	            		if(m_bIsLoading)
	            		{
	            			m_simpleTextAdapter.updateData(m_list);
	            			m_lvSettingRemote.finishLoading();
	            			m_bIsLoading = false;
	            		}
	            		changeState(0);
	            		break;
	                // Host reply carrying a parsed document; it is routed by its label.
	                case 41222:
	                    StructDocument stDocument = (StructDocument) msg.obj;
	                    if(stDocument != null && stDocument.getLabel() != null)
	                	{
	                    	if(stDocument.getLabel().equals(m_strGetName))
	                		{
	                    		StructMuxList muxData = XmlDevice.parseListDataThirdLabel(stDocument.getDocument(), secondLabel, m_strGetName);
	                    		if(null == muxData)
	                    		{
	                    			// An unparsable page marks the list as fully loaded, so later
	                    			// pulls show nothing more to fetch.
	                    			m_lvSettingRemote.finishAllLoading();
	                    			break;
	                    		}
	                    		
								StructXmlParam stXmlParam;
								
	                    		if(null != muxData.getmListStringData())
	                    		{

	                    			List<String> listCode = muxData.getmListStringData();
	                    			for(int i=0; i < listCode.size(); i++)
		                    		{
		                    			stXmlParam = new StructXmlParam();
		                    			stXmlParam.setXmlVal(listCode.get(i));
		                    			// Row numbers continue after the codes already held: with
		                    			// 10 held and a page of 3, the rows become 11, 12 and 13.
		                    			// The size is read before the addAll below, which is why
		                    			// that call comes after this loop.
		                    			stXmlParam.setXmlOptionName(mPreTtitle + (m_stMuxData.getmListStringData().size() + 1 + i) + ":");
		                    			stXmlParam.setXmlLabel("Code");
		                    			m_list.add(stXmlParam);
		                    		}
	                    		}
	                    		
	                    		m_stMuxData.getmListStringData().addAll(muxData.getmListStringData());
		                    	m_stMuxData.setTotal(muxData.getTotal());
		                    	m_stMuxData.setOffset(muxData.getOffset());
		                		
		                    	// The next offset is the page's offset plus its count: offset 20
		                    	// with 10 codes gives 30. That offset is requested while it is
		                    	// below the total and fewer than six pages have been chained.
		                    	int nextOffset = muxData.getmListStringData().size() + muxData.getOffset();
		                		if(m_s32ReqCnt < 6 && (nextOffset) < muxData.getTotal()) 
		                		{
			                		CtrlManage.getSingleton().reqListbyName(m_handler, nextOffset, m_strGetName);
			                		m_s32ReqCnt++;
			                		m_bIsLoading = true;
		                		}
		                		else
		                		{
		                			// The adapter is refreshed once per burst rather than once per
		                			// page.
		                			m_simpleTextAdapter.updateData(m_list);
		                			m_lvSettingRemote.finishLoading();
		                			m_bIsLoading = false;
		                			// The list is only closed for good when the held count equals
		                			// the host's total; otherwise a later pull can fetch the rest.
		                			if(m_stMuxData.getTotal() == m_stMuxData.getmListStringData().size())
		                			{
		                				m_lvSettingRemote.finishAllLoading();
		                			}
		                		}
	                		}	
	                    	else if(stDocument.getLabel().equals(m_thirdLabelSet))
	                    	{
	                    		// A set reply hides the spinner before the success or failure
	                    		// message is shown.
	                    		changeState(0);
	                    		final boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), m_thirdLabelSet);
	                    		if(bIsSuccess)
	                    		{
	                    			ToastUtil.showToastTips(R.string.all_ctrl_success);
	                    		}
	                    		else
	                    		{
	                    			ToastUtil.showToastTips(R.string.all_ctrl_fail);
	                    		}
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
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pullable_list);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
        m_lvSettingRemote = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        m_s32DevType = getIntent().getIntExtra("TYPE", 0);
        if(m_s32DevType == 0)
        {
        	m_strGetName = "GetRemote";
        	m_thirdLabelSet = "SetRemote";
        	tvHeadTitle.setText(getString(R.string.wireless_remote));
        	mPreTtitle = getString(R.string.wireless_remote);
        }
        else if(m_s32DevType == 1)
        {
        	m_strGetName = "GetSensor";
        	m_thirdLabelSet = "SetSensor";
        	tvHeadTitle.setText(getString(R.string.wireless_sensor));
        	mPreTtitle = getString(R.string.wireless_sensor);
        }
        else if(m_s32DevType == 2)
        {
        	m_strGetName = "GetSwitch";
        	m_thirdLabelSet = "SetSwitch";
        	tvHeadTitle.setText(getString(R.string.wireless_switch));
        	mPreTtitle = getString(R.string.wireless_switch);
        }
        
        m_arraySendLabel = getResources().getStringArray(R.array.SetWirelessLabel); 
        m_lvSettingRemote.setOnLoadListener(this);
        m_list = new ArrayList<StructXmlParam>();
        m_stMuxData = new StructMuxList();
        m_simpleTextAdapter = new AdapterXmlParam(SettingWirelessDeviceActivity.this, m_list);
        m_lvSettingRemote.setAdapter(m_simpleTextAdapter);
        m_lvSettingRemote.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Only rows whose type is 1 open the editor. The request code is the row position,
            	// which onActivityResult uses as the row index and as the position sent to the
            	// host.
            	if(m_list.get(position).getType() == 1)
            	{
	            	Intent intent = new Intent();
	                intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
	                intent.putExtra("PARA", m_list.get(position).getXmlVal());
	                intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaActivity.class);
	                startActivityForResult(intent, position);
            	}
            }
        });
        m_loadingView = (ImageView) findViewById(R.id.loading_icon);
        m_loadingView.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        m_btnSave = (Button) findViewById(R.id.btn_save);
        // Edits are sent as soon as the editor returns, so the save button stays hidden.
        m_btnSave.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before finish so that replies arriving afterwards are dropped by the
                // handler.
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        
        // The first page comes from offset 0 and starts a fresh burst count.
        CtrlManage.getSingleton().reqListbyName(m_handler, 0, m_strGetName);
        m_bIsLoading = true;
        m_s32ReqCnt = 0;
        
    }
    
    @Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
	{
		super.onActivityResult(nRequestCode, nResultCode, intent);
		
		// Any result other than RESULT_OK leaves the row and the host untouched.
		if(  nResultCode == RESULT_OK)
        {
        	String strPara = intent.getExtras().getString("PARA");
        	// The format check runs on the value extracted by getLabelResult, while the full
        	// returned string is what gets stored and sent.
        	if(!StringUtil.isWirelessCodeCorrect(XmlDevice.getLabelResult(strPara)))
        	{
        		ToastUtil.showToastTips(R.string.all_set_format_err);
        	}
        	else
        	{
	        	m_list.get(nRequestCode).setXmlVal(strPara);
				m_simpleTextAdapter.notifyDataSetChanged();
	        	HashMap<String, String> mapLabel = new HashMap<String, String>();
	    		// The position value is the fixed prefix followed by the row index: row 4 gives
	    		// "S32,0,255|4".
	    		mapLabel.put("Pos", "S32,0,255|" + nRequestCode);
	    		mapLabel.put("Code", strPara);
	    		CtrlManage.getSingleton().ReqSimpleSet(m_handler, secondLabel, m_thirdLabelSet, mapLabel, m_arraySendLabel);
	    		// The spinner stays up until the set reply or a timeout calls changeState(0).
	    		changeState(1);
        	}
        }
	}
    
    /**
     * State 0 stops and hides the loading animation and state 1 shows and starts it; any other
     * value does nothing.
     */
    private void changeState(int s32State)
	{
		switch (s32State) 
        {
			case 0:
				m_loadAnim.stop();
				m_loadingView.setVisibility(View.INVISIBLE);
				break;
			case 1:
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				break;

			default:
				break;
		}
        
	}

    /**
 	 * 加载更多
 	 */
	@Override
	public void onLoad(final PullableLoadMoreListView pullableListView)
	{
		// The decision is posted with a 1 ms delay, so it runs on a later pass of this thread's
		// message loop rather than inside the pull callback.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The next offset is the count held: with 30 of 45 held, a new burst starts at 30
				// and its page count is reset.
				int nextOffset = m_stMuxData.getmListStringData().size();
				if(!m_bIsLoading && nextOffset < m_stMuxData.getTotal())
				{
					CtrlManage.getSingleton().reqListbyName(m_handler, nextOffset, m_strGetName);
					m_bIsLoading = true;
					m_s32ReqCnt = 0;
				}
				else if(m_bIsLoading) 
				{
					// While a burst is in flight, the pull only puts the list view into its state
					// 1 and sends no second request.
					m_lvSettingRemote.changeState(1);
				}
				else
				{
					// Nothing is left to fetch, so the pull indicator is closed.
					m_lvSettingRemote.finishLoading();
					m_bIsLoading = false;
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}
}
