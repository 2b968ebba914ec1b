/*
 * Lists the wireless remotes, sensors and switches stored on a panel, and lets the user learn and
 * add a new device or delete one with a long press. Loading is a chain driven by replies to
 * m_handler: GetRemote pages come first, then GetSensor, then GetSwitch. Each page adds rows to
 * m_listStructMainPanelParaMux and raw codes to a per-type store. Adding runs learn, confirm,
 * save, and then a full reload from GetRemote. Deleting records the row at long press and removes
 * it when the matching reply arrives, with m_bIsDeleting blocking overlapping deletes.
 */
package com.miledor;

import android.app.Dialog;
import android.content.DialogInterface;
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

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaDeviceConfigAdapter;
import com.seldeto.manage.CtrlManage;
import com.valrator.hdprocloud.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ViewUtil;

import java.util.ArrayList;

public class SettingAlarmDevConfigActivity extends MaBaseActivity {

	/**
	 * Used only to log message codes the handler does not recognise.
	 */
	private final String TAG = "SmartPanel_" + getClass().getSimpleName();

	private Button m_btnAdd;
	/**
	 * Stays false until the switch list has finished loading, so btn_add does nothing during the
	 * first load.
	 */
	private boolean m_bIsAdd = false;

	private ListView m_lvList;

	/**
	 * True from delete confirmation until the delete reply or a network timeout; long presses are
	 * ignored while it is set.
	 */
	private boolean m_bIsDeleting;
	private MaDeviceConfigAdapter m_adapterDeviceConfig;

	/**
	 * Holds only the latest dialog built by showCodeDialog, not the delete dialog, so onStop, a
	 * timeout and the WlsStudy reply can close it.
	 */
	private Dialog m_dialog = null;
	private CustomDialog.Builder m_dialogBuilder;

	/**
	 * The value passed to showCodeDialog selects which message and buttons it builds.
	 */
	private final int DIALOG_TYPE_WAIT = 0;
	private final int DIALOG_TYPE_CHECK = 1;
	private final int DIALOG_TYPE_WRONG = 2;
	private final int DIALOG_TYPE_TIMEOUT = 3;
	private final int DIALOG_TYPE_REMOTE = 4;

	/**
	 * Raw code lists per type, including skipped entries; their sizes give display numbers and
	 * slot positions for the next page.
	 */
	private StructSettingWireless m_stRemote;
	private StructSettingWireless m_stSensor;
	private StructSettingWireless m_stSwitch;

	/**
	 * Last learned code from a WlsStudy reply; it is what the confirm button sends with
	 * reqWirelessSave.
	 */
	private StructSettingWirelessAutoCode m_stWirelessAutoCode;

	/**
	 * Rows shown in the list, for all three device types in load order.
	 */
	private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;

	private ImageView m_loadingView;

	private AnimationDrawable m_loadAnim;

	/**
	 * Display names indexed by the learned device type; bounds-checked before use.
	 */
	private String[] m_arrayDevTypes;

