/*
 * Holds the single native link to the panel and turns requests and replies into handler messages.
 * Each request method stores its handler as m_handler and passes a frame to send, which arms a 15
 * s Timeout on that handler keyed by the frame's pack number. CMCallBack disarms the Timeout for a
 * reply's pack number, parses the reply and posts it to whatever handler is held at that moment,
 * which is the latest requester. setNetInfo must come before login, because login reads the stored
 * net info. The camera list kept here answers zone-to-camera lookups and is kept in step with
 * NetManageAll.
 */
package com.seldeto.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.seldeto.api.ComCore;
import com.valrator.hdprocloud.MaApplication;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The control link to the panel, sibling of NetManageAll. Replies go to the one held handler as
 * what 41222; a request without a reply within 15 s gives its sender what 12287.
 */
public class CtrlManage implements ComCore.CallBack {
	private static final long TIMEOUT_MS = 15000;
	private static CtrlManage m_singleton = null;
	/**
	 * The native handle; 0 means no link is open, and every native call checks for it.
	 */
	private long m_s64ComManage = 0;
	private StructNetInfo m_stNetInfo;
	/**
	 * The latest requester's handler; all replies and status messages go here.
	 */
	private Handler m_handler;
	private int m_s32PackNum = 0;
	private int m_s32DevStatus;
	private String m_strHostId;
	private StructMutilHashMapList m_stIpcSets;
	/**
	 * Pending timeouts by pack number. It is locked on itself because CMCallBack runs on the
	 * link's thread while requests come from the caller's.
	 */
	private final HashMap<Integer, Timeout> m_mapWait = new HashMap<Integer, Timeout>();

	private CtrlManage() {

	}

	/**
	 * The instance is created on the first call and returned on each later one.
	 */
	public static CtrlManage getSingleton() {
		if (m_singleton == null) {
			synchronized (CtrlManage.class) {
				if (m_singleton == null) {
					m_singleton = new CtrlManage();
				}
			}
		}
		return m_singleton;
	}

	public long getManage() {
		return m_s64ComManage;
	}

	/**
	 * Forgets the handle without closing it; the caller stops and closes it.
	 */
	public void resetManage() {
		m_s64ComManage = 0;
	}

	public void setNetInfo(StructNetInfo stNetInfo) {
		m_stNetInfo = stNetInfo;
	}

