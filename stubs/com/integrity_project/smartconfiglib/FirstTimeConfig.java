// Stands in for TI's SmartConfig library (not served): sends SSID, key and device name by UDP to the device stand-in on this machine (port: system property smartconfig.port, default 18034) until it acknowledges.
package com.integrity_project.smartconfiglib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class FirstTimeConfig {
	private static final long WAIT_MS = 20000;
	private final FirstTimeConfigListener m_listener;
	private final byte[] m_bytesConfig;
	private volatile DatagramSocket m_socket;

	/** The gateway and the encryption key are not needed to reach the stand-in. */
	public FirstTimeConfig(FirstTimeConfigListener listener, String strKey, byte[] bytesEncryptionKey,
			String strGatewayIp, String strSsid, String strDeviceName) throws Exception {
		m_listener = listener;
		m_bytesConfig = (strSsid + "\0" + strKey + "\0" + strDeviceName).getBytes("UTF-8");
	}

	/** Sends once a second; FTC_SUCCESS on the acknowledgement, FTC_TIMEOUT after 20 s without one. */
	public void transmitSettings() throws Exception {
		final DatagramSocket socket = new DatagramSocket();
		socket.setSoTimeout(1000);
		m_socket = socket;
		new Thread() {
			public void run() {
				long s64End = System.currentTimeMillis() + WAIT_MS;
				try {
					DatagramPacket packet = new DatagramPacket(m_bytesConfig, m_bytesConfig.length,
							InetAddress.getLoopbackAddress(), Integer.getInteger("smartconfig.port", 18034));
					while (!socket.isClosed() && System.currentTimeMillis() < s64End) {
						socket.send(packet);
						try {
							socket.receive(new DatagramPacket(new byte[64], 64));
							socket.close();
							m_listener.onFirstTimeConfigEvent(FirstTimeConfigListener.FtcEvent.FTC_SUCCESS, null);
							return;
						} catch (IOException e) {
							// no answer yet
						}
					}
					if (!socket.isClosed()) {
						socket.close();
						m_listener.onFirstTimeConfigEvent(FirstTimeConfigListener.FtcEvent.FTC_TIMEOUT, null);
					}
				} catch (Exception e) {
					// closed by stopTransmitting
				}
			}
		}.start();
	}

	public void stopTransmitting() throws Exception {
		if (m_socket != null) {
			m_socket.close();
		}
	}
}
