package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi: state, current SSID and gateway address.
 */
public class MaNetworkManager {
	private Context m_context;
	private WifiManager m_wifiManager;

	public MaNetworkManager(Context context) {
		m_context = context;
		m_wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiManager getWifiManager() {
		return m_wifiManager;
	}

	public String getCurrentSSID() {
		return removeSSIDQuotes(m_wifiManager.getConnectionInfo().getSSID());
	}

	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * DhcpInfo holds the address low byte first: 0x0101A8C0 gives "192.168.1.1".
	 */
	public String getGatewayIpAddress() {
		int s32Gateway = m_wifiManager.getDhcpInfo().gateway;
		return String.format("%d.%d.%d.%d", s32Gateway & 0xFF, s32Gateway >> 8 & 0xFF, s32Gateway >> 16 & 0xFF, s32Gateway >> 24 & 0xFF);
	}

	/**
	 * Android reports a named SSID in double quotes: "\"home\"" gives "home".
	 */
	public static String removeSSIDQuotes(String strSsid) {
		if (strSsid != null && strSsid.length() > 1 && strSsid.startsWith("\"") && strSsid.endsWith("\"")) {
			return strSsid.substring(1, strSsid.length() - 1);
		}
		return strSsid;
	}
}
