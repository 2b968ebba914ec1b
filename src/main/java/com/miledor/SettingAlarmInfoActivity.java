/*
 * Lists the alarm event types reported by the panel, fetched page by page with "GetEvents"
 * requests. onCreate asks for the list from offset 0. m_handler parses each reply, appends its
 * event CIDs to m_stAlarmEventTypes and chains further page requests on its own. When a chain
 * stops, every CID collected so far is turned into a display name through AlarmDefined.ALARM and
 * shown as a type-9 row; tapping a row opens SettingSingleAlarmInfoActivity with that CID. onLoad,
 * driven by pulling the list, starts a new chain from the stored offset. m_isLoading keeps a pull
 * from starting a request while another is pending.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.database.AlarmDefined;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingListString;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

/**
 *模块名称：设备参数设置，报警主机参数设置，报警信息
 */
public class SettingAlarmInfoActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener{
	/**
	 * Tag used to log message codes that the handler does not handle.
	 */
	private final String TAG = "SmartPanel_" + this.getClass().getSimpleName();
	/************************************控件引用************************************/
	private PullableLoadMoreListView m_lvAlarmEvents;//设置项

	private Button m_btnSave;//保存
	/************************************控件引用************************************/

	private List<StructEditItem> m_listEvent;//参数列表
     
	/**
	 * Display names that run parallel to the collected CIDs; they are rebuilt from every CID each
	 * time a chain ends.
	 */
	private List<String> m_listEventNames;
	
	private MaSimpleEditAdapter m_simpleTextAdapter;
	
