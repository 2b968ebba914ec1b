/*
 * Fetches the device's network parameters, shows them as editable rows and sends the edited values
 * back. onCreate requests "GetNet" through CtrlManage and starts the loading animation. The reply
 * arrives on m_handler, which parses the label/value pairs into m_mapLabel and copies them into
 * m_listXmlParam for the adapter. Edits made in a row callback or in SettingEditParaActivity
 * update both the list and m_mapLabel, and Save sends the whole map as a "SetNet" request.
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
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingNetWorkActivity extends MaBaseActivity
{
	private ListView m_lvSettingNetwork;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listXmlParam;
	private Button m_btnSave;
	/**
	 * Parallel arrays from resources: m_arrayOption[i] is the display name shown for the reply
	 * label m_arrayLabel[i].
	 */
	private String[] m_arrayOption, m_arrayLabel;

	/**
	 * Label-to-value map from the GetNet reply; it stays null until that reply is parsed, and it
	 * is what Save sends.
	 */
	private HashMap<String, String> m_mapLabel;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * Set once the list has been filled. Later GetNet replies are then ignored so they cannot
	 * overwrite values the user has changed, and row taps open the editor only after it is set.
	 */
	private boolean m_bIsEdit = false;

	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			// Set by the back button, so replies that arrive after the user leaves are dropped.
			if (m_bIsActivityFinished)
			{
				return false;
			}

			switch (msg.what)
			{
				case 41222:
					// changeState(0) runs before the null checks, so the spinner stops and Save
					// becomes visible even for an empty or unknown reply.
					changeState(0);
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument == null
					        || stDocument.getLabel() == null)
					{
						return false;
					}

					if (stDocument.getLabel().equals("GetNet"))
					{
						m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// Only a reply whose Err value parses to "00" rebuilds the list; any other
						// result leaves the list unchanged.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
						        && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals(
						                "00")
						        && !m_bIsEdit)
						{
							m_listXmlParam.clear();

							StructXmlParam struct;
							// For device type 1 a tip row of type 17 takes index 0, shifting every
							// parameter row down by one. Edits are tracked by list position, not
							// label index, so this shift stays consistent.
							if (MaApplication.getDevType() == 1)
							{
								struct = new StructXmlParam();
								struct.setType(17);
								struct.setXmlOptionName(getString(R.string.setting_param_tips));
								m_listXmlParam.add(struct);
							}

							for (int i = 0; i < m_arrayLabel.length; i++)
							{
								// Only labels present in the reply with a non-null value become
								// rows, so with three labels configured and two returned the list
								// gets two parameter rows, in label order.
								if (m_mapLabel.containsKey(m_arrayLabel[i])
								        && m_mapLabel.get(m_arrayLabel[i]) != null)
								{
									struct = new StructXmlParam();
									struct.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									struct.setXmlOptionName(m_arrayOption[i]);
									struct.setXmlLabel(m_arrayLabel[i]);
									m_listXmlParam.add(struct);
								}
							}

							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
							// This runs after changeState(0) made Save visible, so an empty list
							// hides it again.
							if (m_listXmlParam.size() < 1)
							{
								m_btnSave.setVisibility(View.INVISIBLE);
							}
						}
					}
					else if (stDocument.getLabel() != null
					        && stDocument.getLabel().equals("SetNet"))
					{
						// The flag is set whether or not the device reports success.
						MaApplication.setIsSetPara(true);
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(
						        stDocument.getDocument(),
						        "Host",
						        "SetNet");
						if (bIsSuccess)
						{
							ToastUtil.showToastTips(R.string.all_ctrl_success);
						}
						else
						{
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					break;

				case 12287:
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

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.setting_network));

		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		// 需要先初始化一下条目
		m_arrayOption = getResources().getStringArray(R.array.GetNetOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetNetLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();

		m_lvSettingNetwork = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSettingNetwork.setAdapter(m_adapterSetting);
		m_lvSettingNetwork.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only type 1 rows open the text editor. The row position is passed as the request
				// code so onActivityResult can write the result back to the same row.
				if (m_bIsEdit
				        && m_listXmlParam.get(position).getType() == 1)
				{
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingNetWorkActivity.this, SettingEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});
		m_adapterSetting.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int nFlag, int s32Position, String strValue)
			{
				// Flag 0 is an edit made inside the row: s32Position is the row index and strValue
				// the new value. The map is updated too, so Save sends the edited value.
				switch (nFlag)
				{
					case 0:
						m_mapLabel.put(m_listXmlParam.get(s32Position).getXmlLabel(), strValue);
						m_listXmlParam.get(s32Position).setXmlVal(strValue);
						break;
				}

				m_adapterSetting.notifyDataSetChanged();
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing is sent until a GetNet reply has produced the map.
				if (m_mapLabel == null)
				{
					return;
				}

				CtrlManage.getSingleton().ReqSimpleSet(
				        m_handler,
				        "Host",
				        "SetNet",
				        m_mapLabel,
				        m_arrayLabel);
				changeState(1);
			}
		});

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

		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetNet", R.array.GetNetLabel);
		changeState(1);
		m_bIsEdit = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult = " + requestCode);

		if (resultCode == RESULT_OK)
		{
			// requestCode is the tapped row position, and the new value is also stored in
			// m_mapLabel under that row's label so the next Save includes it.
			String strPara = data.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 stops the animation, hides the spinner and shows Save; state 1 hides Save and starts
	 * the spinner, so Save cannot be pressed while a request is pending. Other values do nothing.
	 */
	private void changeState(int s32State)
	{
		switch (s32State)
		{
			case 0:// 结束
				m_loadAnim.stop();
				m_loadingView.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;

			case 1:// 开始
				m_btnSave.setVisibility(View.INVISIBLE);
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				break;
		}
	}

}