	/**
	 * Doubles as the delete command name and as the label that identifies the delete reply in the
	 * handler.
	 */
	private String m_strSettingName = null;
	/**
	 * Index into the displayed list, used to drop the row after a successful delete.
	 */
	private int m_s32DelPos;
	/**
	 * Device slot sent to the panel, which differs from m_s32DelPos once rows are skipped or
	 * removed.
	 */
	private int m_s32DevPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);

		m_btnAdd = (Button) findViewById(R.id.btn_add);

		m_lvList = (ListView) findViewById(R.id.lv_list);

		// The adapter starts with no data; it receives the row list later through updateData.
		m_adapterDeviceConfig = new MaDeviceConfigAdapter(this, null);

		m_lvList.setAdapter(m_adapterDeviceConfig);

		m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				if(!m_bIsDeleting){
					
					// The index, slot and command name are captured together so the later reply
					// acts on this row even if the user scrolls.
					m_s32DelPos = s32Position;
					StructMainPanelParaMux stMainPanelParaMux = m_listStructMainPanelParaMux
							.get(s32Position);
					int s32Type = stMainPanelParaMux.getDevType();
					
					m_s32DevPosition = stMainPanelParaMux.getPosition();
					
					// 2: 遥控, 1: 探测器, 3: 开关
					if(s32Type == 2){
						m_strSettingName = "SetRemote";
					}else if(s32Type == 1){
						m_strSettingName = "SetSensor";
					}else if(s32Type == 3){
						m_strSettingName = "SetSwitch";
					}
					
					showDelDialog();

				}
				// Returning false does not mark the long press as consumed.
				return false;
			}
		});

		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_sure, m_onClickListener);

		ViewUtil.setViewListener(this, R.id.btn_add, m_onClickListener);

		m_listStructMainPanelParaMux = new ArrayList<>();

		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);

		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_arrayDevTypes = getResources().getStringArray(R.array.WirelessType);

		m_stRemote = new StructSettingWireless();
		m_stSensor = new StructSettingWireless();
		m_stSwitch = new StructSettingWireless();

		// Starts the load chain at offset 0 and shows the spinner; later steps are issued from the
		// handler.
		CtrlManage.getSingleton().reqListbyName(m_handler, 0,
				"GetRemote");
		changeState(1);

		m_bIsDeleting = false;

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes a code dialog still on screen when the activity is no longer visible.
		if (m_dialog != null && m_dialog.isShowing()) {
			m_dialog.cancel();
		}
	}

	// 0: 加载完成, 1: 加载中
	private void changeState(int s32Type) {
		switch (s32Type) {
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnAdd.setVisibility(View.VISIBLE);
			break;

		// Case 1 falls into default, which only breaks.
		case 1:
			m_btnAdd.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();

		default:
			break;
		}
	}

	/**
	 * Builds a fresh builder on each call and replaces m_dialog. The confirm button of the check
	 * dialog saves the learned code. Its retry button reopens the wait dialog and asks the panel
	 * to learn again.
	 */
	public void showCodeDialog(int s32DialogType, String strDeviceId,
			String strDeviceName, int zoneType) {
		m_dialogBuilder = new CustomDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_tips);

		if (s32DialogType == DIALOG_TYPE_WAIT) {
			m_dialogBuilder
					.setMessage(getString(R.string.device_config_dialog_tips));
			m_dialogBuilder.setPositiveButton(R.string.all_decided,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		} else if (s32DialogType == DIALOG_TYPE_CHECK) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_sure_add)
					+ " "
					+ strDeviceName
					+ "\n"
					+ "ID: "
					+ strDeviceId);
			m_dialogBuilder.setPositiveButton(R.string.all_decided,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();

							CtrlManage.getSingleton().reqWirelessSave(
									m_handler, m_stWirelessAutoCode);

							changeState(1);
						}
					});
			m_dialogBuilder.setNegativeButton(R.string.device_retry,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();

							showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);

							CtrlManage.getSingleton().reqWirelessStudy(
									m_handler);
						}
					});
		} else if (s32DialogType == DIALOG_TYPE_WRONG) {
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_worng));
			m_dialogBuilder.setPositiveButton(R.string.all_decided,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		} else if (s32DialogType == DIALOG_TYPE_TIMEOUT) {
			m_dialogBuilder
					.setMessage(getString(R.string.device_config_dialog_timeout));
			m_dialogBuilder.setPositiveButton(R.string.all_decided,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		}

		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}

	/**
	 * Every reply arrives here. The callback returns false for every message, so messages are
	 * never marked handled.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			
			// Set by the back button so replies that arrive after leaving are dropped.
			if(m_bIsActivityFinished){
				return false;
			}

			switch (msg.what) {
			// On a network timeout the spinner stops, any open dialog closes and a pending delete
			// is given up, so a later long press can ask again.
			case 12287:
				changeState(0);
				m_bIsDeleting = false;
				if (m_dialog != null) {
					m_dialog.cancel();
				}
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			// Document replies are dispatched by their label string.
			case 41222:
				StructDocument stDocument = (StructDocument) msg.obj;

				if (stDocument != null && stDocument.getLabel() != null) {
					LogUtil.d("stDocument.getLabel() = "
							+ stDocument.getLabel());

					if (stDocument.getLabel().equals(
							"GetRemote")) {
						StructSettingWireless stSettingWireless = XmlDevice
								.parseWireless(stDocument.getDocument(),
										"GetRemote", false);

						if (stSettingWireless != null) {
							
							// Entries that are null or equal to the all-zero code get no row but
							// still take an index. Example: the first page holds 4 codes and entry
							// 1 is the all-zero code; rows get positions 0, 2 and 3 with name
							// numbers 1, 3 and 4. The next page starts from 4 stored codes.
							for (int i = 0; i < stSettingWireless.getList().size(); i++) {
								if (stSettingWireless.getList().get(i) != null
										&& !stSettingWireless.getList().get(i)
												.equals("000000000")) {
									StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();

									String strName = getString(R.string.wireless_remote)
											+ (m_stRemote.getList().size() + 1 + i);
									
									stMainPanelParaMux.setDevType(2);
									stMainPanelParaMux.setRemoteName(strName);

									stMainPanelParaMux
											.setRemoteID(stSettingWireless
													.getList().get(i));
									
									stMainPanelParaMux
											.setPosition(m_stRemote.getList()
													.size() + i);

									m_listStructMainPanelParaMux
											.add(stMainPanelParaMux);
								}
							}

							// The whole page is stored, skipped entries included, so the store
							// size keeps counting device slots across pages.
							m_stRemote.getList().addAll(
									stSettingWireless.getList());

							// While the panel reports more entries, the next page is requested
							// from the returned offset before moving to the next type.
							if (stSettingWireless.isReqContinue()) {
								CtrlManage.getSingleton().reqListbyName(
										m_handler,
										stSettingWireless.getOffset(),
										"GetRemote");
							} else {
								// Both branches move on to GetSensor. Only the non-empty branch
								// removes duplicates and passes the list to the adapter through
								// updateData.
								if (m_stRemote.getList().size() > 0) {

									filtedByRepeatCode();

									m_adapterDeviceConfig
											.updateData(m_listStructMainPanelParaMux);
									m_adapterDeviceConfig
											.notifyDataSetChanged();

									CtrlManage.getSingleton().reqListbyName(
											m_handler, 0,
											"GetSensor");

								} else {
									m_adapterDeviceConfig
											.notifyDataSetChanged();

									CtrlManage.getSingleton().reqListbyName(
											m_handler, 0,
											"GetSensor");
								}
							}
						}
					} else if (stDocument.getLabel().equals(
							"GetSensor")) {
						StructSettingWireless stSettingWireless = XmlDevice
								.parseWireless(stDocument.getDocument(),
										"GetSensor", false);

						// Same paging and skipping rules as the remote step, with type 1 and zone
						// fields.
						if (stSettingWireless != null) {

							 for (int i = 0; i < stSettingWireless.getList().size(); i++) {
								if (stSettingWireless.getList().get(i) != null
										&& !stSettingWireless.getList().get(i)
												.equals("000000000")) {
									StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();

									String strName = getString(R.string.wireless_sensor)
											+ (m_stSensor.getList().size() + 1 + i);

									stMainPanelParaMux
											.setDevType(1);
									stMainPanelParaMux.setZoneName(strName);

									stMainPanelParaMux
											.setZoneID(stSettingWireless
													.getList().get(i));
									stMainPanelParaMux.setPosition(m_stSensor.getList()
													.size() + i);

									m_listStructMainPanelParaMux
											.add(stMainPanelParaMux);
								}
							}

							m_stSensor.getList().addAll(
									stSettingWireless.getList());

							if (stSettingWireless.isReqContinue()) {
								CtrlManage.getSingleton().reqListbyName(
										m_handler,
										stSettingWireless.getOffset(),
										"GetSensor");
							} else {
								// Sensor codes that duplicate an existing sensor row are removed
								// before the switch step starts.
								if (m_stSensor.getList().size() > 0) {
									filtedByRepeatCode();
									m_adapterDeviceConfig
											.notifyDataSetChanged();

									CtrlManage.getSingleton().reqListbyName(
											m_handler, 0,
											"GetSwitch");
								} else {
									m_adapterDeviceConfig
											.notifyDataSetChanged();

									CtrlManage.getSingleton().reqListbyName(
											m_handler, 0,
											"GetSwitch");
								}
							}
						}
					} else if (stDocument.getLabel().equals(
							"GetSwitch")) {
						StructSettingWireless stSettingWireless = XmlDevice
								.parseWireless(stDocument.getDocument(),
										"GetSwitch", false);

						// Same rules with type 3 and switch fields. This is the last step of the
						// chain, so both ends stop the spinner and enable adding.
						if (stSettingWireless != null) {

							for (int i = 0; i < stSettingWireless.getList().size(); i++) {
								if (stSettingWireless.getList().get(i) != null
										&& !stSettingWireless.getList().get(i)
												.equals("000000000")) {
									StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();

									String strName = getString(R.string.wireless_switch)
											+ (m_stSwitch.getList().size() + 1 + i);

									stMainPanelParaMux
											.setDevType(3);
									stMainPanelParaMux.setSwitchName(strName);

									stMainPanelParaMux
											.setSwitchID(stSettingWireless
													.getList().get(i));
									stMainPanelParaMux
											.setPosition(m_stSwitch.getList()
													.size() + i);

									m_listStructMainPanelParaMux
											.add(stMainPanelParaMux);
								}
							}

							m_stSwitch.getList().addAll(
									stSettingWireless.getList());

							if (stSettingWireless.isReqContinue()) {
								CtrlManage.getSingleton().reqListbyName(
										m_handler,
										stSettingWireless.getOffset(),
										"GetSwitch");
							} else {
								if (m_stSwitch.getList().size() > 0) {
									filtedByRepeatCode();
									m_adapterDeviceConfig
											.notifyDataSetChanged();

									changeState(0);
									m_bIsAdd = true;
								} else {
									m_adapterDeviceConfig
											.notifyDataSetChanged();

									changeState(0);
									m_bIsAdd = true;
								}
							}
						}
					} else if (stDocument.getLabel().equals(
							"WlsStudy")) {
						// Closes the wait dialog that was shown when learning started.
						if (m_dialog != null) {
							m_dialog.cancel();
						}

						m_stWirelessAutoCode = XmlDevice
								.parseWlsStudy(stDocument.getDocument());

						if (m_stWirelessAutoCode != null) {

							if (!checkAnswerErr(m_stWirelessAutoCode)) {
								// A learned type outside the names array shows no confirmation
								// dialog.
								if (m_stWirelessAutoCode.getType() < m_arrayDevTypes.length) {
									showCodeDialog(
											DIALOG_TYPE_CHECK,
											m_stWirelessAutoCode.getCode(),
											m_arrayDevTypes[m_stWirelessAutoCode
													.getType()], 0);

								}
							}
						}
					} else if (stDocument.getLabel().equals(
							"WlsSave")) {

						int s32ErrNo = XmlDevice.parseErrNo(
								stDocument.getDocument(), "Host",
								"WlsSave");

						// On success, all rows and per-type stores are cleared and the whole chain
						// reloads from GetRemote. The new device then appears with renumbered
						// names and positions.
						if (s32ErrNo != 0) {
							errTips(s32ErrNo);
						} else {

							m_listStructMainPanelParaMux.clear();
							m_adapterDeviceConfig.notifyDataSetChanged();
							
							m_stRemote.getList().clear();
							m_stSensor.getList().clear();
							m_stSwitch.getList().clear();

							CtrlManage.getSingleton().reqListbyName(m_handler,
									0, "GetRemote");
							changeState(1);
						}
					} else if (stDocument.getLabel().equals(m_strSettingName)) {
						changeState(0);

						m_bIsDeleting = false;

						// The spinner and delete flag are reset before parsing, whatever the
						// result.
						boolean bIsSuccess = XmlDevice.parseSetSuccess(
								stDocument.getDocument(), m_strSettingName);
						
						if (bIsSuccess) {
							ToastUtil.showToastTips(R.string.all_ctrl_success);
							
							// Removes by the list index captured at long press. m_bIsDeleting
							// blocked new long presses until this reply or a timeout.
							m_listStructMainPanelParaMux.remove(m_s32DelPos);
							m_adapterDeviceConfig.updateData(m_listStructMainPanelParaMux);
							m_adapterDeviceConfig.notifyDataSetChanged();
						} else {
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}

				break;
			default:
				// Unrecognised message codes are only logged.
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	/**
	 * Returns true when the learned code cannot be used. A nonzero error number shows a toast
	 * first. A zero error with a null or all-zero code returns true without a toast. Only a real
	 * code with no error returns false.
	 */
	private boolean checkAnswerErr(StructSettingWirelessAutoCode stWirelessAutoCode) {

		int s32ErrNo = stWirelessAutoCode.getErrNo();
		if (s32ErrNo != 0) {
			errTips(s32ErrNo);
			return true;
		} else if (stWirelessAutoCode.getCode() != null
				&& !stWirelessAutoCode.getCode().equals("000000000")) {
			return false;
		}

		return true;

	}

	private void errTips(int s32ErrNo) {
		// Codes 1 and 2 show the same message; codes other than 1 to 3 show nothing.
		switch (s32ErrNo) {
		case 1:
			ToastUtil.showToastTips(R.string.device_config_dialog_worng);
			break;
		case 2:
			ToastUtil.showToastTips(R.string.device_config_dialog_worng);
			break;
		case 3:
			ToastUtil.showToastTips(R.string.wireless_unknown_dev);
			break;
		}
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only back marks the activity finished, so replies after sure are still handled until
			// the activity is gone.
			case R.id.btn_back:
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_sure:
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_add:
				// Ignored until the first full load has finished.
				if (m_bIsAdd) {

					// The learn request goes out before the wait dialog opens. Its reply cancels
					// m_dialog, which by then is the wait dialog.
					CtrlManage.getSingleton().reqWirelessStudy(m_handler);
					showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);

				}
				break;
			}
		}
	};

	/**
	 * The positive button sends the stored command name and slot with an empty value, then shows
	 * the spinner and sets the delete flag. Cancel leaves the flag unset, so another long press
	 * can start a new delete.
	 */
	public void showDelDialog() {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.device_del);
		builder.setMessage(getString(R.string.index_del_dialog_message));
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						CtrlManage.getSingleton().reqSetWirelessByName(m_handler, m_strSettingName, m_s32DevPosition, "");
						changeState(1);
						m_bIsDeleting = true;

						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	// 解决套码
	private void filtedByRepeatCode(){
		// 去除重复
		ArrayList<StructMainPanelParaMux> listTemp = new ArrayList<>();
		listTemp.clear();
        // The outer loop reads a snapshot so its indexes stay fixed while duplicates are removed
        // from the live list.
        listTemp.addAll(m_listStructMainPanelParaMux);
			
		// For each row, the live list is scanned for rows of the same type with an equal ID. The
		// first match is kept and each later match is removed, with j stepped back so no row is
		// skipped. Example: IDs A, B, A become A, B. When the outer loop reaches the removed A in
		// the snapshot, it finds only the first A and removes nothing more.
		for(int i=0; i<listTemp.size(); i++){
			StructMainPanelParaMux stDevice = listTemp.get(i);
			int s32Cnt = 0;
			for(int j=0; j<m_listStructMainPanelParaMux.size(); j++){	
				StructMainPanelParaMux stMuxDevice = m_listStructMainPanelParaMux.get(j);
				if((stDevice != null) && (stMuxDevice != null)){
					if(stMuxDevice.getDevType() == stDevice.getDevType()){
						if(stMuxDevice.getDevType() == 2){
							if((stMuxDevice.getRemoteID() != null)&&(stDevice.getRemoteID() != null)){
								if(stDevice.getRemoteID().equals(stMuxDevice.getRemoteID())){
									// The first equal row counts as 1 and stays, and may be the
									// row itself; only the second and later matches are removed.
									if(++s32Cnt > 1){
										m_listStructMainPanelParaMux.remove(j);
										j--;
									}
								}
							}
						}else if(stMuxDevice.getDevType() == 1){
							// Sensors are compared by zone ID and only against other sensors, so
							// equal IDs of different types are all kept.
							if((stMuxDevice.getZoneID() != null)&&(stDevice.getZoneID() != null)){
								if(stDevice.getZoneID().equals(stMuxDevice.getZoneID())){
									if(++s32Cnt > 1){
										m_listStructMainPanelParaMux.remove(j);
										j--;
									}
								}
							}
						}else if(stMuxDevice.getDevType() == 3){
							// Switches are compared by switch ID in the same way.
							if((stMuxDevice.getSwitchID() != null)&&(stDevice.getSwitchID() != null)){
								if(stDevice.getSwitchID().equals(stMuxDevice.getSwitchID())){
									if(++s32Cnt > 1){
										m_listStructMainPanelParaMux.remove(j);
										j--;
									}
								}
							}
						}

					}
				}
	
			}
		}
	}
	
}
