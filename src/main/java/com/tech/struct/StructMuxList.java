/*
 * Holds one page of a list reply, with plain string rows and label-map rows in two separate lists
 * that both start empty. Total and offset place the page within the whole list. Both getters
 * return the live lists so callers add rows in place, and only the map list can be replaced.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a list reply: rows as plain values or as label maps.
 */
public class StructMuxList
{
	private int m_s32Total;
	private int m_s32Offset;
	private List<String> m_listStringData = new ArrayList<String>();
	private List<HashMap<String, String>> m_listMapLabelData = new ArrayList<HashMap<String, String>>();
	private String m_strErrNum;

	public int getTotal() { return m_s32Total; }
	public void setTotal(int value) { m_s32Total = value; }
	public int getOffset() { return m_s32Offset; }
	public void setOffset(int value) { m_s32Offset = value; }
	public List<String> getmListStringData() { return m_listStringData; }
	public List<HashMap<String, String>> getmListMapLabelData() { return m_listMapLabelData; }
	public void setmListMapLabelData(List<HashMap<String, String>> value) { m_listMapLabelData = value; }
	public void setStrErrNum(String value) { m_strErrNum = value; }
}
