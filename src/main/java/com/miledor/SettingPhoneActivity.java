/*
 * Shows the phone numbers and related Host settings read from the device, and sends each edit back
 * to it one at a time. onCreate sends the read request through CtrlManage with m_handler as the
 * reply target and switches to the waiting state. The handler turns a GetPhone reply into list
 * rows and reports the outcome of a SetPhone reply. A tapped row opens SettingEditParaActivity
 * with its position as the request code, and onActivityResult uses that code to update the row and
 * send a SetPhone request. changeState drives the loading animation and a 15-second timer that
 * posts a timeout message to the same handler.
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
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingPhoneActivity extends MaBaseActivity {
	
	/**
	 * These labels name the Host section and the get and set commands, both in outgoing requests
	 * and when matching the label of a reply.
	 */
	private static String secondLabel="Host";
	private static String thirdLabelGet="GetPhone";
	private static String thirdLabelSet="SetPhone";
	private ListView m_lvSettingPhone;
	AdapterXmlParam m_simpleTextAdapter;
	List<StructXmlParam> m_listXmlParam;
	
	private StructMuxData mMuxData;
	private HashMap<String, String> m_mapLabel;
	private int m_s32State = 0; // 0:Idle 1: Waiting for response

	private Timer m_timer;
	private TimerTask m_task;
	/**
	 * Set once a reply has filled the list, so that a later GetPhone reply clears the rows before
	 * adding its own instead of appending duplicates.
	 */
	private boolean m_isRecvFinshed;
	/**
	 * m_arrayLabel and m_arrayOption are read as parallel arrays: the label at index i is shown
	 * with the option name at the same index.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	/**
	 * The list-label set is sent with a number edit and the format-label set with a RepeatCnt
	 * edit.
	 */
	private String[] m_arraySendListLabel;
	private String[] m_arraySendFormatLabel;
	
	private Button m_btnSave;
	private AnimationDrawable m_loadAnim;
	private ImageView m_loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_setting_system);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_phone));
		m_lvSettingPhone = (ListView) findViewById(R.id.lv_setting_system);
		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
        m_loadingView.setBackgroundResource(R.anim.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        m_arraySendFormatLabel = getResources().getStringArray(
				R.array.SetPhoneFormatLabel);
        m_arraySendListLabel =getResources().getStringArray(
				R.array.SetPhoneListLabel);
		m_arrayLabel = getResources().getStringArray(
				R.array.DisplayGetPhoneLabel);
		m_arrayOption = getResources().getStringArray(
				R.array.GetPhoneOption);
		mMuxData = new StructMuxData();
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_mapLabel = new HashMap<String, String>();
		m_simpleTextAdapter = new AdapterXmlParam(this,
				m_listXmlParam);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingPhone.setAdapter(m_simpleTextAdapter);
		m_lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows of type 1 open the editor; the row position doubles as the request
				// code so onActivityResult can find the row again.
				if(m_listXmlParam.get(position).getType()==1){
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
					intent.putExtra(
							"PARA",
							m_listXmlParam.get(position).getXmlVal());
					intent.setClass(
							SettingPhoneActivity.this,
							SettingEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});
		m_btnSave=(Button)findViewById(R.id.btn_save);
		// Edits are sent as soon as the editor returns, so the save button stays hidden.
		m_btnSave.setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before finish so the handler ignores any reply that arrives while the screen
				// is closing.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// The request goes out before changeState(1), which starts the animation and the timeout
		// timer for it.
		CtrlManage.getSingleton().reqPhone(
				m_handler, 0);
		changeState(1);
		m_isRecvFinshed = false;
	}

	@Override
	protected void onDestroy() {
		// Replies are dropped after back, so a request still pending would leave its timeout
		// timer and that timer's thread running.
		if (m_timer != null) {
			m_timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		if (nResultCode == RESULT_OK) {
			// A RESULT_OK return is expected to carry a PARA extra.
			String strPara = intent.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			// The local row and the label map are updated right away, before the device confirms
			// the set.
			m_listXmlParam.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listXmlParam.get(nRequestCode).getXmlLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
			// A RepeatCnt edit is sent with the format labels; any other row is sent as a list
			// entry whose Pos ends with the row position, so editing position 2 sends
			// "S32,0,255|2".
			if(m_listXmlParam.get(nRequestCode).getXmlLabel().equals("RepeatCnt")){
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,F|0");
				mapLabel.put("RepeatCnt", strPara);
				CtrlManage.getSingleton().ReqSimpleSet(
						m_handler, secondLabel, thirdLabelSet, mapLabel,
						m_arraySendFormatLabel);
				// Has no effect if a request is already pending, so the existing timer keeps
				// running.
				changeState(1);
			}else{
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				
				mapLabel.put("Type", "TYP,L|1");
				mapLabel.put("Pos", "S32,0,255|"
						+ nRequestCode);
				mapLabel.put("Num", strPara);
				CtrlManage.getSingleton().ReqSimpleSet(
						m_handler, secondLabel, thirdLabelSet, mapLabel,
						m_arraySendListLabel);
				changeState(1);
			}
			
		}
	}
	
	/**
	 * Created on the main thread, so its callbacks run there, including the timeout posted from
	 * the timer's thread.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			
			if (m_bIsActivityFinished == true) {
				return false;
			}
			switch (msg.what) {
			case 41222: // socket data received
				// Any socket reply, whatever its label, ends the wait and stops the timer.
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
			
				if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals(thirdLabelGet)) {
					mMuxData = XmlDevice.parseMuxData(
							stDocument.getDocument(), secondLabel,
							thirdLabelGet);
					if (m_isRecvFinshed) {
						m_listXmlParam
								.clear();
					}
					// With no list data nothing is added, the adapter is not refreshed and
					// m_isRecvFinshed stays false.
					if (mMuxData.getmListData() != null) {
						StructMuxList stTmpList = mMuxData
								.getmListData();
						for (int i = 0; i < stTmpList.getmListStringData()
								.size(); i++) {
							StructXmlParam structEditItem = new StructXmlParam();
							structEditItem
									.setXmlVal(stTmpList.getmListStringData()
											.get(i));
							// Numbering starts at 1, so index 0 is shown as the first phone
							// number.
							structEditItem.setXmlOptionName(getString(R.string.phone_telnum)+(i+1)+":");
							structEditItem.setSelPosition(i);
							structEditItem.setXmlLabel("Num");
							m_listXmlParam
									.add(structEditItem);
						}
						if (mMuxData.getMapLabel() != null) {
							// The reply's map replaces the local one; later edits are written into
							// it.
							m_mapLabel = mMuxData.getMapLabel();
							// Extra rows are added only when the Err result is "00", only for
							// labels present with a non-null value, and in the order of
							// m_arrayLabel.
							if (XmlDevice.getLabelResult(m_mapLabel.get("Err"))!=null&&
							XmlDevice.getLabelResult(m_mapLabel.get("Err"))
									.equals("00")) {
								for (int i = 0; i < m_arrayLabel.length; i++) {
									if (m_mapLabel.containsKey(m_arrayLabel[i])) {
										if (m_mapLabel
												.get(m_arrayLabel[i])!= null) {
											StructXmlParam structEditItem = new StructXmlParam();
											structEditItem
													.setXmlVal(m_mapLabel
															.get(m_arrayLabel[i]));
											structEditItem.setXmlOptionName(m_arrayOption[i]);
											structEditItem.setXmlLabel(m_arrayLabel[i]);
											m_listXmlParam
											.add(structEditItem);
										}
									}
								}
							}
						}
						
						m_simpleTextAdapter.notifyDataSetChanged();
						m_isRecvFinshed = true;
					}else{
						m_btnSave.setVisibility(View.INVISIBLE);
					}
				} else if (stDocument.getLabel() != null
						&& stDocument.getLabel().equals(thirdLabelSet)) {
					// Set on every SetPhone reply, whether or not the set succeeded.
					MaApplication.setIsSetPara(true);
					boolean bIsSuccess = XmlDevice.parseSetSuccess(
							stDocument.getDocument(), thirdLabelSet);
					if (bIsSuccess) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				} 
				break;
			case 12287: // network timeout
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	/**
	 * State 0 stops the timer and hides the animation; state 1 shows the animation and arms a
	 * one-shot timeout unless a request is already pending.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0: // Idle
			m_s32State = 0;
			if (m_timer != null) {
				m_timer.cancel();
			}

			if (m_timer != null) {
				m_timer.cancel();
			}

            m_loadAnim.stop();
            m_loadingView.setVisibility(View.INVISIBLE);
			break;
		case 1: // Waiting for response
			// This guard keeps a second timer from starting while one is already waiting.
			if (m_s32State != 1) {
				m_s32State = 1;

	             m_loadingView.setVisibility(View.VISIBLE);
	             m_loadAnim.start();

	             /* Set up a timeout timer */
	             m_timer = new Timer();

	             m_task = new TimerTask() {

	                 @Override
	                 public void run() {
	                     // The timer runs on its own thread, so it only posts a message; if a
	                     // reply already arrived, the state is 0 and nothing is sent.
	                     if (m_s32State == 1) {
	                         // After 15 seconds still not receiving response,
	                         // would indicate network timeout
	                    	 m_handler.sendEmptyMessage(12287);
	                     }
	                 }

	             };
	             // One-shot delay of 15000 ms; cancelling m_timer in state 0 drops it.
	             m_timer.schedule(m_task, 15000);
			}
			break;
		default:
			break;
		}
	}
	
}
