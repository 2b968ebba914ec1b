/*
 * Holds one page of the FSK wireless device list: the total count, request offset, continue flag
 * and error number sit beside a list that addFskWirelessDev appends FskDev entries to, each with
 * type, code and position.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the FSK wireless device list.
 */
public class StructFskWirelessDev
{
	private int m_s32total;
	private int m_s32ReqOffset;
	private boolean m_bReqContinue;
	private String m_strErrNo;
	/**
	 * Starts empty and is never replaced, so getList never returns null.
	 */
	private List<FskDev> m_listDev = new ArrayList<FskDev>();

	public int getS32total() { return m_s32total; }
	public void setS32total(int value) { m_s32total = value; }
	public int getS32ReqOffset() { return m_s32ReqOffset; }
	public void setS32ReqOffset(int value) { m_s32ReqOffset = value; }
	public boolean isbReqContinue() { return m_bReqContinue; }
	public void setbReqContinue(boolean value) { m_bReqContinue = value; }
	/**
	 * The live list is returned, so a caller's changes alter this page.
	 */
	public List<FskDev> getList() { return m_listDev; }
	public void setStrErrNo(String value) { m_strErrNo = value; }

	public void addFskWirelessDev(int s32Type, String strCode, int s32Pos)
	{
		// Entries keep the order in which they are added.
		m_listDev.add(new FskDev(s32Type, strCode, s32Pos));
	}

	public static class FskDev
	{
		private int m_s32Type;
		private String m_strCode;
		private int m_s32Pos;

		public FskDev(int s32Type, String strCode, int s32Pos)
		{
			m_s32Type = s32Type;
			m_strCode = strCode;
			m_s32Pos = s32Pos;
		}

		public int getType() { return m_s32Type; }
		public String getCode() { return m_strCode; }
		public int getPos() { return m_s32Pos; }
	}
}
