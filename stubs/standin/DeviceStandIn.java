// Device stand-in: plays the alarm panel (framed XML over TCP, for ComCore), its IP cameras (for NetCore), the panel's alarm push and a SmartConfig receiver (UDP); starting values come from DeviceStandIn.txt beside it.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Panel: every Get/Set pair shares one group of values ("GetSys" and "SetSys" use [Sys]); a request
 * with Offset pages a list (5 rows a page); a Set with Pos changes one row of a list. Cameras speak
 * int32 length + 32-byte GBK device id + XML. Usage: java standin.DeviceStandIn [panel port]; the
 * cameras listen on the next port, SmartConfig on the panel's port number over UDP.
 */
public class DeviceStandIn {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ISO = Charset.forName("ISO-8859-1");
	private static final int PAGE = 5;
	private static final String[] WIRELESS = { null, "Sensor", "Remote", "Switch" };
	private static final String[] LOGIN_FIELDS = { "DevStatus", "DevType", "Version", "Ch", "VideoStatus", "DevName", "UserNo" };
	private static final Map<String, String> STATUS_CID = new HashMap<String, String>();
	static {
		STATUS_CID.put("3401", "TYP,ARM|0");
		STATUS_CID.put("1401", "TYP,DISARM|1");
		STATUS_CID.put("3441", "TYP,STAY|2");
	}

	private final Map<String, Map<String, String>> m_mapParam = new HashMap<String, Map<String, String>>();
	private final Map<String, List<Map<String, String>>> m_mapList = new HashMap<String, List<Map<String, String>>>();
	private final List<OutputStream> m_listPush = new ArrayList<OutputStream>();
	private final Map<String, Socket> m_mapTalk = new HashMap<String, Socket>();
	private final Set<Socket> m_setClient = new HashSet<Socket>();
	private final ServerSocket m_panel;
	private final ServerSocket m_camera;
	private final DatagramSocket m_smartConfig;
	private final Random m_random = new Random();
	private String m_strLastControl;
	private String[] m_strLastSmartConfig;
	private int m_s32PushPack;
	private int m_s32StudyType;
	private boolean m_bVerbose;

	/** Port 0 picks free ports. */
	public DeviceStandIn(int s32Port) throws IOException {
		load();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		m_panel = new ServerSocket(s32Port, 50, loopback);
		m_camera = new ServerSocket(s32Port == 0 ? 0 : s32Port + 1, 50, loopback);
		m_smartConfig = new DatagramSocket(new InetSocketAddress(loopback, s32Port));
		accept(m_panel, true);
		accept(m_camera, false);
		daemon(new Runnable() {
			public void run() {
				smartConfig();
			}
		});
	}

	public int getPanelPort() {
		return m_panel.getLocalPort();
	}

	public int getCameraPort() {
		return m_camera.getLocalPort();
	}

	public int getSmartConfigPort() {
		return m_smartConfig.getLocalPort();
	}

	public synchronized void stop() {
		close(m_panel);
		close(m_camera);
		m_smartConfig.close();
		for (Socket socket : m_setClient) {
			close(socket);
		}
	}

	/** A held value as the panel sends it, e.g. getValue("AlarmStatus", "DevStatus") gives "TYP,DISARM|1". */
	public synchronized String getValue(String strGroup, String strLabel) {
		return param(strGroup).get(strLabel);
	}

	/** Changes a held value as editing the data file would, e.g. setValue("Client", "Mode", "S32,0,1|0") for a panel reached by TCP. */
	public synchronized void setValue(String strGroup, String strLabel, String strValue) {
		param(strGroup).put(strLabel, strValue);
	}