	/**
	 * Opens the link when there is none, applies the stored net info and sends the login. A null
	 * handler keeps the one held.
	 */
	public void login(Handler handler, String strUserId, String strPwd) {
		if (handler != null) {
			m_handler = handler;
		}
		// The handle is opened once and this object is registered for replies; later logins reuse
		// the handle.
		if (m_s64ComManage == 0) {
			m_s64ComManage = ComCore.CMOpenHandle(0);
			ComCore.CMSetCallBack(m_s64ComManage, this);
		}
		try {
			ByteArrayOutputStream baos = m_stNetInfo.getByteArrayOutputStream();
			ComCore.CMSetNetInfo(m_s64ComManage, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			// A failure to serialize the net info is only logged, and the login frame is still
			// sent.
			e.printStackTrace();
		}
		startRun();
		send(m_handler, XmlServer.login(strUserId, strPwd));
	}

	public void reqP2PServer(Handler handler) {
		m_handler = handler;
		send(handler, XmlDevice.getP2PServer());
	}

	/**
	 * The DID prefix the panel gave in its P2p reply, "" before one came.
	 */
	public String getP2pCodeHead() {
		return MaApplication.getContext().getSharedPreferences(MaApplication.getPreferencesName(),
				Context.MODE_PRIVATE).getString("MA_LOGIN_P2P_FLAG", "");
	}

	public void reqSimpleGetParam(Handler handler, String secondLabel, String thirdLabel, int arrayLabelId) {
		m_handler = handler;
		send(handler, XmlDevice.reqSimpleGet(secondLabel, thirdLabel, arrayLabelId));
	}

	public void ReqSimpleSet(Handler handler, String secondLabel, String thirdLabel,
			HashMap<String, String> mapLabel, String[] arrayLabel) {
		m_handler = handler;
		send(handler, XmlDevice.setSimplePara(secondLabel, thirdLabel, mapLabel, arrayLabel));
	}

	public void reqListbyName(Handler handler, int s32Offset, String thirdLabel) {
		m_handler = handler;
		send(handler, XmlDevice.getList(s32Offset, thirdLabel));
	}

	public void reqListbyName(Handler handler, int s32Offset, String secondLabel, String thirdLabel,
			int formatArrayId) {
		m_handler = handler;
		send(handler, XmlDevice.getList(s32Offset, secondLabel, thirdLabel, formatArrayId));
	}

	/**
	 * Uses the held handler both for the reply and for the timeout, so it only works after another
	 * request has set one.
	 */
	public void reqListbyName(int s32Offset, String thirdLabel) {
		send(m_handler, XmlDevice.getList(s32Offset, thirdLabel));
	}

	public void reqPhone(Handler handler, int s32Offset) {
		m_handler = handler;
		send(handler, XmlDevice.getPhone(s32Offset));
	}

	public void reqGetSendby(Handler handler, String strCid) {
		m_handler = handler;
		send(handler, XmlDevice.getSendby(strCid));
	}

	public void reqWirelessStudy(Handler handler) {
		m_handler = handler;
		send(handler, XmlDevice.getWirelessStudy());
	}

	public void reqWirelessSave(Handler handler, StructSettingWirelessAutoCode stWirelessAutoCode) {
		m_handler = handler;
		send(handler, XmlDevice.setWirelessSave(stWirelessAutoCode));
	}

	public void reqSetWirelessByName(Handler handler, String thirdLabel, int s32Position, String strCode) {
		m_handler = handler;
		send(handler, XmlDevice.SetWireless(thirdLabel, s32Position, strCode));
	}

	public void reqFskWirelessStudy(Handler handler, boolean bEnable) {
		m_handler = handler;
		send(handler, XmlDevice.startFskWirelessStudy(bEnable));
	}

	public void reqDeleteFskWirelessDev(Handler handler, int s32Position) {
		m_handler = handler;
		send(handler, XmlDevice.deleteFskWirelessDev(s32Position));
	}

	public void reqSettingByway(Handler handler, int s32Position, String strEnable) {
		m_handler = handler;
		send(handler, XmlDevice.setByway(s32Position, strEnable));
	}

	public void reqScanWirelessSwitch(Handler handler) {
		m_handler = handler;
		send(handler, XmlDevice.scanWirelessSwitch());
	}

	public void reqReboot(Handler handler) {
		m_handler = handler;
		send(handler, XmlDevice.reqRebootHost());
	}

	/**
	 * Every frame carries one, 0..9999, wrapping.
	 */
	public synchronized int getPackNum() {
		// The counter wraps after 9999 to 0, and synchronization keeps two callers from getting
		// the same number.
		m_s32PackNum = (m_s32PackNum + 1) % 10000;
		return m_s32PackNum;
	}

	/**
	 * Sends the frame and arms its 15 s timeout, which the reply with the same pack number
	 * disarms. A link that is not open sends nothing, so the timeout follows.
	 */
	private void send(Handler handler, byte[] bytesFrame) {
		if (bytesFrame == null) {
			return;
		}
		if (handler != null) {
			// The pack number is read from the frame itself as four decimal characters starting at
			// byte 8; for example, the characters 0042 give pack 42.
			Timeout timeout = new Timeout(handler, Integer.parseInt(new String(bytesFrame, 8, 4)));
			synchronized (m_mapWait) {
				// When a pending request already has the same pack number, its timeout is
				// cancelled and replaced, so only the newer request can still time out.
				Timeout old = m_mapWait.put(timeout.m_s32Pack, timeout);
				if (old != null) {
					old.m_handler.removeCallbacks(old);
				}
			}
			// A null handler arms no timeout; otherwise the timeout runs on the sender's handler,
			// not on m_handler.
			handler.postDelayed(timeout, TIMEOUT_MS);
		}
		if (m_s64ComManage != 0) {
			ComCore.CMSendXml(m_s64ComManage, bytesFrame, bytesFrame.length);
		}
	}

	private class Timeout implements Runnable {
		private final Handler m_handler;
		private final int m_s32Pack;

		Timeout(Handler handler, int s32Pack) {
			m_handler = handler;
			m_s32Pack = s32Pack;
		}

		@Override
		public void run() {
			synchronized (m_mapWait) {
				// The entry is removed only when it is still this Timeout, so a newer request that
				// reused the pack number keeps its own.
				if (m_mapWait.get(m_s32Pack) == this) {
					m_mapWait.remove(m_s32Pack);
				}
			}
			LogUtil.d("CtrlManage timeout, pack " + m_s32Pack);
			// The timeout goes to the handler that sent the request, even if another screen has
			// taken m_handler since.
			m_handler.sendEmptyMessage(12287);
		}
	}

	/**
	 * Called on the link's thread with each reply. The label is the third-level tag, else the
	 * second, else the root, as in NetManageAll.
	 */
	@Override
	public void CMCallBack(int s32PackNum, byte[] bytesXml) {
		Timeout timeout;
		synchronized (m_mapWait) {
			// A reply with no pending entry is still delivered below, only without a timeout to
			// cancel.
			timeout = m_mapWait.remove(s32PackNum);
		}
		if (timeout != null) {
			timeout.m_handler.removeCallbacks(timeout);
		}
		Document document = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(bytesXml));
		if (document == null) {
			return;
		}
		String[] xmlLabel = XmlDevice.getXmlLabel(document);
		StructDocument stDocument = new StructDocument();
		stDocument.setDocument(document);
		if (xmlLabel[2] != null) {
			stDocument.setLabel(xmlLabel[2]);
		} else if (xmlLabel[1] != null) {
			stDocument.setLabel(xmlLabel[1]);
		} else {
			stDocument.setLabel(xmlLabel[0]);
		}
		Message message = new Message();
		message.what = 41222;
		message.obj = stDocument;
		// The handler is read once, so the null check and the send use the same one even if
		// another thread replaces m_handler.
		Handler handler = m_handler;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * 0 arm, 1 disarm, 2 stay: posted to the held handler as 4660 "CurrentStatus" and broadcast
	 * as ARM_STATUS_CHANGED for MaIndexActivity when another screen holds the handler.
	 */
	public void setDevStatus(int s32Status) {
		m_s32DevStatus = s32Status;
		StructDocument stDocument = new StructDocument();
		stDocument.setLabel("CurrentStatus");
		Message message = new Message();
		message.what = 4660;
		message.obj = stDocument;
		if (m_handler != null) {
			m_handler.sendMessage(message);
		}
		// The broadcast is sent on every call, after the message, and setPackage keeps it inside
		// this app.
		Context context = MaApplication.getContext();
		Intent intent = new Intent("ARM_STATUS_CHANGED");
		intent.putExtra("ARM_STATUS", s32Status);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public int getDevStatus() {
		return m_s32DevStatus;
	}

	public boolean isRunning() {
		// Without a handle this returns false without calling into the native code.
		return m_s64ComManage != 0 && ComCore.CMIsRunning(m_s64ComManage);
	}

	/**
	 * Reconnects a stopped link; the handle is kept.
	 */
	public void startRun() {
		if (m_s64ComManage != 0) {
			ComCore.CMStartRun(m_s64ComManage);
		}
	}

	public void stopRun() {
		if (m_s64ComManage != 0) {
			ComCore.CMStopRun(m_s64ComManage);
		}
	}

	public void finalClose() {
		// Stops, then closes; the handle is then zeroed so the next login opens a new one.
		if (m_s64ComManage != 0) {
			ComCore.CMStopRun(m_s64ComManage);
			ComCore.CMCloseHandle(m_s64ComManage);
		}
		m_s64ComManage = 0;
	}

	public void setHostId(String strHostId) {
		m_strHostId = strHostId;
	}

	/**
	 * Rows of the panel's IpcList: Did, UserId, UserPsw, Zone, Enable.
	 */
	public void updateIpcSets(StructMutilHashMapList stIpcSets) {
		m_stIpcSets = stIpcSets;
	}

	/**
	 * The enabled camera linked to the zone, or null.
	 */
	public String getIpcDidByZoneNum(int s32Zone) {
		StructMutilHashMapList stIpcSets = m_stIpcSets;
		// The field is read into a local once, so a concurrent clearIpcList cannot null it during
		// the loop. The first matching row in list order wins, and any Enable value other than F
		// counts as enabled.
		if (stIpcSets != null) {
			for (HashMap<String, String> mapIpc : stIpcSets.getList()) {
				if (XmlDevice.getS32Value(mapIpc.get("Zone")) == s32Zone
						&& !"F".equals(XmlDevice.getStrResult(mapIpc.get("Enable")))) {
					return XmlDevice.getStrResult(mapIpc.get("Did"));
				}
			}
		}
		return null;
	}

	public void deleteOneIpc(String strDid) {
		StructMutilHashMapList stIpcSets = m_stIpcSets;
		if (stIpcSets != null) {
			List<HashMap<String, String>> listIpc = stIpcSets.getList();
			// The loop walks backwards so that a removal does not shift rows not yet checked;
			// every row with that Did is removed. strDid must not be null.
			for (int i = listIpc.size() - 1; i >= 0; i--) {
				if (strDid.equals(XmlDevice.getStrResult(listIpc.get(i).get("Did")))) {
					listIpc.remove(i);
				}
			}
		}
		// NetManageAll is told even when no camera list is held here.
		NetManageAll.getSingleton().removeOneIpc(strDid);
	}

	public void clearIpcList() {
		m_stIpcSets = null;
		NetManageAll.getSingleton().clearAllDeviceIpc();
	}

	/**
	 * Rewrites DevList.xml from the cameras NetManageAll holds.
	 */
	public void saveIpcListToFile() {
		// The file is first set up and then filled from the cameras NetManageAll holds.
		NetManageAll.getSingleton().initIpcListFile();
		NetManageAll.getSingleton().writeIpcListToFile();
	}
}
