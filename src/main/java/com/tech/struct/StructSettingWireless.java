/*
 * Holds one page of wireless data. String codes go in m_list, and scanned switches are appended as
 * WifiSwitch entries through addWifiSwitch. Total, offset and a continue flag describe paging.
 * Both lists start empty and are returned live, so callers fill them in place.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of wireless codes, or of scanned wireless switches.
 */
public class StructSettingWireless
{
	private int m_s32Total;
	private int m_s32Offset;
	private boolean m_bReqContinue;
	private List<String> m_list = new ArrayList<String>();
	private int m_s32NumMaxLen;
	private int m_s32NumMinLen;
	private int m_s32ErrNo;
	private List<WifiSwitch> m_listWifiSwitch = new ArrayList<WifiSwitch>();

	public int getTotal() { return m_s32Total; }
	public void setTotal(int value) { m_s32Total = value; }
	public int getOffset() { return m_s32Offset; }
	public void setOffset(int value) { m_s32Offset = value; }
	public boolean isReqContinue() { return m_bReqContinue; }
	public void setIsReqContinue(boolean value) { m_bReqContinue = value; }
	public List<String> getList() { return m_list; }
	public void setNumMaxLen(int value) { m_s32NumMaxLen = value; }
	public void setNumMinLen(int value) { m_s32NumMinLen = value; }
	public int getErrNo() { return m_s32ErrNo; }
	public void setErrNo(int value) { m_s32ErrNo = value; }
	public List<WifiSwitch> getWifiSwitchList() { return m_listWifiSwitch; }

	/**
	 * Appends in call order; the same MAC added twice is kept as two entries.
	 */
	public void addWifiSwitch(String strMac, int s32Pos)
	{
		m_listWifiSwitch.add(new WifiSwitch(strMac, s32Pos));
	}

	/**
	 * MAC and slot of one scanned switch, fixed at construction. Only the MAC can be read back.
	 */
	public static class WifiSwitch
	{
		private String m_strMac;
		private int m_s32Pos;

		public WifiSwitch(String strMac, int s32Pos)
		{
			m_strMac = strMac;
			m_s32Pos = s32Pos;
		}

		public String getMac() { return m_strMac; }
	}
}
