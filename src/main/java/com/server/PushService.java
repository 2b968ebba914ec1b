package com.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.database.MaDataBase;
import com.seldeto.api.ComCore;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlServer;
import com.util.StringUtil;
import com.valrator.hdprocloud.MaApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Runs in the ":remote" process: keeps its own link to the account's panel, registers for pushes
 * and turns each pushed alarm into an alarm-log row and the ACTION_NAME broadcast. Started without
 * extras (polling, restart) it uses the IP, PORT and ID saved by the last start.
 */
public class PushService extends Service implements ComCore.CallBack {
	private long m_s64Handle = 0;
	private String m_strTarget;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences info = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		if (intent != null && intent.hasExtra("PORT")) {
			info.edit().putString("IP", intent.getStringExtra("IP")).putInt("PORT", intent.getIntExtra("PORT", -1))
					.putString("ID", intent.getStringExtra("ID")).commit();
		}
		final String strIp = info.getString("IP", "");
		final int s32Port = info.getInt("PORT", -1);
		final String strId = info.getString("ID", "");
		if (s32Port != -1) {
			new Thread() {
				public void run() {
					connect(strIp, s32Port, strId);
				}
			}.start();
		}
		return START_STICKY;
	}

	/**
	 * A running link to the same target is kept; otherwise the old one is closed and a new one
	 * opened and registered.
	 */
	private synchronized void connect(String strIp, int s32Port, String strId) {
		String strTarget = strIp + ":" + s32Port + "/" + strId;
		if (m_s64Handle != 0 && strTarget.equals(m_strTarget) && ComCore.CMIsRunning(m_s64Handle)) {
			return;
		}
		close();
		m_strTarget = strTarget;
		LogUtil.d("push " + strTarget);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(strIp);
		stNetInfo.setPort(s32Port);
		m_s64Handle = ComCore.CMOpenHandle(0);
		ComCore.CMSetCallBack(m_s64Handle, this);
		try {
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			ComCore.CMSetNetInfo(m_s64Handle, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
		ComCore.CMStartRun(m_s64Handle);
		byte[] bytesFrame = XmlServer.pushRegister(strId);
		ComCore.CMSendXml(m_s64Handle, bytesFrame, bytesFrame.length);
	}

	private synchronized void close() {
		if (m_s64Handle != 0) {
			ComCore.CMStopRun(m_s64Handle);
			ComCore.CMCloseHandle(m_s64Handle);
			m_s64Handle = 0;
		}
	}

	/**
	 * Pushes come as <Root><Push><Alarm> with Cid, Zone, ZoneName and Time; the register reply
	 * and anything else is ignored.
	 */
	@Override
	public void CMCallBack(int s32PackNum, byte[] bytesXml) {
		Document document = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(bytesXml));
		if (document == null || !"Alarm".equals(XmlDevice.getThirdLabel(document))) {
			return;
		}
		HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
		String strCid = XmlDevice.getStrResult(mapLabel.get("Cid"));
		String strZone = XmlDevice.getStrResult(mapLabel.get("Zone"));
		String strZoneName = XmlDevice.getStrResult(mapLabel.get("ZoneName"));
		String strTime = XmlDevice.getStrResult(mapLabel.get("Time"));
		LogUtil.d("push alarm " + strCid + " zone " + strZone);

		MaDataBase dataBase = new MaDataBase(this);
		dataBase.selectAlarmLogsTable(MaDataBase.TABLE_ALARM_LOG);
		if (!dataBase.tabIsExist(MaDataBase.TABLE_ALARM_LOG)) {
			dataBase.createTable();
		}
		dataBase.insertAlarmLogsData(strCid, StringUtil.formatDateTime(strTime), strZone, strZoneName);

		Intent intent = new Intent(MaApplication.ACTION_NAME);
		intent.putExtra("ALARM_CID", strCid);
		intent.putExtra("ALARM_ZONE", strZone);
		intent.putExtra("ALARM_ZONE_NAME", strZoneName);
		intent.putExtra("ALARM_TIME", strTime);
		sendBroadcast(intent, MaApplication.PERMISSION_BROADCAST);
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}
}
