// Stands in for the native control-link library: a TCP client that sends the frames XmlDevice and XmlServer build and hands the XML of each framed reply to a callback.
package com.seldeto.api;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ComCore {
	/** Called on the link's reader thread with the pack number and the XML of each frame received. */
	public interface CallBack {
		void CMCallBack(int s32PackNum, byte[] bytesXml);
	}

	private static class Handle {
		CallBack m_callBack;
		String m_strIp = "";
		int m_s32Port;
		Run m_run;
	}

	private static final HashMap<Long, Handle> s_mapHandle = new HashMap<Long, Handle>();
	private static long s_s64Last = 0;

	private static synchronized Handle get(long s64Handle) {
		return s_mapHandle.get(s64Handle);
	}

	public static synchronized long CMOpenHandle(int s32Type) {
		s_mapHandle.put(++s_s64Last, new Handle());
		return s_s64Last;
	}

	public static void CMSetCallBack(long s64Handle, CallBack callBack) {
		Handle handle = get(s64Handle);
		if (handle != null) {
			handle.m_callBack = callBack;
		}
	}

	/** Takes the domain (IP) and port of a serialised StructNetInfo; they apply from the next CMStartRun. */
	public static void CMSetNetInfo(long s64Handle, byte[] bytesInfo, int s32Len) {
		Handle handle = get(s64Handle);
		if (handle != null) {
			handle.m_strIp = cString(bytesInfo, 32, 64);
			handle.m_s32Port = leInt(bytesInfo, 96);
		}
	}

	/** Connects in the background; frames sent meanwhile wait until the connection is up. */
	public static synchronized void CMStartRun(long s64Handle) {
		final Handle handle = s_mapHandle.get(s64Handle);
		if (handle == null || CMIsRunning(s64Handle)) {
			return;
		}
		handle.m_run = new Run(handle.m_strIp, handle.m_s32Port) {
			byte[] m_bytesHead = new byte[16];

			void receive(DataInputStream input) throws IOException {
				input.readFully(m_bytesHead);
				int s32Len = Integer.parseInt(new String(m_bytesHead, 4, 4, "ISO-8859-1"));
				int s32Pack = Integer.parseInt(new String(m_bytesHead, 8, 4, "ISO-8859-1"));
				byte[] bytesXml = new byte[s32Len];
				input.readFully(bytesXml);
				input.readFully(m_bytesHead, 0, 4);
				if (handle.m_callBack != null) {
					handle.m_callBack.CMCallBack(s32Pack, bytesXml);
				}
			}
		};
		handle.m_run.start();
	}

	public static boolean CMIsRunning(long s64Handle) {
		Handle handle = get(s64Handle);
		return handle != null && handle.m_run != null && !handle.m_run.m_bEnd;
	}

	/** Sends one frame as it is; it is dropped while the link is not running. */
	public static void CMSendXml(long s64Handle, byte[] bytesFrame, int s32Len) {
		Handle handle = get(s64Handle);
		if (handle != null && handle.m_run != null) {
			handle.m_run.send(bytesFrame, s32Len);
		}
	}

	public static synchronized void CMStopRun(long s64Handle) {
		Handle handle = s_mapHandle.get(s64Handle);
		if (handle != null && handle.m_run != null) {
			handle.m_run.end();
			handle.m_run = null;
		}
	}

	public static void CMCloseHandle(long s64Handle) {
		CMStopRun(s64Handle);
		synchronized (ComCore.class) {
			s_mapHandle.remove(s64Handle);
		}
	}

	static String cString(byte[] bytes, int s32Offset, int s32Len) {
		int s32End = s32Offset;
		while (s32End < s32Offset + s32Len && s32End < bytes.length && bytes[s32End] != 0) {
			s32End++;
		}
		try {
			return new String(bytes, s32Offset, s32End - s32Offset, "GBK");
		} catch (IOException e) {
			return "";
		}
	}

	static int leInt(byte[] bytes, int s32Offset) {
		return (bytes[s32Offset] & 0xFF) | (bytes[s32Offset + 1] & 0xFF) << 8
				| (bytes[s32Offset + 2] & 0xFF) << 16 | (bytes[s32Offset + 3] & 0xFF) << 24;
	}

	/** One TCP connection: a writer thread drains the send queue, this thread reads messages until the end. */
	abstract static class Run extends Thread {
		private final String m_strIp;
		private final int m_s32Port;
		private final Socket m_socket = new Socket();
		private final LinkedBlockingQueue<byte[]> m_queue = new LinkedBlockingQueue<byte[]>();
		volatile boolean m_bEnd;

		Run(String strIp, int s32Port) {
			m_strIp = strIp;
			m_s32Port = s32Port;
			setDaemon(true);
		}

		abstract void receive(DataInputStream input) throws IOException;

		public void run() {
			try {
				m_socket.connect(new InetSocketAddress(m_strIp, m_s32Port), 5000);
				final OutputStream output = m_socket.getOutputStream();
				Thread writer = new Thread() {
					public void run() {
						try {
							for (byte[] bytes = m_queue.take(); bytes.length > 0; bytes = m_queue.take()) {
								output.write(bytes);
								output.flush();
							}
						} catch (Exception e) {
						}
						end();
					}
				};
				writer.setDaemon(true);
				writer.start();
				DataInputStream input = new DataInputStream(m_socket.getInputStream());
				while (!m_bEnd) {
					receive(input);
				}
			} catch (Exception e) {
			}
			end();
		}

		void send(byte[] bytes, int s32Len) {
			if (!m_bEnd) {
				m_queue.add(Arrays.copyOf(bytes, s32Len));
			}
		}

		void end() {
			m_bEnd = true;
			m_queue.add(new byte[0]);
			try {
				m_socket.close();
			} catch (IOException e) {
			}
		}
	}
}