	/**
	 * Holds every CID collected across pages, plus the last page's offset, total and continue
	 * flag, which onLoad reads to decide whether to ask for more.
	 */
	StructSettingListString m_stAlarmEventTypes;
	/**
	 * Counts the automatic follow-up requests in the current chain; onLoad resets it to 0.
	 */
	private int m_reqCnt;
	/**
	 * 功能描述：是否正在加载中
	 */
	private boolean m_isLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.alarm_system));
		
		m_lvAlarmEvents = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvAlarmEvents.setOnLoadListener(this);
		m_listEvent = new ArrayList<StructEditItem>();
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listEvent);
		m_lvAlarmEvents.setAdapter(m_simpleTextAdapter);	
		//设置item的点击事件
		m_lvAlarmEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(m_listEvent.get(position).getM_type() == 9) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listEvent.get(position).getTitle());
					// The row position indexes the CID list directly; this holds because the rows
					// are rebuilt as one row per collected CID, in the same order.
					intent.putExtra("CID", m_stAlarmEventTypes.getM_list().get(position));
					intent.setClass(SettingAlarmInfoActivity.this, SettingSingleAlarmInfoActivity.class);
					// Request code 1 carries no meaning here, since onActivityResult only calls
					// super.
					startActivityForResult(intent,1);
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_bIsActivityFinished = true;
				SettingAlarmInfoActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		
		CtrlManage.getSingleton().reqListbyName(m_handler,0,"GetEvents");
		m_stAlarmEventTypes = new StructSettingListString();
		m_listEventNames = new ArrayList<String>();
		// Marked loading from the start so that a pull during the first chain does not send a
		// second request.
		m_isLoading = true;
		m_reqCnt = 0;
		
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,final Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if(m_bIsActivityFinished)
				return false;
			switch (msg.what) {
			//请求超时
			case 12287:
				// The request is given up, so a later pull can ask for the page again.
				m_isLoading = false;
				// Closes the load-more footer so a later pull can try again.
				m_lvAlarmEvents.finishLoading();
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			//收到xml应答
			case 41222:
				StructDocument stDocument = (StructDocument)msg.obj;
				if(stDocument==null || stDocument.getLabel() == null)
					return false;
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
				if(stDocument.getLabel().equals("GetEvents")) {
					StructSettingListString stListString =  XmlDevice.parseGetListType(stDocument.getDocument(), "GetEvents");
					if(stListString == null){
						// A reply that cannot be parsed ends loading for good.
						m_lvAlarmEvents.finishAllLoading();
						break;
					}
					// When the server says more remain and more CIDs are already held than the
					// page's offset, the page is not stored and the same offset is asked for
					// again; for example, with 40 held and a reply at offset 20, offset 20 is
					// requested again.
					if( stListString.isM_bReqContinue() == true && (m_stAlarmEventTypes.getM_list().size()) > stListString.getOffset()){
						CtrlManage.getSingleton().reqListbyName(m_handler,stListString.getOffset(),"GetEvents");
						break;
					}
					
					m_simpleTextAdapter.updateData(m_listEvent);
					m_simpleTextAdapter.notifyDataSetChanged();
			
					// The page is appended, and its offset becomes the start of the next request.
					m_stAlarmEventTypes.getM_list().addAll(stListString.getM_list());
					m_stAlarmEventTypes.setM_bReqContinue(stListString.isM_bReqContinue());
					m_stAlarmEventTypes.setOffset(stListString.getOffset());
					m_stAlarmEventTypes.setTotal(stListString.getTotal());
					
					
					// At most six follow-ups chain per start: replies arriving with m_reqCnt from
					// 0 to 5 each request one more page, so up to seven pages load before the rows
					// are built and further pages wait for a pull.
					if(m_reqCnt<6 && stListString.isM_bReqContinue() == true){
						CtrlManage.getSingleton().reqListbyName(m_handler,stListString.getOffset(),"GetEvents");
						m_reqCnt++;
						m_isLoading = true;
					}else{
						if(m_stAlarmEventTypes.getM_list().size()>0){
							//名称列表按全部事件类型重新生成
							m_listEventNames.clear();
							// A CID that AlarmDefined.ALARM knows is shown as its string resource;
							// a null or unknown CID, or one whose lookup throws, is shown as the
							// raw CID.
							for(int i=0;i<m_stAlarmEventTypes.getM_list().size();i++){
								String cid = m_stAlarmEventTypes.getM_list().get(i);
								try{
									if(cid==null || AlarmDefined.ALARM.get(cid) == null){
										m_listEventNames.add(cid);
									}else{
										m_listEventNames.add(getString(AlarmDefined.ALARM.get(cid)));
									}
								}catch(Exception e){
									e.printStackTrace();
									m_listEventNames.add(cid);
								}
							}
							// One type-9 row with an empty value is made per name, replacing all
							// earlier rows.
							m_listEvent.clear();
							for(int i=0;i<m_listEventNames.size();i++){
								StructEditItem structEditItem = new StructEditItem(m_listEventNames.get(i), "", 9);
								m_listEvent.add(structEditItem);
							}
							m_simpleTextAdapter.updateData(m_listEvent);
							m_simpleTextAdapter.notifyDataSetChanged();
							m_lvAlarmEvents.finishLoading();
							m_isLoading = false;
							// Once the collected count equals the panel's reported total, the
							// footer is told there is nothing more to load.
							if(m_stAlarmEventTypes.getTotal() == m_stAlarmEventTypes.getM_list().size()){
								m_lvAlarmEvents.finishAllLoading();
							}
						}else{
							// The panel has no events, so there is nothing more to load.
							m_lvAlarmEvents.finishAllLoading();
							m_isLoading = false;
						}
											
					}			
				} 	
				break;
			default:
				// Any other message code is only logged.
				Log.e(TAG ,"CMD = "+msg.what);
				break;
			}
			return false;
		}
	});
	
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// A new Handler runs the check 1 ms later, after this pull callback has returned.
		new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	// A request is sent only when the screen is idle, fewer CIDs are held than the
            	// total, and the last page said more remain; resetting m_reqCnt gives the new
            	// chain its own six follow-ups.
            	if(m_isLoading==false && m_stAlarmEventTypes.getM_list().size()<m_stAlarmEventTypes.getTotal() 
            			&& m_stAlarmEventTypes.isM_bReqContinue() == true){
            		CtrlManage.getSingleton().reqListbyName(m_handler,m_stAlarmEventTypes.getOffset(),"GetEvents");
            		m_isLoading = true;
            		m_reqCnt = 0;
            	}else if(m_isLoading==true){
    				// When a chain is already running, no request is sent; the list is only
    				// switched to its state 1.
    				m_lvAlarmEvents.changeState(1);
            	}else{
            		// When there is nothing more to fetch, the footer is simply closed.
            		m_lvAlarmEvents.finishLoading();
					m_isLoading = false;
            	}
            }
        }.sendEmptyMessageDelayed(0, 1);
		
	}
}