	/** A copy of a held list; a row of plain values has them under "". */
	public synchronized List<Map<String, String>> getList(String strName) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : list(strName)) {
			list.add(new LinkedHashMap<String, String>(row));
		}
		return list;
	}

	/** Leaves a label out of a held list row, as a panel that does not send it, e.g. dropLabel("SwitchInfo", 0, "Status"). */
	public synchronized void dropLabel(String strName, int s32Row, String strLabel) {
		list(strName).get(s32Row).remove(strLabel);
	}

	/** The last control a camera received other than login, playback search and talk-back: "did label field=value ...". */
	public synchronized String getLastControl() {
		return m_strLastControl;
	}

	/** SSID, key and device name of the last SmartConfig packet. */
	public synchronized String[] getLastSmartConfig() {
		return m_strLastSmartConfig;
	}

	/** Pushes an alarm to every registered push client and returns how many got it; arm, disarm and stay CIDs also set the arm state. */
	public synchronized int sendAlarm(String strCid, int s32Zone) {
		if (STATUS_CID.containsKey(strCid)) {
			param("AlarmStatus").put("DevStatus", STATUS_CID.get(strCid));
		}
		String strName = "Zone " + s32Zone;
		String strXml = "<Root><Push><Alarm>" + el("Cid", "STR," + strCid.length() + "|" + strCid)
				+ el("Zone", "S32,0,255|" + s32Zone) + el("ZoneName", "STR," + strName.length() + "|" + strName)
				+ el("Time", "DTA,19|" + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()))
				+ "</Alarm></Push></Root>";
		m_s32PushPack = (m_s32PushPack + 1) % 10000;
		for (OutputStream output : new ArrayList<OutputStream>(m_listPush)) {
			try {
				frame(output, "@ieM", String.format("%04d", m_s32PushPack), strXml);
			} catch (IOException e) {
				m_listPush.remove(output);
			}
		}
		return m_listPush.size();
	}

	public static void main(String[] args) throws Exception {
		DeviceStandIn standIn = new DeviceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 18034);
		standIn.m_bVerbose = true;
		System.out.println("panel 127.0.0.1:" + standIn.getPanelPort() + " user " + standIn.getValue("Account", "Id")
				+ " password " + standIn.getValue("Account", "Pwd") + "; cameras 127.0.0.1:" + standIn.getCameraPort()
				+ "; SmartConfig UDP 127.0.0.1:" + standIn.getSmartConfigPort());
		System.out.println("type: alarm <cid> <zone>");
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		for (String strLine; (strLine = reader.readLine()) != null;) {
			String[] words = strLine.trim().split("\\s+");
			if (words.length == 3 && words[0].equals("alarm")) {
				System.out.println("alarm sent to " + standIn.sendAlarm(words[1], Integer.parseInt(words[2])) + " push client(s)");
			} else if (strLine.trim().length() > 0) {
				System.out.println("type: alarm <cid> <zone>");
			}
		}
		Thread.currentThread().join();
	}

	private void load() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				DeviceStandIn.class.getResourceAsStream("DeviceStandIn.txt"), UTF8));
		Map<String, String> params = null;
		List<Map<String, String>> rows = null;
		for (String strLine; (strLine = reader.readLine()) != null;) {
			strLine = strLine.trim();
			if (strLine.length() == 0 || strLine.startsWith("#")) {
				continue;
			}
			if (strLine.startsWith("[list ")) {
				rows = list(strLine.substring(6, strLine.length() - 1));
			} else if (strLine.startsWith("[")) {
				params = param(strLine.substring(1, strLine.length() - 1));
				rows = null;
			} else if (rows != null) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				if (strLine.contains("=")) {
					for (String strPair : strLine.split(";")) {
						row.put(strPair.substring(0, strPair.indexOf('=')), strPair.substring(strPair.indexOf('=') + 1));
					}
				} else {
					row.put("", strLine);
				}
				rows.add(row);
			} else {
				params.put(strLine.substring(0, strLine.indexOf('=')), strLine.substring(strLine.indexOf('=') + 1));
			}
		}
		reader.close();
	}

	/** A group of values; "Sendby/1100" starts as a copy of "Sendby". */
	private Map<String, String> param(String strName) {
		Map<String, String> params = m_mapParam.get(strName);
		if (params == null) {
			params = new LinkedHashMap<String, String>();
			if (strName.contains("/")) {
				params.putAll(param(strName.substring(0, strName.indexOf('/'))));
			}
			m_mapParam.put(strName, params);
		}
		return params;
	}

	private List<Map<String, String>> list(String strName) {
		List<Map<String, String>> rows = m_mapList.get(strName);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			m_mapList.put(strName, rows);
		}
		return rows;
	}

	private void accept(final ServerSocket server, final boolean bPanel) {
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						synchronized (DeviceStandIn.this) {
							m_setClient.add(socket);
						}
						daemon(new Runnable() {
							public void run() {
								try {
									if (bPanel) {
										panelClient(socket);
									} else {
										cameraClient(socket);
									}
								} catch (Exception e) {
								}
								synchronized (DeviceStandIn.this) {
									m_setClient.remove(socket);
								}
								close(socket);
							}
						});
					}
				} catch (IOException e) {
				}
			}
		});
	}

	private void panelClient(Socket socket) throws Exception {
		DataInputStream input = new DataInputStream(socket.getInputStream());
		OutputStream output = socket.getOutputStream();
		byte[] bytesHead = new byte[16];
		try {
			while (true) {
				input.readFully(bytesHead);
				String strHead = new String(bytesHead, ISO);
				byte[] bytesXml = new byte[Integer.parseInt(strHead.substring(4, 8))];
				input.readFully(bytesXml);
				input.readFully(bytesHead, 0, 4);
				String strReply = panel(new String(bytesXml, UTF8), output);
				if (strReply != null) {
					frame(output, strHead.substring(0, 4), strHead.substring(8, 12), strReply);
				}
			}
		} finally {
			synchronized (this) {
				m_listPush.remove(output);
			}
		}
	}

	private synchronized String panel(String strXml, OutputStream output) throws Exception {
		Element second = first(parse(strXml));
		Element third = second != null ? first(second) : null;
		if (third == null) {
			return null;
		}
		String strThird = third.getTagName();
		Map<String, String> req = children(third);
		// a test's setValue("Unanswered", "GetLog", "5") leaves that request (its Offset, "" if none) unanswered once, as a busy panel may
		if (value(req.get("Offset")).equals(param("Unanswered").get(strThird))) {
			param("Unanswered").remove(strThird);
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String strErr = "00";
		if (strThird.equals("Client")) {
			if (value(req.get("Id")).equals(getValue("Account", "Id")) && value(req.get("Pwd")).equals(getValue("Account", "Pwd"))) {
				fields(sb, param("Client"));
			} else {
				strErr = "01";
			}
		} else if (strThird.equals("P2p")) {
			String strAddr = "127.0.0.1:" + getCameraPort();
			String strFlag = value(list("Camera").get(0).get("Did")).split("-")[0];
			sb.append(el("Addr", "STR," + strAddr.length() + "|" + strAddr)).append(el("Flag", "STR," + strFlag.length() + "|" + strFlag));
		} else if (strThird.equals("Push")) {
			if (!m_listPush.contains(output)) {
				m_listPush.add(output);
			}
			sb.append(el("Id", req.get("Id")));
		} else if (strThird.equals("SetAlarmStatus")) {
			String strStatus = value(req.get("DevStatus"));
			if (strStatus.length() > 0 && !strStatus.equals("3")) {
				param("AlarmStatus").put("DevStatus", req.get("DevStatus"));
			}
			sb.append(el("DevStatus", getValue("AlarmStatus", "DevStatus")));
		} else if (strThird.equals("WlsStudy")) {
			m_s32StudyType = m_s32StudyType % 3 + 1;
			List<Map<String, String>> rows = list(WIRELESS[m_s32StudyType]);
			int s32Pos = 0;
			while (s32Pos < rows.size() && !value(rows.get(s32Pos).get("")).equals("000000000")) {
				s32Pos++;
			}
			// a full list has no slot to learn into
			strErr = s32Pos < rows.size() ? "00" : "02";
			sb.append(el("Type", "TYP,NO|" + m_s32StudyType)).append(el("Num", "S32,0,255|" + s32Pos))
					.append(el("Code", "STR,9|" + (100000000 + m_random.nextInt(900000000))));
		} else if (strThird.equals("WlsSave")) {
			int s32Type = toInt(req.get("Type"));
			if (s32Type < 1 || s32Type > 3) {
				strErr = "03";
			} else {
				List<Map<String, String>> rows = list(WIRELESS[s32Type]);
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("", req.get("Code"));
				int s32Pos = toInt(req.get("Num"));
				if (s32Pos < rows.size()) {
					rows.set(s32Pos, row);
				} else {
					rows.add(row);
				}
			}
		} else if (strThird.equals("SwScan")) {
			List<Map<String, String>> rows = list("SwList");
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("Num", "S32,0,255|" + (rows.size() + 1));
			row.put("Mac", String.format("MAC,17|00.11.22.33.44.%02x", rows.size() + 1));
			rows.add(row);
		} else if (strThird.equals("OpSwitch")) {
			Map<String, String> row = row("SwitchInfo", toInt(req.get("Pos")));
			if (row != null) {
				row.put("Status", "S32,0,3|" + (value(req.get("En")).equals("T") ? 1 : 0));
				sb.append(el("Pos", req.get("Pos"))).append(el("Status", row.get("Status")));
			} else {
				strErr = "01";
			}
		} else if (strThird.equals("FskStudy")) {
			// Study T learns one device into the FSK list WlsList at the next free Num; F stops
			boolean bStudy = value(req.get("Study")).equals("T");
			sb.append(el("Status", "S32,0,1|" + (bStudy ? 1 : 0)));
			if (bStudy) {
				m_s32StudyType = m_s32StudyType % 3 + 1;
				int s32Num = 0;
				for (Map<String, String> row : list("WlsList")) {
					s32Num = Math.max(s32Num, toInt(row.get("Num")) + 1);
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("Num", "S32,0,99|" + s32Num);
				row.put("Type", "TYP,NO|" + m_s32StudyType);
				row.put("Code", "STR,9|" + (100000000 + m_random.nextInt(900000000)));
				list("WlsList").add(row);
				fields(sb, row);
			}
		} else if (strThird.equals("DelWlsDev")) {
			strErr = list("WlsList").remove(find(list("WlsList"), "Num", value(req.get("Num")))) ? "00" : "01";
			sb.append(el("Num", req.get("Num")));
		} else if (strThird.matches("Ipc(Add|Edit|Del)")) {
			strErr = ipc(strThird, req);
			fields(sb, req);
		} else {
			strErr = host(strThird, req, sb);
		}
		if (m_bVerbose) {
			System.out.println("panel " + strThird + " -> ERR|" + strErr);
		}
		return reply(second.getTagName(), strThird, sb, strErr);
	}

	/** IpcAdd, IpcEdit and IpcDel change the camera list IpcList, found by Did. */
	private String ipc(String strThird, Map<String, String> req) {
		List<Map<String, String>> rows = list("IpcList");
		Map<String, String> found = find(rows, "Did", value(req.get("Did")));
		if (strThird.equals("IpcAdd") && found == null) {
			found = new LinkedHashMap<String, String>();
			rows.add(found);
		} else if (strThird.equals("IpcDel") && found != null) {
			rows.remove(found);
			return "00";
		} else if (!strThird.equals("IpcEdit") || found == null) {
			return "01";
		}
		update(found, req);
		return "00";
	}

	/** Get reads the group (an Err held in it is the reply's Err) and pages the list when Offset is asked (IpcList, SwList too); Set with Pos changes a list row; any other Set changes the group. */
	private String host(String strThird, Map<String, String> req, StringBuilder sb) {
		String strName = strThird.startsWith("Get") || strThird.startsWith("Set") ? strThird.substring(3) : strThird;
		if (value(req.get("Cid")).length() > 0) {
			strName += "/" + value(req.get("Cid"));
		}
		if (strThird.startsWith("Get") || req.containsKey("Offset")) {
			Map<String, String> params = param(strName);
			for (Map.Entry<String, String> entry : req.entrySet()) {
				String strValue = params.containsKey(entry.getKey()) ? params.get(entry.getKey()) : entry.getValue();
				if (!Arrays.asList("Total", "Offset", "Ln", "Err").contains(entry.getKey()) && strValue.length() > 0) {
					sb.append(el(entry.getKey(), strValue));
				}
			}
			if (req.containsKey("Offset")) {
				page(sb, list(strName), toInt(req.get("Offset")), PAGE);
			}
			return params.containsKey("Err") ? value(params.get("Err")) : "00";
		}
		fields(sb, req);
		if (!req.containsKey("Pos")) {
			update(param(strName), req);
			return "00";
		}
		Map<String, String> row = row(strName, toInt(req.get("Pos")));
		if (row == null) {
			return "01";
		}
		if (strName.equals("ByWay")) {
			int s32Status = toInt(row.get(""));
			row.put("", "S32,0,255|" + (value(req.get("En")).equals("T") ? s32Status | 4 : s32Status & ~4));
		} else if (row.containsKey("") && req.containsKey("Code")) {
			row.put("", value(req.get("Code")).length() > 0 ? req.get("Code") : "STR,9|000000000");
		} else if (row.containsKey("")) {
			row.put("", req.get("Num"));
		} else {
			req.remove("Pos");
			update(row, req);
		}
		return "00";
	}

	/** The list row a Pos names: its index, or on a WIFI panel (its Version DevType) a switch's Num; null if none. */
	private Map<String, String> row(String strName, int s32Pos) {
		List<Map<String, String>> rows = list(strName);
		if (strName.equals("SwitchInfo") && getValue("Version", "DevType").startsWith("TYP,WIFI|")) {
			return find(rows, "Num", String.valueOf(s32Pos));
		}
		return s32Pos >= 0 && s32Pos < rows.size() ? rows.get(s32Pos) : null;
	}

	/** The first row whose label holds this value (the part after '|'), or null. */
	private static Map<String, String> find(List<Map<String, String>> rows, String strLabel, String strValue) {
		for (Map<String, String> row : rows) {
			if (value(row.get(strLabel)).equals(strValue)) {
				return row;
			}
		}
		return null;
	}

	private void cameraClient(Socket socket) throws Exception {
		DataInputStream input = new DataInputStream(socket.getInputStream());
		OutputStream output = socket.getOutputStream();
		try {
			while (true) {
				byte[] bytes = new byte[input.readInt()];
				input.readFully(bytes);
				int s32End = 0;
				while (s32End < 32 && bytes[s32End] != 0) {
					s32End++;
				}
				String strDid = new String(bytes, 0, s32End, "GBK");
				String strXml = new String(bytes, 32, bytes.length - 32, UTF8);
				String strReply = camera(strDid, strXml, socket);
				if (strReply != null) {
					message(output, strDid, strReply);
				}
			}
		} finally {
			synchronized (this) {
				m_mapTalk.values().remove(socket);
			}
		}
	}

	private synchronized String camera(String strDid, String strXml, Socket socket) throws Exception {
		Element second = first(parse(strXml));
		Element third = second != null ? first(second) : null;
		if (third == null) {
			return null;
		}
		String strThird = third.getTagName();
		Map<String, String> req = children(third);
		StringBuilder sb = new StringBuilder();
		String strErr = "00";
		Map<String, String> cam = find(list("Camera"), "Did", strDid);
		if (strThird.equals("SdOnlineDev")) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : list("Camera")) {
				Map<String, String> found = new LinkedHashMap<String, String>(row);
				found.remove("Psw");
				rows.add(found);
			}
			page(sb, rows, 0, rows.size());
		} else if (cam == null) {
			// no such device answers
			return null;
		} else if (strThird.equals("Login")) {
			if (value(req.get("UserPsw")).equals(cam.get("Psw"))) {
				for (String strLabel : LOGIN_FIELDS) {
					sb.append(el(strLabel, cam.get(strLabel)));
				}
			} else {
				strErr = "01";
			}
		} else if (strThird.equals("GetPlaybackTime")) {
			// the recordings of Rec on the asked date and channel, of the asked type unless it is 0 (all)
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> rec : list("Rec")) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(rec.get("Day")));
				if (rec.get("Did").equals(strDid) && new SimpleDateFormat("yyyy.MM.dd").format(calendar.getTime()).equals(value(req.get("Date")))
						&& rec.get("Ch").equals(value(req.get("Ch"))) && (toInt(req.get("RecordType")) == 0 || rec.get("Type").equals(value(req.get("RecordType"))))) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("Ts", rec.get("Ts"));
					row.put("Te", rec.get("Te"));
					rows.add(row);
				}
			}
			sb.append(el("Date", req.get("Date")));
			page(sb, rows, toInt(req.get("Offset")), PAGE);
		} else if (strThird.equals("TalkBack")) {
			Socket holder = m_mapTalk.get(strDid);
			if (req.get("Ctrl").startsWith("TYP,Open")) {
				if (holder != null && holder != socket) {
					strErr = "01";
				} else {
					m_mapTalk.put(strDid, socket);
				}
			} else if (holder == socket) {
				m_mapTalk.remove(strDid);
			}
		} else {
			req.remove("Err");
			m_strLastControl = strDid + " " + strThird;
			for (Map.Entry<String, String> entry : req.entrySet()) {
				m_strLastControl += " " + entry.getKey() + "=" + entry.getValue();
			}
			fields(sb, req);
		}
		if (m_bVerbose) {
			System.out.println("camera " + strDid + " " + strThird + " -> ERR|" + strErr);
		}
		return reply(second.getTagName(), strThird, sb, strErr);
	}

	private void smartConfig() {
		byte[] bytes = new byte[1024];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
				m_smartConfig.receive(packet);
				String[] fields = new String(packet.getData(), 0, packet.getLength(), UTF8).split("\0", -1);
				synchronized (this) {
					m_strLastSmartConfig = fields;
				}
				byte[] bytesAck = "ACK".getBytes(UTF8);
				m_smartConfig.send(new DatagramPacket(bytesAck, bytesAck.length, packet.getSocketAddress()));
				if (m_bVerbose) {
					System.out.println("SmartConfig SSID " + fields[0]);
				}
			}
		} catch (IOException e) {
		}
	}

	private static String reply(String strSecond, String strThird, StringBuilder sb, String strErr) {
		return "<Root><" + strSecond + "><" + strThird + ">" + sb + el("Err", "ERR|" + strErr) + "</" + strThird + "></"
				+ strSecond + "></Root>";
	}

	/** Total, Offset, Ln, then the rows L0..L{Ln-1} from the offset. */
	private static void page(StringBuilder sb, List<Map<String, String>> rows, int s32Offset, int s32Size) {
		int s32Count = Math.max(0, Math.min(s32Size, rows.size() - s32Offset));
		sb.append(el("Total", "S32,0,65535|" + rows.size())).append(el("Offset", "S32,0,65535|" + s32Offset))
				.append(el("Ln", "S32,0,65535|" + s32Count));
		for (int i = 0; i < s32Count; i++) {
			Map<String, String> row = rows.get(s32Offset + i);
			sb.append("<L" + i + ">");
			if (row.containsKey("")) {
				sb.append(esc(row.get("")));
			} else {
				fields(sb, row);
			}
			sb.append("</L" + i + ">");
		}
	}

	/** The labels of a map, or a request's echo, without its Err. */
	private static void fields(StringBuilder sb, Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!entry.getKey().equals("Err")) {
				sb.append(el(entry.getKey(), entry.getValue()));
			}
		}
	}

	/** Stores every label the request gives a value, except Err. */
	private static void update(Map<String, String> map, Map<String, String> req) {
		for (Map.Entry<String, String> entry : req.entrySet()) {
			if (entry.getValue().length() > 0 && !entry.getKey().equals("Err")) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
	}

	private static String el(String strName, String strValue) {
		return "<" + strName + ">" + esc(strValue) + "</" + strName + ">";
	}

	private static String esc(String str) {
		return str == null ? "" : str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The part after '|', "" when there is none. */
	private static String value(String strRaw) {
		return strRaw != null && strRaw.indexOf('|') >= 0 ? strRaw.substring(strRaw.indexOf('|') + 1) : "";
	}

	private static int toInt(String strRaw) {
		try {
			return Integer.parseInt(value(strRaw));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Element parse(String strXml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(strXml.getBytes(UTF8))).getDocumentElement();
	}

	private static Element first(Element element) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	/** Child elements in order, name to text ("" when empty). */
	private static Map<String, String> children(Element element) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				map.put(node.getNodeName(), node.getTextContent());
			}
		}
		return map;
	}

	private static void frame(OutputStream output, String strPrefix, String strPack, String strXml) throws IOException {
		byte[] bytesXml = strXml.getBytes(UTF8);
		synchronized (output) {
			output.write((strPrefix + String.format("%04d", bytesXml.length) + strPack + "0000").getBytes(ISO));
			output.write(bytesXml);
			output.write(strPack.getBytes(ISO));
			output.flush();
		}
	}

	private static void message(OutputStream output, String strDid, String strXml) throws IOException {
		byte[] bytesXml = strXml.getBytes(UTF8);
		byte[] bytesDid = Arrays.copyOf(strDid.getBytes("GBK"), 32);
		synchronized (output) {
			DataOutputStream data = new DataOutputStream(output);
			data.writeInt(32 + bytesXml.length);
			data.write(bytesDid);
			data.write(bytesXml);
			data.flush();
		}
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(java.io.Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}
}
