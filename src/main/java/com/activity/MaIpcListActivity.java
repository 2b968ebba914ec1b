/*
 * Shows the host's IP camera list and lets the user open, add, edit or delete a camera. onCreate
 * requests the "IpcList" document from offset 0 and shows a wait dialog. The shared handler
 * receives each reply page, and processIpcList appends it and requests the next offset until the
 * total is reached. Each new camera ID is also registered with NetManageAll. A long press records
 * the row index in m_s32OperateIndex and toggles a popup whose edit and delete actions read that
 * index. Edit, add and a confirmed delete all end by requesting the list again from offset 0.
 */
package com.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.valrator.hdprocloud.R;
import com.tech.custom.CustomDialog;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MaIpcListActivity extends MaBaseActivity{
	private ListView m_lvIpc = null;
	private AdapterXmlParam m_simpleTextAdapter = null;
	private Button m_btnAdd = null; 
	/**
	 * Rows shown by the adapter, one per distinct non-empty camera ID. This list is cleared and
	 * refilled whenever a page at offset 0 arrives.
	 */
	private List<StructXmlParam> m_listXmlParam = null;
	/**
	 * Accumulates every raw page map, including rows skipped for empty or repeated IDs, so it can
	 * hold more entries than m_listXmlParam; it is handed to CtrlManage once the last page is in.
	 */
	private StructMutilHashMapList m_stMutlHashMapList = null;
	private Context m_context = null;
	private LoadingDialog m_dialogWait = null;
	/**
	 * Camera IDs already added during the current paged load, so an ID that appears on two pages
	 * gives only one row.
	 */
	private Set<String> m_didSet = new HashSet<String>();

	private PopupView m_popupView = null;
	private LinearLayout m_layoutPopup = null;
	private ListView m_popupListView = null;
	private View m_viewMask = null;
	/**
	 * Row index recorded by the last long press; the popup's edit and delete actions read it.
	 */
	private int m_s32OperateIndex = 0;
	/**
	 * Count of follow-up page requests; reset here and incremented for each extra page requested.
	 */
	private int m_s32ReqCnt = 0;
	/**********************************************************
	 * Function:		onCreate
	 * Description:	创建Activity时被调用， 返回后台后，杀死Activity又经历onCreate
	 * Input:																						
	 * Output:		
	 * Return:			 
	**********************************************************/  
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_context = this;
		setContentView(R.layout.activity_setting_system);
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.ipc));
		m_lvIpc = (ListView)findViewById(R.id.lv_setting_system);
		initPopupView();
		m_stMutlHashMapList = new StructMutilHashMapList();
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
		
		m_lvIpc.setAdapter(m_simpleTextAdapter);
		m_lvIpc.setOnItemClickListener(m_onItenClickListener);
		m_lvIpc.setOnItemLongClickListener(m_onItemLongClickListener);
		
		m_btnAdd = (Button)findViewById(R.id.btn_save);
		// The layout's save button is reused as an add button by clearing its text and giving it
		// the add icon.
		m_btnAdd.setText("");
		m_btnAdd.setBackgroundResource(R.drawable.all_add);
		m_btnAdd.setVisibility(View.VISIBLE);
		
		findViewById(R.id.btn_back).setOnClickListener(m_clickListener);
		m_btnAdd.setOnClickListener(m_clickListener);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		m_s32ReqCnt = 0;
		// Requests the first page; the reply arrives on m_handler and drives processIpcList.
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "IpcList");
		m_dialogWait.show();
	}
	
	private AdapterView.OnItemClickListener m_onItenClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(
				AdapterView<?> parent, View view, int s32Position, long id)
		{
			// Reads the camera ID from the row's stored Did value and only acts when it is
			// non-empty and NetManageAll knows the camera.
			String strDid = XmlDevice.getStrResult(m_listXmlParam.get(s32Position).getXmlVal());
			if (strDid != null && !strDid.equals(""))
			{
				int s32RunFlag = 1;
				LogUtil.d("strDid = " + strDid);
				StructP2pDevInfo stDevice = NetManageAll.getSingleton().getIpcInfo(strDid);
				if (stDevice != null)
				{
					if (stDevice != null)
					{
						s32RunFlag = stDevice.getRunFlag();
					}
					LogUtil.d("s32RunFlag = " + s32RunFlag);
					
					// A run flag of 1 or 2 shows the offline toast; 0 or any value above 2 counts
					// as usable.
					if (s32RunFlag != 0
							&& s32RunFlag <= 2)
					{
						ToastUtil.showToastTips(R.string.all_offline);
					}
					else if (stDevice.getVideoCh() > 0)
					{
						Intent intent = new Intent();
						intent.setClass(m_context, MaVideoManageMultiDevActivity.class);
						intent.putExtra("DID", strDid);
						startActivity(intent);
					}
					else
					{
						ToastUtil.showToastTips(getString(R.string.all_no) + " " + getString(R.string.select_ch));
					}
				}
			}
			
		}
		
	};
	
	
	private AdapterView.OnItemLongClickListener m_onItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int s32Position, long id)
		{
			// Toggles the popup but records the pressed row in either case, so a later edit or
			// delete acts on the latest long-pressed row.
			if (m_popupView.isShow())
			{
				m_popupView.dismiss();
			}
			else
			{
				m_popupView.show();
			}
			m_s32OperateIndex = s32Position;
			// Returning true consumes the long press so the ordinary item click does not also
			// fire.
			return true;
		}
		
	};
	
	private View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int s32ViewId = view.getId();
			switch (s32ViewId)
			{
			case R.id.btn_save:
				
				Intent intent = new Intent();
				intent.putExtra("FROM", "ADD");
				intent.putExtra("TITLE", getString(R.string.ipc));
				intent.setClass(m_context, MaIpcEditActivity.class);
				// Request code 0 is not checked in onActivityResult, which branches on the
				// returned "FROM" extra instead.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.btn_back:
				// Set before finish so that any reply still arriving on m_handler is ignored.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.view_mask:
				if (m_popupView.isShow())
				{
					m_popupView.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			// Replies that arrive after the user has left through the back button are dropped;
			// returning false lets Handler fall back to its own handleMessage.
			if (!m_bIsActivityFinished)
			{
				switch (msg.what)
				{
				// This code carries a StructDocument, and its label selects the parser: "IpcList"
				// for list pages and "IpcDel" for delete results. Any other label is ignored.
				case 41222:
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument != null && stDocument.getLabel() != null)
					{
						LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
						if (stDocument.getLabel().equals("IpcList"))
						{
							processIpcList(stDocument);
						}
						else if (stDocument.getLabel().equals("IpcDel"))
						{
							dismissDialogWait();
							processIpcDel(stDocument);
						}	
					}
					break;
				// On this code the wait dialog is closed and a network timeout toast is shown,
				// whatever request was pending.
				case 12287:
					dismissDialogWait();
					ToastUtil.showToastTips(R.string.all_network_timeout);
				
					break;
				default:
					LogUtil.e("CMD = " + msg.what);
					break;
				}
			}
			return false;
		} 
	});
	
	private void processIpcList(StructDocument stDocument)
	{
		// A null parse result ends loading by closing the wait dialog, and no further page is
		// requested.
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), "IpcList");
		if (stMutilList != null)
		{
			// A page at offset 0 starts a fresh load, so the ID set, the rows and the accumulated
			// maps are emptied before it is applied.
			if (stMutilList.getOffset() == 0)
			{
				m_didSet.clear();
				m_listXmlParam.clear();
				m_stMutlHashMapList.getList().clear();
				m_simpleTextAdapter.notifyDataSetChanged();
			}

			for (int i = 0; i < stMutilList.getList().size(); i++)
			{
				HashMap<String, String> mapLabel = stMutilList.getList().get(i);
				// Rows without a Did entry, with an empty ID, or with an ID already seen in this
				// load are left out of the visible list.
				if (mapLabel.containsKey("Did") && mapLabel.get("Did") != null)
				{
					String strDid = XmlDevice.getLabelResult(mapLabel.get("Did"));
					if (strDid != null && !strDid.equals("") && !m_didSet.contains(strDid))
					{
						m_didSet.add(strDid);
						StructXmlParam stEditItem = new StructXmlParam();
						String strDidXml = mapLabel.get("Did");
						stEditItem.setXmlVal(strDidXml);
						stEditItem.setMapLabel(mapLabel);
						stEditItem.setType(25);
						m_listXmlParam.add(stEditItem);
						
						StructP2pDevInfo stIpcInfo = new StructP2pDevInfo();
						String strXmlName = mapLabel.get("Did"); 
						String strXmlPwd = mapLabel.get("UserPsw"); 
					
						// The camera is registered only when the parsed ID is non-empty. Its
						// password comes from the row's UserPsw entry, and its run flag starts at
						// 1.
						if (XmlDevice.getStrResult(strXmlName) != null && !XmlDevice.getStrResult(strXmlName).equals(""))
						{
							stIpcInfo.setDid(XmlDevice.getStrResult(strXmlName));
							stIpcInfo.setPsw(XmlDevice.getStrResult(strXmlPwd));
							stIpcInfo.setRunFlag(1);
							// addIpcInfo skips a known id: a changed password is stored and logged in with again.
							StructP2pDevInfo stKnown = NetManageAll.getSingleton().getIpcInfo(stIpcInfo.getDid());
							if (stKnown != null && !TextUtils.equals(stKnown.getPsw(), stIpcInfo.getPsw()))
							{
								stKnown.setPsw(stIpcInfo.getPsw());
								NetManageAll.getSingleton().modifyIpcToLocal(stKnown, NetManageAll.getSingleton().getIpcPosition(stKnown.getDid()));
								NetManageAll.getSingleton().refreshIpcConnect(stKnown.getDid());
							}
							NetManageAll.getSingleton().addIpcInfo(stIpcInfo, false);
						}
					}
				}	
			}
			
			m_stMutlHashMapList.getList().addAll(stMutilList.getList());
			m_stMutlHashMapList.setTotal(stMutilList.getTotal());
			m_stMutlHashMapList.setOffset(stMutilList.getOffset());
			
			// Next offset is the page size plus the page offset. For example, with a total of 25,
			// a page of 10 at offset 0 requests offset 10, while a page of 5 at offset 20 reaches
			// 25, which is not less than 25, so loading finishes.
			int s32NextOffset = stMutilList.getList().size() + stMutilList.getOffset();
			if (s32NextOffset < stMutilList.getTotal()) 
			{
				CtrlManage.getSingleton().reqListbyName(m_handler, s32NextOffset, "IpcList");
				m_s32ReqCnt++;
			}
			else
			{

				// Only after the last page is the adapter refreshed, the full map list passed to
				// CtrlManage, and the list saved to file.
				dismissDialogWait();
				m_simpleTextAdapter.updateData(m_listXmlParam);
				CtrlManage.getSingleton().updateIpcSets(m_stMutlHashMapList);
				CtrlManage.getSingleton().saveIpcListToFile();
			}

		}
		else
		{
			dismissDialogWait();
		}

	}
	
	private void processIpcDel(StructDocument stDocument)
	{
		if (m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}
		HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
		// An Err value of "00" counts as success; a missing or other value shows the failure
		// toast.
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
				&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
		{
			ToastUtil.showToastTips(R.string.all_ctrl_success);
			// The row is removed only when the reply also carries a Did value.
			if (mapLabel.containsKey("Did") && mapLabel.get("Did") != null)
			{
				String strDid = XmlDevice.getStrResult(mapLabel.get("Did"));
				deleteItem(strDid);
			}
		}
		else
		{
			ToastUtil.showToastTips(R.string.all_ctrl_fail);
		}
		
		
	}
	
	private void deleteItem(String strDid)
	{
		if (strDid != null && !strDid.equals(""))
		{
			// Requests the list again from offset 0 so the visible rows are rebuilt, and has
			// CtrlManage drop the camera.
			CtrlManage.getSingleton().reqListbyName(m_handler, 0, "IpcList");
			CtrlManage.getSingleton().deleteOneIpc(strDid);
		}
		
	}
	
	
	/*********************************************************
	 * Function:		onActivityResult
	 * Description:	返回这个Activity所调用Activity的返回值时候被调用
	 * Input:		requestCode：调用Activity之前的请求码									               
	 *                    resultCode    调用Activity之前的结果码									               
	 *                    data：	携带的数据										
	 * Output:		
	 * Return:			 
	 **********************************************************/  
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) 
	{
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		if (s32ResultCode == RESULT_OK)
		{
			// The editor returns its data as a serialized HashMap; the list is reloaded only when
			// that map is present.
			HashMap<String, String> mapLabel = (HashMap<String, String>)intent.getSerializableExtra("HM_DATA");
			if (mapLabel != null)
			{
				String strAction = intent.getStringExtra("FROM");
				// Both edit and add results reload the whole list from offset 0 instead of
				// patching a single row.
				if (strAction != null && strAction.equals("EDIT"))
				{
					CtrlManage.getSingleton().reqListbyName(m_handler, 0, "IpcList");
					
				}
				else if (strAction != null && strAction.equals("ADD"))
				{
					CtrlManage.getSingleton().reqListbyName(m_handler, 0, "IpcList");
				}
			}
			

		}
		
	}
	
	/*********************************************************
	 * Function:		showUserDialog
	 * Description:	删除确认框					
	 * Input:																						
	 * Output:		
	 * Return:			 
	**********************************************************/  
	public void showUserDialog(final String strDid)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.index_del_dialog_message));
		 
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	dialog.cancel();
       
            	HashMap<String, String> mapLabel = new HashMap<String, String>();
            	// Builds the Did value as "STR," plus the ID's byte length in the default charset,
            	// then "|" and the ID; for example "ABC" becomes "STR,3|ABC".
            	mapLabel.put("Did", "STR," + strDid.getBytes().length + "|" + strDid);
    			
    			// Sends the IpcDel request to m_handler; the reply arrives under the "IpcDel"
    			// label and is handled by processIpcDel.
    			CtrlManage.getSingleton().ReqSimpleSet(m_handler, "Host", "IpcDel",  mapLabel, new String[]{"Did"});
    			m_dialogWait.show();
            }
            
        }); 
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	dialog.cancel();
            }
        });
		
		builder.create().show();
		
	}
	/*********************************************************
	 * Function:		initPopupView
	 * Description:	初始化弹出框					
	 * Input:																						
	 * Output:		
	 * Return:			 
	**********************************************************/  
	private void initPopupView()
	{
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
	
		//弹出框
		m_popupView = new PopupView(this, R.layout.popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_popupView.setLayoutParams(layoutParams);
		m_layoutPopup.addView(m_popupView);

		
		// A tap on the mask behind the popup goes to m_clickListener, which dismisses the popup.
		ViewUtil.setViewListener(this, R.id.view_mask, m_clickListener);
		
		m_popupListView = (ListView) m_popupView.getView().findViewById(R.id.lv_list);
		
		
		// Item order matters: edit, delete and cancel map to positions 0, 1 and 2 in the click
		// handler below.
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_edit));
		itemList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_del));
		itemList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_cancel));
		itemList.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text,
            	new String[]{"name"}, new int[]{R.id.tv_name});
		m_popupListView.setAdapter(adapter);

		m_popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) 
			{
				// The popup is dismissed first, so cancel, at position 2, needs no branch of its
				// own.
				m_popupView.dismiss();
				switch (position)
				{
				case 0:
					// Guards against a list that was cleared or shortened by a reload after the
					// long press.
					if (m_s32OperateIndex < m_listXmlParam.size())
					{
						Intent intent = new Intent();
						intent.putExtra("FROM", "EDIT");
						intent.putExtra("TITLE", getString(R.string.ipc));
						intent.putExtra("HM_DATA", m_listXmlParam.get(m_s32OperateIndex).getMapLabel());
						intent.setClass(m_context, MaIpcEditActivity.class);
						// The row index is passed as the request code, but onActivityResult does
						// not read it.
						startActivityForResult(intent, m_s32OperateIndex);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
			
					break;
				case 1:
					if (m_s32OperateIndex < m_listXmlParam.size())
					{
						String strDid = XmlDevice.getStrResult(m_listXmlParam.get(m_s32OperateIndex).getXmlVal());
						if (strDid != null && !strDid.equals(""))
						{
							// Replaces the text "NTIP" in the ID with the prefix from CtrlManage
							// before the ID is shown for confirmation and sent.
							strDid = strDid.replace("NTIP", CtrlManage.getSingleton().getP2pCodeHead());
							showUserDialog(strDid);
						}

					}
					
					break;
				default:
					break;
				}
			}

		});

		m_popupView.setOnStatusListener(new PopupView.onStatusListener()
		{
			@Override
			public void onShow()
			{
				// The mask is visible exactly while the popup is shown, so it can catch taps
				// outside the popup.
				m_viewMask.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onDismiss()
			{
				m_viewMask.setVisibility(View.GONE);
			}
			
		});
	}
    
	/*********************************************************
	 * Function:		onDestory
	 * Description:	销毁Activity时被调用				
	 * Input:																						
	 * Output:		
	 * Return:			 
	**********************************************************/
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LogUtil.d("onDestory()");
		
	}
	
	/*********************************************************
	 * Function:		dismissDialogWait
	 * Description:	关闭等待框					
	 * Input:																						
	 * Output:		
	 * Return:			 
	**********************************************************/
	private void dismissDialogWait()
	{
		// Checking isShowing makes repeated calls harmless, since several reply paths may each try
		// to close the dialog.
		if (m_dialogWait != null && m_dialogWait.isShowing())
		{
			m_dialogWait.dismiss();
		}
	}
}
