/*
 * Keeps one shared manager over a NetCore session. It opens the session once, registers itself as
 * the callback target, adds and removes devices by id, and sends XML requests such as login, built
 * through XmlDevice. Incoming data arrive in NACallBack, which reads a 32-byte id and parses the
 * rest as XML. It then answers keep-alives, updates cached device state and posts results to the
 * most recently registered Handler. Known devices are held both as an ordered list and as a map
 * keyed by id, and are mirrored to DevList.xml through XmlServer. Many NetCore calls are skipped
 * while the session value is 0, so init must run before devices are added; startP2pServer runs
 * init, sets the server address and starts the session on a background thread.
 */
package com.seldeto.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldeto.api.NetCore;
import com.valrator.hdprocloud.MaApplication;
import com.valrator.hdprocloud.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlServer;
import com.util.FileUtil;
import com.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class NetManageAll {
	 private final String TAG = "SmartPanel_" + this.getClass().getSimpleName();
	private static NetManageAll m_singleton = null;
	/**
	 * Value returned by NetCore.NAOpenHandle, where 0 means no session is open. Only init, destroy
	 * and resetManageAll change it.
	 */
	private long m_s64NetManageBase = 0;
	private Context m_context;
	private StructNetInfo m_stNetInfo;
	/**
	 * Local port written into every StructNetInfo that addDevice builds.
	 */
	private int m_s32P2pLocalPort = 8800;
	/**
	 * Id from the most recent addDevice call; isConnected checks only this id.
	 */
	private String m_strDid = "";
	private String m_strP2pServer = null;
	 /**
	  * Fallback server string, used by StartP2pServerThread when startP2pServer is given null.
	  */
	 private static final String DEFAULT_P2P_SERV = "EBGAEDBDKKJEHBJBEEGEEMEMHJMPGPNLGEENAJCGBPINKELACDBDDNOHHFKMJOKNBKNHLLCAPGNPAFDGIGMKICBFNKOBBJ";
	/**
	 * The list fixes the positions used by the index-based methods, and the map lets addIpcInfo
	 * reject a repeated id. The remove and clear methods update both so that they stay in step.
	 */
	private List<StructP2pDevInfo> m_listIpcInfo = new ArrayList<StructP2pDevInfo>();
	private HashMap<String, StructP2pDevInfo> m_hmIpcInfo = new HashMap<String, StructP2pDevInfo>();
	/**
	 * Cached values filled by setLoginInfo, setDevStatus and the CurrentStatus or SetAlarmStatus
	 * replies; they are not tied to any one device id.
	 */
	private int m_s32DevStatus;
	private int m_s32DevType;
	private int m_s32Version;
	private int m_s32Ch;
	private int m_s32VideoStatus;
	/**
	 * Receiver for every posted Message. Each method that takes a Handler replaces it, so replies
	 * go to whichever caller set it last.
	 */
	private Handler m_handler;

	private NetManageAll() {

	}

	/**
	 * The second null check inside the lock makes concurrent first calls share one instance.
	 */
	public static NetManageAll getSingleton() {
		if (m_singleton == null) {
			synchronized (NetManageAll.class) {
				if (m_singleton == null) {
					m_singleton = new NetManageAll();
				}
			}
		}
		return m_singleton;
	}
	
	public void registerHandler(Handler handler) {
		m_handler = handler;
	}

	/**
	 * A null handler drops the message silently.
	 */
	void sendMessage(Handler handler, Message message) {
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * The info is always stored, but it is pushed to NetCore only while a session is open.
	 */
	public void setNetInfo(StructNetInfo stNetInfo) {
		m_stNetInfo = stNetInfo;

		if (m_s64NetManageBase != 0) {
			try {
				ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
				// ndkapi
				NetCore.NASetNetInfo(m_s64NetManageBase, baos.toByteArray(), baos.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The address is kept so that the no-argument overload can send it again later.
	 */
	public void setP2pServerAddr(String strAddr) {
		m_strP2pServer = strAddr;
		// ndkapi
		NetCore.NASetServer(m_s64NetManageBase, strAddr);
	}

	public void setP2pServerAddr() {
		// ndkapi
		NetCore.NASetServer(m_s64NetManageBase, m_strP2pServer);
	}

	/**
	 * Does nothing when a session is already open. The callback target is registered before
	 * NAInit, so the session already knows this object when it initialises.
	 */
	public void init() {
		if (m_s64NetManageBase == 0) {
			Log.d(TAG, "NAOpenHandle()");
			m_s64NetManageBase = NetCore.NAOpenHandle(4);
			Log.d(TAG, "m_s64NetManageBase()");
			NetCore.NASetCallBack(m_s64NetManageBase, this);
			
			Log.d(TAG, "NAInit()");
			NetCore.NAInit(m_s64NetManageBase);
		}
	}

	public void startRun() {
		NetCore.NAStartRun(m_s64NetManageBase);
	}

	/**
	 * Only stops a session that is open and reports that it is running.
	 */
	public void stopRun() {
		if (m_s64NetManageBase != 0 && NetCore.NAIsRunning(m_s64NetManageBase)) {
			NetCore.NAStopRun(m_s64NetManageBase);
		}
	}

	public boolean isRunning() {
		return m_s64NetManageBase != 0 ? NetCore.NAIsRunning(m_s64NetManageBase) : false;
	}

	/**
	 * Stop and uninit both happen only while the session reports that it is running.
	 */
	public void unInit() {
		if (m_s64NetManageBase != 0 && NetCore.NAIsRunning(m_s64NetManageBase) ) {
			NetCore.NAStopRun(m_s64NetManageBase);
			NetCore.NAUnInit(m_s64NetManageBase);
		}
	}

	/**
	 * Closes the session and zeroes the value, so a later init opens a fresh one.
	 */
	public void destroy() {
		if (m_s64NetManageBase != 0) {
			NetCore.NACloseHandle(m_s64NetManageBase);
		}
		m_s64NetManageBase = 0;
	}

	/**
	 * Zeroes the value without closing anything, so the next init opens a new session.
	 */
	public void resetManageAll() {
		m_s64NetManageBase = 0;
	}

	public long getManageAll() {
		return m_s64NetManageBase;
	}

	/**
	 * Returns false when no device id has been added or no session is open.
	 */
	public boolean isConnected() {
		return m_strDid != "" && m_s64NetManageBase != 0 ? NetCore.NAIsConnected(
				m_s64NetManageBase, m_strDid) : false;
	}

	public String getDid() {
		return m_strDid;
	}

	/**
	 * Also replaces the shared handler, so later callback messages go to this caller.
	 */
	public int setDownLoadPath(Handler handlerActivity, String strDid, String strPath) {
		m_handler = handlerActivity;
		return NetCore.NASetDownloadPath(m_s64NetManageBase, strDid, strPath);
	}

	/**
	 * Serialises the id and local port and hands them to NAAddDev. m_strDid is updated even when
	 * no session is open. Returns -1 when the session is closed or serialisation throws; otherwise
	 * it returns NAAddDev's result.
	 */
	public int addDevice(String strUserId) {
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDid(strUserId);
		stNetInfo.setPort(m_s32P2pLocalPort);
		m_strDid = strUserId;
		try {
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			if(m_s64NetManageBase != 0)
			{
		
				return NetCore.NAAddDev(m_s64NetManageBase, baos.toByteArray(), baos.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void delDevice(String strUserId) {
		if(m_s64NetManageBase != 0)
      	{
			NetCore.NADelDev(m_s64NetManageBase, strUserId);
		}
	}

	/**
	 * Each value has the form "TYPE,byteLength|text", so "admin" becomes "STR,5|admin". The length
	 * counts bytes in the platform charset, so a multibyte character counts more than once. A null
	 * user id leaves out the UserId label, and a null password sends "PWD,0|". strUuid is the
	 * device id the request goes to.
	 */
	public void reqLogin(Handler handlerActivity, String strUuid, String strUserId,
			String strPsw) {
		m_handler = handlerActivity;
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		if (strUserId != null) {
			mapLabel.put("UserId", "STR," + strUserId.getBytes().length + "|" + strUserId);
		}

		if (strPsw != null) {
			mapLabel.put("UserPsw", "PWD," + strPsw.getBytes().length + "|" + strPsw);
		} else {
			mapLabel.put("UserPsw", "PWD,0|");
		}

		byte[] bytesXml = XmlDevice.setSimpleParaNoPrefix("Client", "Login", mapLabel,
				R.array.LoginLabel);

		if(m_s64NetManageBase != 0)
      	{
			NetCore.NAReqDeviceXmlLogin(m_s64NetManageBase, strUuid, bytesXml,
					bytesXml.length);
		}
	}

	/**
	 * A null id sends nothing; the request bytes go to NetCore unchanged.
	 */
	public void reqDeviceXml(Handler handlerActivity, String strDid, byte[] bytesXml) {
		m_handler = handlerActivity;

		if (strDid != null) {
			NetCore.NAReqDeviceXml(m_s64NetManageBase, strDid, bytesXml, bytesXml.length);
		}
	}

	/**
	 * Loads the label order from a string-array resource, then builds and sends the request like
	 * the overload below.
	 */
	public void ReqSimpleSet(Handler handlerActivity, String strDid, String secondLabel,
			String thirdLabel, HashMap<String, String> mapLabel, int arrayLabelId) {
		String[] arrayLabel = MaApplication.getContext().getResources()
				.getStringArray(arrayLabelId);
		byte[] bytesXml = XmlDevice.setSimpleParaNoPrefix(secondLabel, thirdLabel, mapLabel,
				arrayLabel);
		reqDeviceXml(handlerActivity, strDid, bytesXml);
	}

	public void ReqSimpleSet(Handler handlerActivity, String strDid, String secondLabel,
			String thirdLabel, HashMap<String, String> mapLabel, String[] arrayLabel) {

		byte[] bytesXml = XmlDevice.setSimpleParaNoPrefix(secondLabel, thirdLabel, mapLabel,
				arrayLabel);
		reqDeviceXml(handlerActivity, strDid, bytesXml);
	}

	/**
	 * Serialises the DOM and sends it through reqDeviceXml, which also replaces the shared
	 * handler.
	 */
	public void sendDocXmlRequest(Handler handler, String did, Document doc) {
		byte[] data = XmlDevice.docToBytes(doc);
		reqDeviceXml(handler, did, data);
	}

	/**
	 * Replaces the handler before searching, so messages that follow go to this caller.
	 */
	public void startSearchInfo(Handler handler) {
		m_handler = handler;
		if (m_s64NetManageBase != 0) {
			NetCore.NASearchOnce(m_s64NetManageBase);
		}
	}

	public void stopSearchInfo() {
		if (m_s64NetManageBase != 0) {
			NetCore.NAStopSearchInfo(m_s64NetManageBase);
		}
	}

	/**
	 * The first 32 bytes hold a GBK id. Reading them advances inStream, so the XML parse starts
	 * right after the id. Replies to a real device id are routed by label in this order: Alive,
	 * NmxOnline, NmxOffline, a bare Root, Alarm/Info, and then any reply with at least three
	 * labels.
	 */
	public void NACallBack(byte[] data) {
		LogUtil.d("NACallBack data = " + data.length);
		InputStream inStream= new ByteArrayInputStream(data);
		ReverseDataInput input = new ReverseDataInput(new DataInputStream(inStream));
		try {
			String strDid = StreamUtil.readStringGbk(input, 32);
			Message message = new Message();
			// For the all-zero id, a packet of exactly 32 bytes carries no body and is posted with
			// what 12285. A longer packet is parsed and posted like a device reply.
			if (strDid.equals("0000-000000-00000")) {
				if (data.length == 32) {
					message.what = 12285;
					if (m_handler != null) {
						m_handler.sendMessage(message);
					}
				} else if (data.length > 32) {
					Document document = XmlDevice.parseInStreamToDoc(inStream);
					String[] xmlLabel = XmlDevice.getXmlLabel(document);

					// A null label array means the body could not be read, so nothing is posted.
					if (xmlLabel == null) {
						return;
					}

					if (xmlLabel.length >= 3) {
						StructDocument stDocument = new StructDocument();
						stDocument.setDocument(document);
						// The deepest non-null label names the document; for example labels {Root,
						// Client, Login} give "Login".
						if (xmlLabel[2] != null) {
							stDocument.setLabel(xmlLabel[2]);
						} else if (xmlLabel[1] != null) {
							stDocument.setLabel(xmlLabel[1]);
						} else if (xmlLabel[0] != null) {
							stDocument.setLabel(xmlLabel[0]);
						}

						message.what = 4660;
						message.obj = stDocument;
						if (m_handler != null) {
							m_handler.sendMessage(message);
						}
					}
				}
			} else {
				Document document = XmlDevice.parseInStreamToDoc(inStream);
				String[] xmlLabel = XmlDevice.getXmlLabel(document);
				if (xmlLabel == null) {
					return;
				}

				if (xmlLabel[0] != null && xmlLabel[0].equals("Alive")) {// 过滤掉包含keep Alive字段的消息
					// The reply goes to the same id that sent the message, and nothing is posted
					// to the handler.
					byte[] bytesXml = XmlDevice.root();
					if (m_s64NetManageBase != 0) {
						NetCore.NAReqDeviceXml(m_s64NetManageBase, strDid, bytesXml,
								bytesXml.length);
					}
					LogUtil.i("Req a alive to server");
				} else if (xmlLabel[0] != null && xmlLabel[0].equals("NmxOnline")) {
					// online notifications need no handling
				} else if (xmlLabel[0] != null && xmlLabel[0].equals("NmxOffline")) {
					// Marks the cached device with run flag 1; processDevLogin sets it back to 0
					// on a successful login.
					updateDevOnlineStatus(strDid, 1);
				} else if (xmlLabel[0] != null && xmlLabel[0].equals("Root") && xmlLabel[1] == null) {
					LogUtil.i("Recv a alive from server");
				} else if (xmlLabel[1] != null && xmlLabel[1].equals("Alarm")
						&& xmlLabel[2] != null && xmlLabel[2].equals("Info")) {
					// Alarms go to XmlDevice.newAlarmEvent instead of the handler.
					StructDocument stDocument = new StructDocument();
					stDocument.setDocument(document);
					XmlDevice.newAlarmEvent(stDocument);
				} else if (xmlLabel.length >= 3) {
					StructDocument stDocument = new StructDocument();
					stDocument.setDocument(document);
					if (xmlLabel[2] != null) {
						stDocument.setLabel(xmlLabel[2]);
						// Turns keep-alive on for this id before updating the list entry. The
						// document is still posted below.
						if (xmlLabel[2] != null && xmlLabel[2].equals("Login")) {
							if (m_s64NetManageBase != 0) {
								NetCore.NAKeepAlive(m_s64NetManageBase, strDid, true);
							}

							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument
									.getDocument());
							processDevLogin(mapLabel, strDid);

						} else if (xmlLabel[2] != null && xmlLabel[2].equals("CurrentStatus")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument
									.getDocument());
							// A DevStatus or VideoStatus that fails to parse is ignored, so
							// updateDevStatus still runs with the previously cached value.
							if (mapLabel.containsKey("DevStatus")) {
								String strArm = XmlDevice.getLabelResult(mapLabel.get("DevStatus"));
								try {
									m_s32DevStatus = Integer.parseInt(strArm);
								} catch (Exception e) {
				
								}
							}

							if (mapLabel.containsKey("VideoStatus")) {
								try {
									m_s32VideoStatus = Integer.parseInt(XmlDevice
											.getLabelResult(mapLabel.get("VideoStatus")));
								} catch (NumberFormatException e) {

								}
							}

							// Posts its own CurrentStatus message when the id is known, so the
							// handler gets it in addition to the reply posted below.
							updateDevStatus(strDid, m_s32DevStatus);
						} else if (xmlLabel[2] != null && xmlLabel[2].equals("SetAlarmStatus")) {
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument
									.getDocument());
							// Status is only taken when Err is "00" and DevStatus is a number; any
							// other result leaves the cached status and the list entry unchanged.
							if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
									&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
								if (mapLabel.containsKey("DevStatus")) {
									String strArm = XmlDevice.getLabelResult(mapLabel.get("DevStatus"));
									try {
										m_s32DevStatus = Integer.parseInt(strArm);
										updateDevStatus(strDid, m_s32DevStatus);
									} catch (NumberFormatException e) {

									}
								}
							}
						}
					} else if (xmlLabel[1] != null) {
						stDocument.setLabel(xmlLabel[1]);
					} else if (xmlLabel[0] != null) {
						stDocument.setLabel(xmlLabel[0]);
					}

					// Every reply with three or more labels ends up here, including Login and
					// CurrentStatus.
					message.what = 4660;
					message.obj = stDocument;
					if (m_handler != null) {
						m_handler.sendMessage(message);
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			LogUtil.e("NACallBack Exception:" + e);
		}
		LogUtil.d("NACallBack finish");
	}

	/**
	 * The posted StructDocument has no document attached, so receivers must read getDevStatus for
	 * the value.
	 */
	public void setDevStatus(int status) {
		StructDocument stDocument = new StructDocument();
		stDocument.setLabel("CurrentStatus");
		m_s32DevStatus = status;
		Message message = new Message();
		message.what = 4660;
		message.obj = stDocument;
		if (m_handler != null) {
			m_handler.sendMessage(message);
		}
	}

	/**
	 * Only stores the values; nothing is posted or sent.
	 */
	public void setLoginInfo(int s32DevStatus, int s32DevType, int s32Version, int s32Ch,
			int s32VideoStatus) {
		m_s32DevStatus = s32DevStatus;
		m_s32DevType = s32DevType;
		m_s32Version = s32Version;
		m_s32Ch = s32Ch;
		m_s32VideoStatus = s32VideoStatus;
	}

	public int getDevType() {
		return m_s32DevType;
	}

	public int getDevStatus() {
		return m_s32DevStatus;
	}

	public int getCh() {
		return m_s32Ch;
	}

	public int getVideoStatus() {
		return m_s32VideoStatus;
	}

	public int getVideoListSize() {
		return m_listIpcInfo.size();
	}

	/**
	 * Returns -1 when the index is at or past the end. Only the list slot is replaced; m_hmIpcInfo
	 * keeps its earlier entry for that id.
	 */
	public int updateIpc(int index, StructP2pDevInfo stIpc) {
		if (index < m_listIpcInfo.size()) {
			m_listIpcInfo.set(index, stIpc);
			return 0;
		} else {
			return -1;
		}

	}

	public StructP2pDevInfo getIpcInfo(int s32Location) {
		return s32Location < m_listIpcInfo.size() ? m_listIpcInfo.get(s32Location) : null;
	}

	/**
	 * Linear scan that returns the first matching position, or -1 when the id is not in the list.
	 */
	public int getIpcPosition(String strDid) {
		for (int i = 0; i < m_listIpcInfo.size(); i++) {
			StructP2pDevInfo stP2pDevInfo = m_listIpcInfo.get(i);
			if (stP2pDevInfo.getDid() != null && strDid != null && strDid.equals(stP2pDevInfo.getDid())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A null or empty id returns null without scanning.
	 */
	public synchronized StructP2pDevInfo getIpcInfo(String strDid) {
		if (strDid == null || strDid.equals("")) {
			return null;
		} else {
			for (int i = 0; i < m_listIpcInfo.size(); i++) {
				StructP2pDevInfo stP2pDevInfo = m_listIpcInfo.get(i);
				if (stP2pDevInfo.getDid() != null && strDid != null && strDid.equals(stP2pDevInfo.getDid())) {
					return stP2pDevInfo;
				}
			}
		}
		return null;
	}

	/**
	 * A null or already known id is ignored. A new entry is appended and a login is requested at
	 * once. With isSaveFile set, the entry is written to the file only when the parsed file lacks
	 * its id; if the file cannot be parsed, nothing is written.
	 */
	public void addIpcInfo(StructP2pDevInfo stIpcInfo, boolean isSaveFile) {
		if(stIpcInfo.getDid() !=null){
			boolean bIsAdd =true;
			if(stIpcInfo.getDid() == null || stIpcInfo.getDid() != null && m_hmIpcInfo.containsKey(stIpcInfo.getDid()) )
			{
				bIsAdd = false;
			}
			if(bIsAdd){
				LogUtil.d("addIpcInfo()");
				m_hmIpcInfo.put(stIpcInfo.getDid(), stIpcInfo);
				m_listIpcInfo.add(stIpcInfo);
				reqSingleDevLogin(stIpcInfo.getDid());
				
				if(isSaveFile){
					Document docFile = XmlServer.readDevListXmlFile();
					List<StructP2pDevInfo> listIpcInfo = XmlServer.parseDevList(docFile);
					if(listIpcInfo != null){
						int nIndex = findIpc(listIpcInfo, stIpcInfo.getDid());
						if (nIndex == -1) {
							XmlServer.addToFile(stIpcInfo);
						}
					}
				}
				
			}
		}
	}

	/**
	 * Always ends with a freshly created file, deleting any existing one first.
	 */
	public synchronized void initIpcListFile(){
		File fileme = new File(MaApplication.getApkDataFilePath(), "DevList.xml");
		
		if (fileme.exists()) {
			FileUtil.deleteFile(fileme);
		}
		if (!fileme.exists()) {
			XmlServer.createDevListFile(fileme);
		}
	}
	/**
	 * An unreadable file is recreated and read again. In-memory ids missing from the file are
	 * appended and the document is saved. File entries that are not in memory are kept.
	 */
	public synchronized void writeIpcListToFile() {
		Document docFile = XmlServer.readDevListXmlFile();
		if (docFile == null) {
			File fileme = new File(MaApplication.getApkDataFilePath(), "DevList.xml");
			if (!fileme.exists()) {
				XmlServer.createDevListFile(fileme);
			} else {
				FileUtil.deleteFile(fileme);
				XmlServer.createDevListFile(fileme);
			}
			docFile = XmlServer.readDevListXmlFile();
		}

		if (docFile != null) {
			List<StructP2pDevInfo> ipcListFile = XmlServer.parseDevList(docFile);
			for (int i = 0; i < m_listIpcInfo.size(); i++) {
				StructP2pDevInfo stP2pDevInfo = m_listIpcInfo.get(i);

				if(stP2pDevInfo != null && stP2pDevInfo.getDid()!=null){
					int nIndex = findIpc(ipcListFile, stP2pDevInfo.getDid());
					if (nIndex == -1) {
						docFile = XmlDevice.addIpcToDoc(docFile, stP2pDevInfo);
					}
				}
			}

			XmlServer.saveIpcListToFile(docFile);
		} else {
			LogUtil.d("writeIpcListToFile error");
		}
	}

	public void modifyIpcToLocal(StructP2pDevInfo stIpcInfo, int position) {
		XmlServer.modifyPwdToFile(stIpcInfo, position);
	}
	
	/**
	 * The file is read on a separate thread, so this returns before the list is filled.
	 */
	public void readDevListFromFile() {
		ReadDevThread thRun = new ReadDevThread();
		thRun.start();
	}
	/**
	 * Requests a login for each file entry on the calling thread without adding it to the list.
	 * The password lookup therefore only finds devices already held in memory, and sends ""
	 * otherwise.
	 */
	public void readDevListDoLoginTask() {
		Document doc = XmlServer.readDevListXmlFile();
		List<StructP2pDevInfo> listIpcInfo = XmlServer.parseDevList(doc);
		if (listIpcInfo != null) {
			LogUtil.d("readDevListDoLoginTask listIpcInfo.size() = " + listIpcInfo.size());
			for (int i = 0; i < listIpcInfo.size(); i++) {
				StructP2pDevInfo stIpcInfo = listIpcInfo.get(i);
				if (stIpcInfo != null) {
					NetManageAll.getSingleton().reqSingleDevLogin(stIpcInfo.getDid());
				}
			}
		}
	}
	
	/**
	 * Each id is removed from NetCore while a session is open, then both collections are cleared.
	 */
	public void clearAllDeviceIpc() {
		if (m_listIpcInfo != null) {
			for (int i = 0; i < m_listIpcInfo.size(); i++) {
				StructP2pDevInfo stIpcInfo = m_listIpcInfo.get(i);
				if (stIpcInfo != null && stIpcInfo.getDid() != null) {
					// ndkapi
        			if(m_s64NetManageBase != 0)
	        		{	
					NetCore.NADelDev(m_s64NetManageBase, stIpcInfo.getDid());
				}
			}
			}
			m_listIpcInfo.clear();
		}

		if (m_hmIpcInfo != null) {
			m_hmIpcInfo.clear();
		}
	}
	
	/**
	 * Removes the first matching list entry. The map, the file and the NetCore removal are handled
	 * even when the list has no match.
	 */
	public void removeOneIpc(String strDid) {
		if(strDid != null){
			for (int i = 0; i < m_listIpcInfo.size(); i++) {
				StructP2pDevInfo stIpcInfo = m_listIpcInfo.get(i);
				if (stIpcInfo.getDid() != null && stIpcInfo.getDid().equals(strDid)) {
					m_listIpcInfo.remove(i);
					break;
				}
			}

			if (m_hmIpcInfo != null) {
				m_hmIpcInfo.remove(strDid);
			}

			XmlServer.removeIpcToFile(strDid);
			delDevice(strDid);
		}
	}

	/**
	 * Same removal as removeOneIpc, but by position; an index at or past the end is ignored.
	 */
	public void removeIpcInfo(int nIndex) {
		if (m_listIpcInfo != null && nIndex < m_listIpcInfo.size()) {
			StructP2pDevInfo stIpcInfo = m_listIpcInfo.get(nIndex);
			m_listIpcInfo.remove(nIndex);

			// ndkapi
			NetCore.NADelDev(m_s64NetManageBase, stIpcInfo.getDid());

			XmlServer.removeIpcToFile(stIpcInfo.getDid());

			if (m_hmIpcInfo != null) {
				m_hmIpcInfo.remove(stIpcInfo.getDid());
			}
		}
	}
	
	/**
	 * Drops the device from NetCore, then adds it again and logs in as "admin" with the stored
	 * password, or "" when the id is unknown.
	 */
	public void refreshIpcConnect(String strDid) {
		if (strDid != null) {
			// ndkapi
			if(m_s64NetManageBase != 0)
      		{
				NetCore.NADelDev(m_s64NetManageBase, strDid);
			}
			
			addDevice(strDid);
			StructP2pDevInfo stIpcInfo = NetManageAll.getSingleton().getIpcInfo(strDid);
			reqLogin(m_handler, strDid, "admin", stIpcInfo != null ? stIpcInfo.getPsw() : "");
		}
	}
	
	/**
	 * Same add-and-login as refreshIpcConnect, without removing the device first.
	 */
	public void reqSingleDevLogin(String strDid) {
			addDevice(strDid);
			StructP2pDevInfo stIpcInfo = NetManageAll.getSingleton().getIpcInfo(strDid);
			reqLogin(m_handler,strDid, "admin", stIpcInfo != null ? stIpcInfo.getPsw() : "");
	}

	/**
	 * Nothing changes unless Err is "00". Missing or non-numeric fields default to 0 and a missing
	 * name to null, and all of them overwrite the entry. The online broadcast is only sent for ids
	 * already in the list.
	 */
	private void processDevLogin(HashMap<String, String> mapLabel, String strDid) {
		LogUtil.d("processDevLogin()");
		if ("00".equals(XmlDevice.getLabelResult(mapLabel.get("Err")))) {
			int s32DevStatus = 0;
			if (mapLabel.containsKey("DevStatus")) {
				s32DevStatus = XmlDevice.getS32Value(mapLabel.get("DevStatus"));
			}

			int s32DevType = 0;
			if (mapLabel.containsKey("DevType")) {
				s32DevType = XmlDevice.getS32Value(mapLabel.get("DevType"));
			}
			
			int s32Version = 0;
			if (mapLabel.containsKey("Version")) {
				s32Version = XmlDevice.getS32Value(mapLabel.get("Version"));
			}
			
			int s32Ch = 0;
			if (mapLabel.containsKey("Ch")) {
				s32Ch = XmlDevice.getS32Value(mapLabel.get("Ch"));
			}
			
			int s32VideoStatus = 0;
			if (mapLabel.containsKey("VideoStatus")) {
				s32VideoStatus = XmlDevice.getS32Value(mapLabel.get("VideoStatus"));
			}
			
			String strDevName = null;
      		if (mapLabel.containsKey("DevName") && mapLabel.get("DevName") != null) {
      			strDevName = XmlDevice.getStrResult(mapLabel.get("DevName"));
      		}
      		
      		int s32DevNum = 0;
      		if (mapLabel.containsKey("UserNo") && mapLabel.get("UserNo") != null) {
      			s32DevNum = XmlDevice.getS32Value(mapLabel.get("UserNo"));
      		}
      		
			// The entry is changed in place, so the set call writes the same object back to its
			// position.
			int s32Index = NetManageAll.getSingleton().getIpcPosition(strDid);
			if (s32Index != -1) {
				StructP2pDevInfo stP2pDevInfo = NetManageAll.getSingleton().getIpcInfo(s32Index);
				if(stP2pDevInfo != null){
					LogUtil.d("processDevLogin() stP2pDevInfo");
					stP2pDevInfo.setDevStatus(s32DevStatus);
					stP2pDevInfo.setDevType(s32DevType);
					stP2pDevInfo.setVersion(s32Version);
					stP2pDevInfo.setVideoCh(s32Ch);
					stP2pDevInfo.setVideoStatus(s32VideoStatus);
					stP2pDevInfo.setRunFlag(0);
					stP2pDevInfo.setName(strDevName);
					stP2pDevInfo.setDevNum(s32DevNum);
					m_listIpcInfo.set(s32Index, stP2pDevInfo);
					sendBroadcastOnline(strDid);
				}
			}
		}
	}

	/**
	 * An unknown id changes nothing and posts nothing.
	 */
	public void updateDevStatus(String strDid, int s32DevStatus) {
		StructP2pDevInfo stP2pDevInfo = NetManageAll.getSingleton().getIpcInfo(strDid);
		if (stP2pDevInfo != null) {
			stP2pDevInfo.setDevStatus(s32DevStatus);

			Message message = new Message();
			StructDocument stDocument = new StructDocument();
			stDocument.setLabel("CurrentStatus");
			message.what = 4660;
			message.obj = stDocument;
			if (m_handler != null) {
				m_handler.sendMessage(message);
			}
		}
	}

	/**
	 * Only sets the run flag; no message is posted.
	 */
	private void updateDevOnlineStatus(String strDid, int s32DevStatus) {
		StructP2pDevInfo stP2pDevInfo = NetManageAll.getSingleton().getIpcInfo(strDid);
		if (stP2pDevInfo != null) {
			stP2pDevInfo.setRunFlag(s32DevStatus);
		}
	}
	
	/**
	 * Receivers listen for this action string and read the id from the "Did" extra.
	 */
	private void sendBroadcastOnline(String strDid){
		Intent intent = new Intent("ACTION_DEVICE_ONLINE-SmartPanel");
		intent.putExtra("Did", strDid);
		MaApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * Keeps the first entry for each id and skips null entries or null ids; null input gives an
	 * empty list.
	 */
	private List<StructP2pDevInfo> filterIpc(List<StructP2pDevInfo> listIpcInfo) {
		List<StructP2pDevInfo> listTmp = new ArrayList<StructP2pDevInfo>();
		HashMap<String, Integer> mapDidIndex = new HashMap<String, Integer>();
		if (listIpcInfo != null) {
			for (int i = 0; i < listIpcInfo.size(); i++) {
				StructP2pDevInfo stP2pDevInfo = listIpcInfo.get(i);
				if (stP2pDevInfo == null || stP2pDevInfo.getDid() == null) {
					continue;
				}

				if (!mapDidIndex.containsKey(stP2pDevInfo.getDid())) {
					listTmp.add(stP2pDevInfo);
					mapDidIndex.put(stP2pDevInfo.getDid(), i);
				}
			}
			return listTmp;
		} else {
			return listTmp;
		}

	}

	/**
	 * Skips null entries and null ids; returns -1 when the list or id is null or no entry matches.
	 */
	private int findIpc(List<StructP2pDevInfo> listIpcInfo, String strDid) {
		if (listIpcInfo != null && strDid != null) {
			for (int i = 0; i < listIpcInfo.size(); i++) {
				StructP2pDevInfo stP2pDevInfo = listIpcInfo.get(i);

				if (stP2pDevInfo == null || stP2pDevInfo.getDid() == null) {
					continue;
				} else if (strDid.equals(stP2pDevInfo.getDid())) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public String getP2pServer() {
		return m_strP2pServer;
	}
	
	/**
	 * Stores the address, which may be null, before the thread runs, so getP2pServer reflects the
	 * request at once.
	 */
	public void startP2pServer(String strAddr) {
		m_strP2pServer = strAddr;
		StartP2pServerThread th = new StartP2pServerThread(strAddr);
		th.start();
	}
	
	/**
	 * A null address falls back to DEFAULT_P2P_SERV. run calls init, then sets the address, then
	 * starts, so the session exists before the address is sent; init is skipped if a session is
	 * already open.
	 */
	private class StartP2pServerThread extends Thread {
		private String m_strAddr;

		public StartP2pServerThread(String strAddr) {
			if (strAddr != null) {
				m_strAddr = strAddr;
			} else {
				m_strAddr = DEFAULT_P2P_SERV;
			}
		}

		@Override
		public void run() {
			getSingleton().init();
			getSingleton().setP2pServerAddr(m_strAddr);
			getSingleton().startRun();
		}
	}

	/**
	 * Adds each file entry without writing it back, which also starts a login for each new id.
	 * GetDevList is posted only when the file parsed.
	 */
	private class ReadDevThread extends Thread {

		@Override
		public void run() {
			Document doc = XmlServer.readDevListXmlFile();
			List<StructP2pDevInfo> listIpcInfo = XmlServer.parseDevList(doc);
			if (listIpcInfo != null) {
				for (StructP2pDevInfo stIpcInfo : listIpcInfo) {
					NetManageAll.getSingleton().addIpcInfo(stIpcInfo, false);
				}

				StructDocument stDocument = new StructDocument();
				stDocument.setLabel("GetDevList");
				Message message = new Message();
				message.what = 4660;
				message.obj = stDocument;
				if (m_handler != null) {
					m_handler.sendMessage(message);
				}
			}
		}
	}

}
