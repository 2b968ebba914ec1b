// Stands in for the native P2P, LAN search, talk-back and name-lookup library: device XML goes over TCP to the camera side of the device stand-in, at the P2P server string when that is an address (host:port); any other string reaches nothing.
package com.seldeto.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

public class NetCore {
	private static final String SEARCH_DID = "0000-000000-00000";

	private static class Na {
		Object m_callBack;
		String m_strServer = "";
		boolean m_bRun;
		ComCore.Run m_run;
	}

	private static class Tb {
		Object m_callBack;
		long m_s64Na;
		String m_strDid = "";
		volatile Socket m_socket;
	}

	private static final HashMap<Long, Object> s_mapHandle = new HashMap<Long, Object>();
	private static long s_s64Last = 0;

	private static synchronized long open(Object object) {
		s_mapHandle.put(++s_s64Last, object);
		return s_s64Last;
	}

	private static synchronized Na na(long s64Handle) {
		Object object = s_mapHandle.get(s64Handle);
		return object instanceof Na ? (Na) object : null;
	}

	private static synchronized Tb tb(long s64Handle) {
		Object object = s_mapHandle.get(s64Handle);
		return object instanceof Tb ? (Tb) object : null;
	}

	/** 32 bytes of GBK device id, NUL-padded, then the XML: one message either way, after a big-endian int32 length. */
	static byte[] message(String strDid, byte[] bytesXml, int s32Len) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(baos);
		byte[] bytesDid = new byte[32];
		byte[] bytes = strDid.getBytes("GBK");
		System.arraycopy(bytes, 0, bytesDid, 0, Math.min(bytes.length, 31));
		output.writeInt(32 + s32Len);
		output.write(bytesDid);
		output.write(bytesXml, 0, s32Len);
		return baos.toByteArray();
	}

	static byte[] readMessage(DataInputStream input) throws IOException {
		byte[] bytes = new byte[input.readInt()];
		input.readFully(bytes);
		return bytes;
	}

	public static long NAOpenHandle(int s32Type) {
		return open(new Na());
	}

	public static void NASetCallBack(long s64Handle, Object callBack) {
		Na na = na(s64Handle);
		if (na != null) {
			na.m_callBack = callBack;
		}
	}

	public static void NAInit(long s64Handle) {
	}

	public static void NAUnInit(long s64Handle) {
	}

	public static void NASetNetInfo(long s64Handle, byte[] bytesInfo, int s32Len) {
	}

	public static synchronized void NASetServer(long s64Handle, String strServer) {
		Na na = na(s64Handle);
		if (na != null && strServer != null && !strServer.equals(na.m_strServer)) {
			na.m_strServer = strServer;
			if (na.m_bRun) {
				NAStopRun(s64Handle);
				NAStartRun(s64Handle);
			}
		}
	}

	public static synchronized void NAStartRun(long s64Handle) {
		final Na na = na(s64Handle);
		if (na == null || na.m_bRun) {
			return;
		}
		na.m_bRun = true;
		int s32Port = port(na.m_strServer);
		if (s32Port < 0) {
			return;
		}
		na.m_run = new ComCore.Run(na.m_strServer.substring(0, na.m_strServer.lastIndexOf(':')), s32Port) {
			void receive(DataInputStream input) throws IOException {
				byte[] bytes = readMessage(input);
				try {
					na.m_callBack.getClass().getMethod("NACallBack", byte[].class).invoke(na.m_callBack, bytes);
				} catch (Exception e) {
				}
			}
		};
		na.m_run.start();
	}

	/** The port of a "host:port" server string, or -1 for any other string. */
	private static int port(String strServer) {
		int s32Colon = strServer.lastIndexOf(':');
		try {
			return s32Colon > 0 ? Integer.parseInt(strServer.substring(s32Colon + 1)) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static synchronized boolean NAIsRunning(long s64Handle) {
		Na na = na(s64Handle);
		return na != null && na.m_bRun;
	}

	public static synchronized void NAStopRun(long s64Handle) {
		Na na = na(s64Handle);
		if (na != null) {
			na.m_bRun = false;
			if (na.m_run != null) {
				na.m_run.end();
				na.m_run = null;
			}
		}
	}

	public static void NACloseHandle(long s64Handle) {
		NAStopRun(s64Handle);
		synchronized (NetCore.class) {
			s_mapHandle.remove(s64Handle);
		}
	}

	/** True while the connection all devices share is up. */
	public static synchronized boolean NAIsConnected(long s64Handle, String strDid) {
		Na na = na(s64Handle);
		return na != null && na.m_run != null && !na.m_run.m_bEnd;
	}

	public static int NASetDownloadPath(long s64Handle, String strDid, String strPath) {
		return 0;
	}

	/** Devices share the one connection, so adding one only needs the handle. */
	public static int NAAddDev(long s64Handle, byte[] bytesInfo, int s32Len) {
		return na(s64Handle) != null ? 0 : -1;
	}

	public static void NADelDev(long s64Handle, String strDid) {
	}

	public static void NAReqDeviceXmlLogin(long s64Handle, String strDid, byte[] bytesXml, int s32Len) {
		NAReqDeviceXml(s64Handle, strDid, bytesXml, s32Len);
	}

	public static void NAReqDeviceXml(long s64Handle, String strDid, byte[] bytesXml, int s32Len) {
		Na na = na(s64Handle);
		ComCore.Run run = na != null ? na.m_run : null;
		if (run != null) {
			try {
				byte[] bytes = message(strDid, bytesXml, s32Len);
				run.send(bytes, bytes.length);
			} catch (IOException e) {
			}
		}
	}

	/** The devices answer through the callback with the id 0000-000000-00000 and Root/Ndk/SdOnlineDev. */
	public static void NASearchOnce(long s64Handle) {
		byte[] bytesXml = "<Root><Ndk><SdOnlineDev><Err/></SdOnlineDev></Ndk></Root>".getBytes();
		NAReqDeviceXml(s64Handle, SEARCH_DID, bytesXml, bytesXml.length);
	}

	public static void NAStopSearchInfo(long s64Handle) {
	}

	/** The link stays up by itself. */
	public static void NAKeepAlive(long s64Handle, String strDid, boolean bEnable) {
	}

	/** Writes the first IPv4 address of the name as dotted text, NUL-terminated; returns -1 when it cannot be resolved. */
	public static int SIDomainToIp(byte[] bytesOut, String strDomain) {
		try {
			for (InetAddress address : InetAddress.getAllByName(strDomain)) {
				if (address instanceof Inet4Address) {
					byte[] bytes = address.getHostAddress().getBytes("ISO-8859-1");
					System.arraycopy(bytes, 0, bytesOut, 0, bytes.length);
					bytesOut[bytes.length] = 0;
					return 0;
				}
			}
		} catch (IOException e) {
		}
		return -1;
	}

	public static long TBOpenHandle(int s32Type) {
		return open(new Tb());
	}

	public static void TBSetCallBack(long s64Handle, Object callBack) {
		Tb tb = tb(s64Handle);
		if (tb != null) {
			tb.m_callBack = callBack;
		}
	}

	public static void TBSetNetManageAll(long s64Handle, long s64Na) {
		Tb tb = tb(s64Handle);
		if (tb != null) {
			tb.m_s64Na = s64Na;
		}
	}

	public static void TBSetNetInfo(long s64Handle, byte[] bytesInfo, int s32Len) {
		Tb tb = tb(s64Handle);
		if (tb != null) {
			tb.m_strDid = ComCore.cString(bytesInfo, 0, 32);
		}
	}

	public static boolean TBIsPlay(long s64Handle) {
		Tb tb = tb(s64Handle);
		return tb != null && tb.m_socket != null;
	}

	/**
	 * Opens talk-back on its own connection to the camera side of the P2P manager it is bound to:
	 * TBCallBack(10, 0) when opened, (1, 0) when another client holds it, (11, 0) when it fails.
	 */
	public static void TBStartPlay(long s64Handle) {
		final Tb tb = tb(s64Handle);
		if (tb == null || tb.m_socket != null) {
			return;
		}
		final Socket socket = new Socket();
		tb.m_socket = socket;
		new Thread() {
			public void run() {
				int s32Cmd = 11;
				try {
					String strServer = na(tb.m_s64Na).m_strServer;
					socket.connect(new InetSocketAddress(strServer.substring(0, strServer.lastIndexOf(':')), port(strServer)), 5000);
					socket.getOutputStream().write(talk(tb.m_strDid, "TYP,Open|0"));
					String strReply = new String(readMessage(new DataInputStream(socket.getInputStream())), "UTF-8");
					s32Cmd = strReply.contains("<Err>ERR|00</Err>") ? 10 : 1;
				} catch (Exception e) {
				}
				if (s32Cmd != 10) {
					close(tb, socket);
				}
				try {
					tb.m_callBack.getClass().getMethod("TBCallBack", int.class, int.class).invoke(tb.m_callBack, s32Cmd, 0);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public static void TBStopPlay(long s64Handle) {
		final Tb tb = tb(s64Handle);
		final Socket socket = tb != null ? tb.m_socket : null;
		if (socket == null) {
			return;
		}
		tb.m_socket = null;
		new Thread() {
			public void run() {
				try {
					socket.getOutputStream().write(talk(tb.m_strDid, "TYP,Close|1"));
				} catch (IOException e) {
				}
				close(tb, socket);
			}
		}.start();
	}

	public static void TBCloseHandle(long s64Handle) {
		TBStopPlay(s64Handle);
		synchronized (NetCore.class) {
			s_mapHandle.remove(s64Handle);
		}
	}

	private static byte[] talk(String strDid, String strCtrl) throws IOException {
		byte[] bytesXml = ("<Root><Client><TalkBack><Ctrl>" + strCtrl + "</Ctrl><Err/></TalkBack></Client></Root>").getBytes("UTF-8");
		return message(strDid, bytesXml, bytesXml.length);
	}

	private static void close(Tb tb, Socket socket) {
		if (tb.m_socket == socket) {
			tb.m_socket = null;
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
