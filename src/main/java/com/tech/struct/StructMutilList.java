/*
 * Holds one page of a list reply as decoded: total and offset place the page within the whole
 * list, and each row maps labels to values. setList replaces the row list outright, while getList
 * returns the list itself so it can be filled in place.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a list reply whose rows are label maps.
 */
public class StructMutilList
{
	private int m_s32Total;
	private int m_s32Offset;
	private List<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
	private String m_strErrNo;

	public int getTotal() { return m_s32Total; }
	public void setTotal(int value) { m_s32Total = value; }
	public int getOffset() { return m_s32Offset; }
	public void setOffset(int value) { m_s32Offset = value; }
	public List<HashMap<String, String>> getList() { return m_list; }
	public void setList(List<HashMap<String, String>> value) { m_list = value; }
	public void setErrNo(String value) { m_strErrNo = value; }
}
