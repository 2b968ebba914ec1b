/*
 * Holds one page of plain-string rows with its total and offset. getM_list returns the live list
 * for in-place filling. The continue flag is only stored and returned, so its meaning rests with
 * the caller.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list reply whose rows are plain values.
 */
public class StructSettingListString
{
	private int m_s32Total;
	private int m_s32Offset;
	private boolean m_bReqContinue;
	private List<String> m_list = new ArrayList<String>();
	private int m_s32ErrNum;

	public int getTotal() { return m_s32Total; }
	public void setTotal(int value) { m_s32Total = value; }
	public int getOffset() { return m_s32Offset; }
	public void setOffset(int value) { m_s32Offset = value; }
	public boolean isM_bReqContinue() { return m_bReqContinue; }
	public void setM_bReqContinue(boolean value) { m_bReqContinue = value; }
	public List<String> getM_list() { return m_list; }
	public void setErrNum(int value) { m_s32ErrNum = value; }
}
