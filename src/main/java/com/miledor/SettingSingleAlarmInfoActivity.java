/*
 * Fetches the send-by settings for one device, lists them as editable rows and writes edits back.
 * onCreate asks CtrlManage for the current values using the CID extra and starts the loading
 * animation. m_handler receives the GetSendby reply, parses it into m_mapLabel and, the first time
 * only, turns the labels it recognises into rows. Adapter edits update both the row and
 * m_mapLabel, and Save sends the whole map as a SetSendby request, with a toast reporting the
 * result. changeState switches between the loading view and the Save button.
 */
package com.miledor;

import android.content.Intent;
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
import com.miledor.adapter.AdapterXmlParam;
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

public class SettingSingleAlarmInfoActivity extends MaBaseActivity {
	
	private final String TAG = "SmartPanel_" + this.getClass().getSimpleName();
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private String[] m_arrayDisplayLabel;
	/**
	 * These labels tag the requests and replies: thirdLabelGet identifies the fetch reply, and
	 * thirdLabelSet identifies both the save request and its reply.
	 */
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetSendby";
	private static String thirdLabelGet = "GetSendby";
	private AdapterXmlParam m_adapterSetting;
	private Button m_btnSave;
	/**
	 * Null until the first GetSendby reply is parsed; after that it holds every label in that
	 * reply, with user edits written over the parsed values.
	 */
	private HashMap<String, String> m_mapLabel;
	private List<StructXmlParam> m_list;
	private String m_strTitle;
	private String m_cid;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * Set once rows have been built, so that a second GetSendby reply doesn't append a duplicate
	 * set of rows.
	 */
	private boolean m_bIsEdit = false;
	ListView m_lvSendby;
	
	/**
     * Called when the activity is first created.
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        m_strTitle = intent.getStringExtra("TITLE");
        m_cid = intent.getStringExtra("CID");
        
        setContentView(R.layout.activity_setting_system);
        
        TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
        tvHeadTitle.setText(m_strTitle);
        
        m_loadingView = (ImageView)findViewById(R.id.loading_icon);
        m_loadingView.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        
        m_arrayOption = getResources().getStringArray(R.array.GetSendbyOption); 
        m_arrayLabel = getResources().getStringArray(R.array.GetSendbyLabel);
        m_arrayDisplayLabel = getResources().getStringArray(R.array.DisplayGetSendbyLabel);
        
        m_list = new ArrayList<StructXmlParam>();
        
        m_lvSendby = (ListView)findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(SettingSingleAlarmInfoActivity.this, m_list);
        m_lvSendby.setAdapter(m_adapterSetting);
        
        m_adapterSetting.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int position, String strEnable) {
				switch (nWhat) {
				case 0:
					// Writes the new value both to the map that Save sends and to the row the
					// adapter draws, keeping the two in step; other nWhat values are ignored.
					m_mapLabel.put(m_list.get(position).getXmlLabel(), strEnable);
					m_list.get(position).setXmlVal(strEnable);
					break;

				default:
					break;
				}
			}
		});
        
        m_btnSave = (Button)findViewById(R.id.btn_save);
        // Hidden until a reply arrives, when changeState(0) shows it again.
        m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The null check makes Save do nothing when no GetSendby reply has been parsed,
				// for example after a timeout, where changeState(0) has already shown the button.
				if(m_mapLabel != null){
					CtrlManage.getSingleton().ReqSimpleSet(
							m_handler, 
							secondLabel, 
							thirdLabelSet, 
							m_mapLabel, 
							m_arrayLabel);
					changeState(1);
					MaApplication.setIsSetPara(true);
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// m_handler checks this flag, so replies that arrive after the screen has closed
				// are dropped.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
	                    R.anim.slide_right_out);
			}
		});

        CtrlManage.getSingleton().reqGetSendby(m_handler, m_cid);
        changeState(1);
        m_bIsEdit = false;
    }

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if(m_bIsActivityFinished == true){
				return false;
			}
			
			switch(msg.what){
			// response document received
			case 41222:
			{
				changeState(0);
				
				StructDocument stDocument = (StructDocument) msg.obj;
				
				if(stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelGet)){

					m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					
					// Rows are built only when the Err entry resolves to "00". Otherwise the
					// parsed map is still kept, so Save can send it, but the list stays empty.
					if(XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null 
							&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")){
						
						if(m_bIsEdit == false){
							// m_arrayDisplayLabel and m_arrayOption are read with the same index,
							// so the option array needs at least as many entries as the display
							// labels. Labels that are absent from the reply or map to null get no
							// row, so a row's position need not equal its array index.
							for(int i = 0; i < m_arrayDisplayLabel.length; i++){
								if(m_mapLabel.containsKey(m_arrayDisplayLabel[i]) 
										&& m_mapLabel.get(m_arrayDisplayLabel[i]) != null){
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(m_mapLabel.get(m_arrayDisplayLabel[i]));
									structEditItem.setXmlOptionName(m_arrayOption[i]);
									structEditItem.setXmlLabel(m_arrayDisplayLabel[i]);
									m_list.add(structEditItem);
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
					// Shown after any GetSendby reply, including one that failed the Err check.
					m_btnSave.setVisibility(View.VISIBLE);
				}
				else if(stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelSet)){
					boolean bIsSuccess;
					// The outcome is reported only as a toast; the rows and the map are left as
					// they are.
					bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, thirdLabelSet);
					if(bIsSuccess){
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					}
					else{
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			// network timeout
			case 12287:
			{
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			default:
				// Any other message code is only logged.
				Log.e(TAG, "CMD = " + msg.what);
			}
			return false;
		}
	});

	/**
	 * 0 ends loading: it stops the animation, hides the spinner and shows Save. 1 does the reverse
	 * and starts the animation. Other values change nothing.
	 */
	private void changeState(int nDisplay){
		switch (nDisplay) {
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
