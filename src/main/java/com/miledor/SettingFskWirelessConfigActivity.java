/*
 * Manages the panel's FSK wireless devices through CtrlManage requests. Replies reach m_handler as
 * 41222 documents told apart by label, or as 12287 on timeout. reloadList clears the list and asks
 * for GetWlsList from offset 0; each page appends its devices and requests the next offset while
 * more remain. Add starts FskStudy and waits in a dialog, and a long press confirms and sends
 * DelWlsDev for that row. m_bIsStudying and m_bIsDeleting record which request is outstanding.
 */
package com.miledor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tech.struct.StructFskWirelessDev;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ViewUtil;

import java.util.ArrayList;

/**
 * Lists the FSK wireless devices of the panel (GetWlsList, all pages), learns a new one
 * (FskStudy) and deletes one on long press (DelWlsDev).
 */
public class SettingFskWirelessConfigActivity extends MaBaseActivity {

	private Button m_btnAdd;
	private ListView m_lvList;
	private MaDeviceConfigAdapter m_adapterDeviceConfig;
	private ArrayList<StructMainPanelParaMux> m_listDevice;
	/**
	 * The study wait dialog, null until Add is first pressed. onStop cancels it and the timeout
	 * branch dismisses it.
	 */
	private Dialog m_dialog = null;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * True from Add until an error, a learnt code, a timeout or Cancel. FskStudy replies that
	 * arrive while it is false are ignored.
	 */
	private boolean m_bIsStudying;
	private boolean m_bIsDeleting;
	/**
	 * The list index of the row being deleted, set on long press. It supplies the panel position
	 * for the request and the row to drop on success.
	 */
	private int m_s32DelPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);

		m_btnAdd = (Button) findViewById(R.id.btn_add);
		m_lvList = (ListView) findViewById(R.id.lv_list);
		m_listDevice = new ArrayList<StructMainPanelParaMux>();
		m_adapterDeviceConfig = new MaDeviceConfigAdapter(this, m_listDevice);
		m_lvList.setAdapter(m_adapterDeviceConfig);

		m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int s32Position, long id) {
				// While a delete is outstanding, long presses are consumed without opening a
				// dialog.
				if (!m_bIsDeleting) {
					m_s32DelPos = s32Position;
					showDelDialog();
				}
				return true;
			}
		});

		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_sure, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_add, m_onClickListener);

		m_loadingView = (ImageView) findViewById(R.id.loading_icon);
		m_loadingView.setBackgroundResource(R.anim.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		reloadList();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (m_dialog != null && m_dialog.isShowing()) {
			m_dialog.cancel();
		}
	}

	private void reloadList() {
		// Cleared and redrawn before the request, so the paged replies append to an empty list.
		m_listDevice.clear();
		m_adapterDeviceConfig.notifyDataSetChanged();
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetWlsList");
		changeState(1);
	}

	/**
	 * Type 0 means idle (spinner off, Add shown) and 1 means busy (Add hidden, spinner on); other
	 * values do nothing.
	 */
	private void changeState(int s32Type) {
		switch (s32Type) {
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

	/**
	 * Type 2 becomes a remote, 3 a switch, and any other value a sensor of type 1. Names count
	 * from one, so position 0 gets its type's label followed by 1.
	 */
	private void addDevice(int s32Type, String strCode, int s32Pos) {
		StructMainPanelParaMux stDevice = new StructMainPanelParaMux();
		stDevice.setPosition(s32Pos);
		if (s32Type == 2) {
			stDevice.setDevType(2);
			stDevice.setRemoteName(getString(R.string.wireless_remote) + (s32Pos + 1));
			stDevice.setRemoteID(strCode);
		} else if (s32Type == 3) {
			stDevice.setDevType(3);
			stDevice.setSwitchName(getString(R.string.wireless_switch) + (s32Pos + 1));
			stDevice.setSwitchID(strCode);
		} else {
			stDevice.setDevType(1);
			stDevice.setZoneName(getString(R.string.wireless_sensor) + (s32Pos + 1));
			stDevice.setZoneID(strCode);
		}
		m_listDevice.add(stDevice);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsActivityFinished) {
				return false;
			}

			switch (msg.what) {
			case 12287:
				// Clears both flags and dismisses the wait dialog. The tip names the study timeout
				// only if a study was running.
				changeState(0);
				ToastUtil.showToastTips(m_bIsStudying ? R.string.device_config_dialog_timeout
						: R.string.all_network_timeout);
				m_bIsStudying = false;
				m_bIsDeleting = false;
				if (m_dialog != null) {
					m_dialog.dismiss();
				}
				break;
			case 41222:
				StructDocument stDocument = (StructDocument) msg.obj;
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLabel());
				if ("GetWlsList".equals(stDocument.getLabel())) {
					StructFskWirelessDev stFskDev = XmlDevice.parseFskWirelessDevList(stDocument.getDocument());
					if (stFskDev == null) {
						// An unparsable page stops paging; rows added by earlier pages stay in the
						// list.
						changeState(0);
						break;
					}
					for (StructFskWirelessDev.FskDev stDev : stFskDev.getList()) {
						addDevice(stDev.getType(), stDev.getCode(), stDev.getPos());
					}
					if (stFskDev.isbReqContinue()) {
						// Asks again from the offset the reply gives. The list is redrawn and the
						// spinner hidden only after the last page.
						CtrlManage.getSingleton().reqListbyName(m_handler,
								stFskDev.getS32ReqOffset(), "GetWlsList");
					} else {
						m_adapterDeviceConfig.notifyDataSetChanged();
						changeState(0);
					}
				} else if ("FskStudy".equals(stDocument.getLabel())) {
					StructSettingWirelessAutoCode stAutoCode = XmlDevice.parseFskWlsStudy(stDocument.getDocument());
					// The reply to a stop, or a reply without a learnt code, leaves the wait as it is.
					if (!m_bIsStudying || stAutoCode == null) {
						break;
					}
					if (stAutoCode.getErrNo() != 0) {
						m_bIsStudying = false;
						m_dialog.dismiss();
						ToastUtil.showToastTips(R.string.device_config_dialog_worng);
					} else if (stAutoCode.getCode() != null
							&& !stAutoCode.getCode().equals("000000000")) {
						// Success reloads the whole list from the panel instead of adding the
						// learnt device locally.
						m_bIsStudying = false;
						m_dialog.dismiss();
						ToastUtil.showToastTips(R.string.all_ctrl_success);
						reloadList();
					}
				} else if ("DelWlsDev".equals(stDocument.getLabel())) {
					// The spinner and flag are reset whether or not the delete succeeded.
					changeState(0);
					m_bIsDeleting = false;
					if (XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host", "DelWlsDev")) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
						// Drops the row locally, by the index saved at long press, instead of
						// reloading.
						m_listDevice.remove(m_s32DelPos);
						m_adapterDeviceConfig.notifyDataSetChanged();
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Back sets the finished flag so the handler drops late replies. Sure finishes
				// without setting it.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_sure:
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_add:
				// The handler runs on the thread that built this activity, so no reply is handled
				// before the flag and dialog below are set.
				CtrlManage.getSingleton().reqFskWirelessStudy(m_handler, true);
				m_bIsStudying = true;
				showWaitDialog();
				break;
			}
		}
	};

	private void showWaitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.device_config_dialog_tips));
		builder.setPositiveButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// Only a running study is stopped. If a reply already ended it, Cancel
						// just closes the dialog. The stop's own reply is then ignored, because
						// the flag is false.
						if (m_bIsStudying) {
							m_bIsStudying = false;
							CtrlManage.getSingleton().reqFskWirelessStudy(m_handler, false);
						}
					}
				});
		m_dialog = builder.create();
		m_dialog.show();
	}

	private void showDelDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.device_del);
		builder.setMessage(getString(R.string.index_del_dialog_message));
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Sends the device's panel position from the row, not its index in the
						// list.
						CtrlManage.getSingleton().reqDeleteFskWirelessDev(m_handler,
								m_listDevice.get(m_s32DelPos).getPosition());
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
}
