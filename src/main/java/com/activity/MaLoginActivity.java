/*
 * Runs the login screen: it shows the stored account, lets the user pick another from a popup list
 * backed by the account table, and logs in through the CtrlManage singleton with m_handler as the
 * reply callback. LoginTask first turns the account's host into an address, from an IP literal, a
 * cached domain row or native resolution, and then arms a 15 second one-shot timer. m_handler
 * follows a chain of replies: Client, then P2p when Mode is 1, then GetVersion, and finally
 * LoginSucess. That method saves the session, starts the push service and opens the main screen.
 * Any dismissal of the wait dialog before success tears down the control handle on a background
 * thread.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adapter.AdapterAccount;
import com.android.LoadingDialog;
import com.database.MaDataBase;
import com.database.UserDataBase;
import com.seldeto.api.ComCore;
import com.seldeto.api.NetCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.server.PollingUtils;
import com.server.PushService;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.struct.StructAccount;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;
import com.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaLoginActivity extends Activity {
	private LinearLayout m_layoutUserId;
	private TextView m_tvUserId;
	private EditText m_edtPsw;

	/**
	 * Wait dialog shown during login; its dismiss listener also handles failures and timeouts, so
	 * every dismiss call here does more than hide it.
	 */
	private LoadingDialog m_dialogWait = null;

	private PopupWindow m_popupAccount = null;
	private ListView m_listAccout;
	private MaDataBase m_dataBase;
	private StructAccount m_Account;

	/**
	 * Set only by LoginSucess, before it dismisses the dialog, so the dismiss listener can tell
	 * success from failure and GetVersion replies can't open the main screen twice.
	 */
	private boolean m_bIsLoginSuccess = false;
	/**
	 * Kept across login attempts; it is set when no address could be taken from the domain table
	 * or native resolution failed, and it is cleared only when native resolution returns a valid
	 * IP.
	 */
	private boolean m_bIsNeedRetry = false;

	/**
	 * Snapshot of the connection values actually used by the last LoginTask; saveLoginInfo writes
	 * them to preferences.
	 */
	private String m_strIp;
	private int m_s32Port;
	private String m_strUserId;
	private String m_strUserPwd;

	private int m_s32Mode;

	/**
	 * Created by LoginTask; stopTimeTask cancels both the timer and its task.
	 */
	private Timer m_timer;
	private Task m_task;

	DialogInterface.OnDismissListener m_onDismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			// Login was not completed, so the control handle is reset and closed off the UI
			// thread; this is reached from failed replies, from the timeout message and from the
			// user cancelling the dialog.
			if (m_bIsLoginSuccess == false) {
				LogUtil.d("Stop");

				new AsyncTask() {

					@Override
					protected Object doInBackground(Object... params) {
						long s64CtrlManage = CtrlManage.getSingleton().getManage();
						CtrlManage.getSingleton().resetManage();
						ComCore.CMStopRun(s64CtrlManage);
						ComCore.CMCloseHandle(s64CtrlManage);
						MaApplication.removeAllKeepActivity();
						return null;
					}

				}.execute();

			}
			// Runs on every dismiss, success included, so a pending timeout can never fire after
			// the dialog is gone.
			stopTimeTask();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_login);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		m_Account = new StructAccount();

		m_tvUserId = (TextView) findViewById(R.id.tv_userId);
		m_edtPsw = (EditText) findViewById(R.id.edv_psw);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setOnDismissListener(m_onDismissListener);

		ViewUtil.setViewListener(this, R.id.btn_login, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_account, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_wifi, m_onClickListener);
		m_layoutUserId = (LinearLayout) ViewUtil.setViewListener(this, R.id.layout_userId, m_onClickListener);

		// The account table must exist before onResume runs, because onResume reads from it right
		// after onCreate.
		InitDB();

	}

	/**
	 * Builds a new popup on every tap, sized to the width of the user-id row; this must run before
	 * UpdataAdapter, which fills the m_listAccout list it creates.
	 */
	private void InitPopuWindow() {
		View popupView = this.getLayoutInflater().inflate(R.layout.popup_account, null);
		m_listAccout = (ListView) popupView.findViewById(R.id.lv_account);

		m_popupAccount = new PopupWindow(popupView, m_layoutUserId.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
				true);

		// 点击反馈
		m_popupAccount.setOutsideTouchable(true);
		// Outside touches dismiss a PopupWindow only when it has a background, so an empty
		// drawable is set.
		m_popupAccount.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Binds every row of the account table to the popup list, with the user type column going to
	 * the icon and the account column to the name.
	 */
	public void UpdataAdapter() {
		int nLayout = R.layout.item_common_h;
		String[] from = { MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT };
		int[] to = { R.id.iv_icon, R.id.tv_name };
		m_dataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);

		Cursor cur = m_dataBase.fetchAllAccountData();
		if (cur == null || cur.getCount() < 0)
			return;
		AdapterAccount adapterAccount = new AdapterAccount(this, nLayout, cur, from, to);
		m_listAccout.setAdapter(adapterAccount);
		m_listAccout.setOnItemClickListener(m_itemListener);

	}

	/**
	 * If the database version isn't 1, the account table is dropped and then created again below,
	 * because the existence check then fails.
	 */
	public void InitDB() {
		m_dataBase = new MaDataBase(this);

		if (m_dataBase.getVersion() != 1) {
			LogUtil.d("DB version is not right");
			m_dataBase.deleteTable(UserDataBase.TABLE_ACCOUNT);
		}

		m_dataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);

		if (!m_dataBase.tabIsExist(UserDataBase.TABLE_ACCOUNT)) {
			m_dataBase.createTable();
		}

	}

	OnClickListener m_onClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			int nViewId = v.getId();
			switch (nViewId) {
			case R.id.layout_userId:
				InitPopuWindow();
				UpdataAdapter();

				m_popupAccount.showAsDropDown(m_layoutUserId, 0, 0);
				break;
			case R.id.btn_login:
				LoginTask();
				break;
			// Leaving for another screen cancels any pending login timeout.
			case R.id.btn_account:
				intent.setClass(MaLoginActivity.this, MaAccountActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				stopTimeTask();
				break;
			case R.id.btn_wifi:
				intent.setClass(MaLoginActivity.this, MaWifiSmartConfigAcitvity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				stopTimeTask();
				break;

			}
		}
	};

	/**
	 * Selecting a row saves its row id, so onResume selects it again next time, and copies the row
	 * into m_Account and the two input fields.
	 */
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			m_popupAccount.dismiss();
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			SaveLoginId(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID)));

			m_Account.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
			m_Account.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
			m_Account.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
			m_Account.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
			m_Account.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
			m_Account.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
			m_Account.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
			m_Account.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));

			m_tvUserId.setText(m_Account.getAccount());
			m_edtPsw.setText(m_Account.getPsw());
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat ends the whole process. Every key returns false, so no key is
		// marked as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			LogUtil.d("Exit");
			System.exit(0);
		}
		return false;
	}

	/**
	 * The wait dialog is shown on the UI thread in onPreExecute; address lookup, the login request
	 * and timer setup run in doInBackground.
	 */
	private void LoginTask() {

		new AsyncTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				m_dialogWait.setText(getString(R.string.all_please_wait));
				m_dialogWait.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				String strIp = "";
				boolean bIsIp = false;
				// A host that is already an IP literal is used as is, and the domain table is
				// skipped.
				if (true == StringUtil.isIp(m_Account.getIp())) {
					strIp = m_Account.getIp();
					bIsIp = true;
				} else {
					m_dataBase.selectDomainTable(MaDataBase.TABLE_DOMAIN);
					// If there is no domain table, one is created and native resolution is forced,
					// since nothing can be cached yet.
					if (!m_dataBase.tabIsExist(MaDataBase.TABLE_DOMAIN)) {
						m_dataBase.createTable();
						m_bIsNeedRetry = true;
					} else {
						Cursor cur = m_dataBase.fetchDomainData(m_Account.getIp());
						if (cur != null && cur.moveToNext()) {
							strIp = cur.getString(cur.getColumnIndex(MaDataBase.KEY_DOMAIN_IP));
						} else {
							m_bIsNeedRetry = true;
						}
					}
				}

				// Resolve the domain natively; the result is a NUL-terminated buffer
				if (!bIsIp && m_bIsNeedRetry) {
					byte[] buf = new byte[16];
					NetCore.SIDomainToIp(buf, m_Account.getIp());
					int i = 0;
					// Finds the first zero byte. For example, an answer of 12 characters followed
					// by a zero gives i = 12, so only those 12 bytes are copied; with no zero, all
					// 16 bytes are kept.
					for (; i < 16; i++) {
						if (buf[i] == 0) {
							break;
						}
					}
					byte[] ip = new byte[i];
					System.arraycopy(buf, 0, ip, 0, i);
					try {
						// ISO-8859-1 turns each byte into exactly one character, which fits a
						// plain ASCII dotted address.
						strIp = new String(ip, "ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// A valid result is cached against the domain for later logins. Otherwise the
					// raw host name is passed on and the retry flag stays set.
					if (true == StringUtil.isIp(strIp)) {
						m_dataBase.insertDomainData(strIp, m_Account.getIp());
						m_bIsNeedRetry = false;
					} else {
						strIp = m_Account.getIp();
						m_bIsNeedRetry = true;
					}
				}

				LogUtil.d("ip = " + strIp);

				// The password typed in the field replaces the stored one before the login request
				// is sent.
				m_Account.setPsw(m_edtPsw.getText().toString());

				StructNetInfo stNetInfo = new StructNetInfo();

				stNetInfo.setDomain(strIp);
				stNetInfo.setPort(m_Account.getPort());

				CtrlManage.getSingleton().setNetInfo(stNetInfo);

				CtrlManage.getSingleton().login(m_handler, m_Account.getId(), m_Account.getPsw());

				m_strIp = strIp;
				m_s32Port = m_Account.getPort();
				m_strUserId = m_Account.getId();
				m_strUserPwd = m_Account.getPsw();

				m_timer = new Timer();
				m_task = new Task();
				// One-shot timeout: after 15000 ms Task posts 13107 to m_handler unless
				// stopTimeTask cancels it first.
				m_timer.schedule(m_task, 15000L);

				return null;
			}

		}.execute();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler " + "0x" + Integer.toHexString(msg.what));

			switch (msg.what) {
			// Replies carry a StructDocument whose label selects the step; a reply with a null
			// document or label is ignored.
			case 41222: {
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument != null && stDocument.getLabel() != null) {

					if (stDocument.getLabel().equals("Client")) {
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// Err "00" means success. Mode 1 stores true for MA_LOGIN_MODE and asks
						// for the P2P server next; any other Mode, or no Mode, stores false and
						// goes straight to GetVersion.
						if (XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
							SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(),
									Context.MODE_PRIVATE);
							Editor editor = info.edit();

							if (mapLabel.containsKey("Mode")
									&& (mapLabel.get("Mode") != null)) {
								m_s32Mode = XmlDevice.getS32Value(mapLabel.get("Mode"));
								if (m_s32Mode == 1) {
									editor.putBoolean("MA_LOGIN_MODE", true);
									CtrlManage.getSingleton().reqP2PServer(m_handler);
								} else {
									editor.putBoolean("MA_LOGIN_MODE", false);
									CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host",
											"GetVersion", R.array.GetVersionLabel);
								}
							} else {
								editor.putBoolean("MA_LOGIN_MODE", false);
								CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host",
										"GetVersion", R.array.GetVersionLabel);
							}

							editor.commit();

						} else {

							// Dismissing here also runs the teardown in m_onDismissListener,
							// because login has not succeeded.
							if (null != m_dialogWait) {
								m_dialogWait.dismiss();
							}

							stopTimeTask();

							ToastUtil.showToastTips(R.string.login_fail);

						}
					} else if (stDocument.getLabel().equals("P2p")) {
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(),
								Context.MODE_PRIVATE);
						Editor editor = info.edit();
						// Addr and Flag are each stored only if present; the P2P server is started
						// with Addr. GetVersion is requested either way.
						if (mapLabel.containsKey("Addr")
								&& (mapLabel.get("Addr") != null)) {
							String strAddr = XmlDevice.getStrResult(mapLabel.get("Addr"));
							editor.putString("MA_LOGIN_P2P_ADDR", strAddr);
							NetManageAll.getSingleton().startP2pServer(strAddr);
						}
						if (mapLabel.containsKey("Flag")
								&& (mapLabel.get("Flag") != null)) {
							String strP2pCodeHead = XmlDevice.getStrResult(mapLabel.get("Flag"));
							editor.putString("MA_LOGIN_P2P_FLAG", strP2pCodeHead);
						}

						editor.commit();

						CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host",
								"GetVersion", R.array.GetVersionLabel);
					} else if (stDocument.getLabel().equals("GetVersion")) {
						// GetPairServ is requested before Err is checked, so it is sent even when
						// this GetVersion reply reports an error.
						CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetPairServ", R.array.GetCenterNetRelayLabel);

						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());

						if (XmlDevice.getLabelResult(mapLabel.get("Err"))
								.equals("00")) {

							if (mapLabel.containsKey("DevType")) {
								String strValue = mapLabel.get("DevType");
								String strType = XmlDevice.getStringTypeValue(strValue);
								if (strType != null) {
									// DEFAULT maps to device type 0 and WIFI to 1; any other value
									// leaves the current type unchanged.
									if (strType.equals("DEFAULT")) {
										MaApplication.setDevType(0);
									} else if (strType.equals("WIFI")) {
										MaApplication.setDevType(1);
									}

								}
							}

							if (m_bIsLoginSuccess == false)
								LoginSucess();

						} else {
							m_dialogWait.dismiss();
							stopTimeTask();
							ToastUtil.showToastTips(R.string.login_fail);
						}
					}
				}
			}
				break;
			// Timeout posted by Task. The dismiss triggers the listener, which tears down the
			// handle and cancels the timer.
			case 13107:
				m_dialogWait.dismiss();
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			}

			return false;
		}
	});

	/**
	 * The success flag must be set before the dismiss, or the dismiss listener would close the
	 * handle that the main screen is about to use.
	 */
	private synchronized void LoginSucess() {
		LogUtil.d("LoginSucess");

		m_bIsLoginSuccess = true;
		m_dialogWait.dismiss();

		stopTimeTask();

		saveLoginInfo();

		Intent intentService = new Intent(MaApplication.getContext(), PushService.class);
		// The push service gets the account's host as entered, while saveLoginInfo stores the
		// resolved address held in m_strIp.
		intentService.putExtra("IP", m_Account.getIp());
		intentService.putExtra("PORT", m_Account.getPort());
		intentService.putExtra("ID", m_Account.getId());
		MaApplication.getContext().startService(intentService);
		PollingUtils.startPollingService(MaApplication.getContext(), 60, PushService.class,
				"SmartPanel_SmartPanelPushServer");

		Intent intent = new Intent();
		intent.setClass(MaLoginActivity.this, MaMainActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to this screen clears the IPC list and reloads the account.
		CtrlManage.getSingleton().clearIpcList();

		int nId = getLoginId();
		m_dataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);

		// Stored id 0 means no remembered account. An id whose row no longer exists is treated the
		// same way and falls through to the block below.
		if (nId != 0) {
			Cursor cursor = m_dataBase.fetchAccountData(nId);
			if (cursor.getCount() > 0) {
				m_Account.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
				m_Account.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
				m_Account.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
				m_Account.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
				m_Account.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
				m_Account.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
				m_Account.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
				m_Account.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));

				m_tvUserId.setText(m_Account.getAccount());
				m_edtPsw.setText(m_Account.getPsw());

			} else {
				nId = 0;
			}

		}
		if (nId == 0) {
			// Falls back to the last row of the account table and remembers its id for the next
			// resume.
			Cursor cursor = m_dataBase.fetchAllAccountData();
			cursor.moveToLast();
			if (cursor != null && cursor.getCount() > 0) {
				SaveLoginId(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID)));
				m_Account.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
				m_Account.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
				m_Account.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
				m_Account.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
				m_Account.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
				m_Account.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
				m_Account.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
				m_Account.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));

				m_tvUserId.setText(m_Account.getAccount());
				m_edtPsw.setText(m_Account.getPsw());
			}

		}

	}

	public void SaveLoginId(int nId) {

		SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = info.edit();

		editor.putInt("MA_LOGIN_ID", nId);
		editor.commit();
	}

	/**
	 * Returns 0 when no login id has been saved yet.
	 */
	public int getLoginId() {
		SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		int nId = info.getInt("MA_LOGIN_ID", 0);

		return nId;
	}

	/**
	 * Must run after LoginTask has filled the snapshot fields; LoginSucess calls it only after a
	 * login that started from LoginTask.
	 */
	public void saveLoginInfo() {
		SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		Editor editor = info.edit();
		editor.putString("MA_LOGIN_IP", m_strIp);
		editor.putInt("MA_LOGIN_PORT", m_s32Port);
		editor.putString("MA_LOGIN_USER_ID", m_strUserId);
		editor.putString("MA_LOGIN_USER_PWD", m_strUserPwd);
		editor.commit();
	}

	/**
	 * Posts the timeout code 13107 from the timer thread; the Handler delivers it on the looper
	 * that created it.
	 */
	class Task extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 13107;
			m_handler.sendMessage(msg);

		}
	}

	/**
	 * The null checks cover the case where no login has been started yet, so no timer exists;
	 * calling cancel again on a timer that is already cancelled has no effect.
	 */
	private void stopTimeTask() {
		if (m_task != null) {
			m_task.cancel();
		}

		if (m_timer != null) {
			m_timer.cancel();
		}

	}
}
