/*
 * Edits one RFID entry whose labels and values arrive in the HM_DATA map, and saves it to the
 * host. onCreate builds a row for each known label present in the map. Tapping a row opens either
 * a text editor or SettingSimpleListActivity, and onActivityResult writes the returned value into
 * both the row and the map. Save sends the map plus the entry's position as a SetRfid request; on
 * a successful reply, m_handler returns the position and the updated map to the caller and closes.
 * m_bIsSaving blocks a second save while one is pending.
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
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSingleRfidActivity extends MaBaseActivity {
	
	private String[] m_arrayFncTypes;
	private ListView m_lvSetSingleRfid;
	private String[] m_arraySendLabel;
	private List<StructXmlParam> m_listXmlParam;
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private AdapterXmlParam m_simpleTextAdapter;
	/**
	 * Index of this entry in the caller's list; it is sent as Pos in the save request and handed
	 * back in the result.
	 */
	private int m_s32Position;
	private Button m_btnSave;
	private String m_strTitle;
	private HashMap<String, String> m_mapLabel;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * True from a Save tap until a SetRfid reply or a timeout arrives.
	 */
	private boolean m_bIsSaving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_arrayFncTypes = intent.getStringArrayExtra("FNC_TYPES");
		m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");

		// Without a map there is nothing to show or save, so the activity closes before setting
		// its layout.
		if (m_mapLabel == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_setting_system);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(m_strTitle);

		m_lvSetSingleRfid = (ListView) findViewById(R.id.lv_setting_system);
		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_arraySendLabel = getResources().getStringArray(R.array.SingleRfidLabel);
		m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleRfidLabel);
		m_arrayOption = getResources().getStringArray(R.array.SingleRfidOption);

		m_listXmlParam = new ArrayList<StructXmlParam>();

		// m_arrayLabel and m_arrayOption share an index, so the option array must be at least as
		// long. Only labels present in the map with a non-null value get a row.
		for (int i = 0; i < m_arrayLabel.length; i++) {
			if (m_mapLabel.containsKey(m_arrayLabel[i])
					&& m_mapLabel.get(m_arrayLabel[i]) != null) {
				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
				structEditItem.setXmlOptionName(m_arrayOption[i]);
				structEditItem.setXmlLabel(m_arrayLabel[i]);
				
				// Only the Type row gets a selector list, taken from the FNC_TYPES extra, which is
				// null if the caller passed none.
				if(m_arrayLabel[i].equals("Type")){
					structEditItem.setSelectorNames(m_arrayFncTypes);
				}
				m_listXmlParam.add(structEditItem);
			}
		}

		m_simpleTextAdapter =new AdapterXmlParam(this, m_listXmlParam);
		m_lvSetSingleRfid.setAdapter(m_simpleTextAdapter);
		
		m_lvSetSingleRfid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// type 1: free text edit, type 3: selection list
				if(m_listXmlParam.get(position).getType() == 1){
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingSingleRfidActivity.this, SettingEditParaActivity.class);
					// The row position doubles as the request code, so onActivityResult can tell
					// which row to update.
					startActivityForResult(intent, position);
				}
				else if(m_listXmlParam.get(position).getType() == 3){
					Intent intent = new Intent();
					intent.putExtra("SEL_ITEM_POS", m_listXmlParam.get(position).getSelPosition());
					intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
					intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingSingleRfidActivity.this, SettingSimpleListActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});

		m_btnSave = (Button)findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Ignores taps while a save is pending, so only one SetRfid request is outstanding
				// at a time.
				if(m_bIsSaving == true){
					return;
				}
				
				if(m_mapLabel != null){
					// Pos is added only for this request: with m_s32Position 4 it reads
					// "S32,0,255|4". It is removed straight after the call, so the map kept for
					// editing and returned to the caller carries no Pos entry.
					m_mapLabel.put("Pos", "S32,0,255|" + m_s32Position);
					CtrlManage.getSingleton().ReqSimpleSet(
							m_handler, "Host", "SetRfid", 
							m_mapLabel, 
							m_arraySendLabel);
					m_mapLabel.remove("Pos");
					changeState(1);
					m_bIsSaving = true;
					MaApplication.setIsSetPara(true);
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
	                    R.anim.slide_right_out);
			}
		});

		m_bIsSaving = false;
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode,
			Intent data) {
		
		super.onActivityResult(s32RequestCode, s32ResultCode, data);
		
		// Cancelled screens return nothing to apply. On RESULT_OK, PARA holds the new value; for
		// example, picking the third entry in SettingSimpleListActivity stores "TYP,0|2" under
		// that row's label.
		if(s32ResultCode == RESULT_OK){
			String strPara = data.getExtras().getString("PARA");
            LogUtil.d("strPara = " + strPara);
            // The request code is the row index that the click listener passed to
            // startActivityForResult.
            m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listXmlParam.get(s32RequestCode).getXmlLabel(), strPara);
            m_simpleTextAdapter.notifyDataSetChanged();
		}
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
				
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
				// Replies with any other label only stop the loading view.
				if(stDocument.getLabel() != null && stDocument.getLabel().equals("SetRfid")){
					boolean bIsSuccess;
					// Cleared on every SetRfid reply, so a failed save can be retried.
					m_bIsSaving = false;
					bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), "SetRfid");
					
					if(bIsSuccess){
						ToastUtil.showToastTips(R.string.all_ctrl_success);
						Intent intent = new Intent();
						intent.putExtra("POSITION", m_s32Position);
						// The caller receives the edited map, including any values changed on this
						// screen.
						intent.putExtra("HM_DATA", m_mapLabel);
						setResult(RESULT_OK, intent);
		                finish();
		                overridePendingTransition(R.anim.slide_left_in,
			                    R.anim.slide_right_out);
					}
					else{
						// On failure the activity stays open with the edits intact.
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				
				break;
			}
			// network timeout
			case 12287:
			{
				changeState(0);
				// The flag is also cleared on timeout, so Save works again.
				m_bIsSaving = false;
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			default:
				LogUtil.e("CMD = " + msg.what);
			}
			return false;
		}
	});

	/**
	 * 0 stops the loading animation, hides the spinner and shows Save. 1 hides Save and starts the
	 * animation. Any other value does nothing.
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
