/*
 * Gathers rows from successive pages into one list. getList hands back the live list, so callers
 * append rows to it directly, and the overall count is kept through setTotal.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of a paged list gathered over all pages.
 */
public class StructMutilHashMapList
{
	private List<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
	private int m_s32Total;
	private int m_s32Offset;

	public List<HashMap<String, String>> getList() { return m_list; }
	public int getTotal() { return m_s32Total; }
	public void setTotal(int value) { m_s32Total = value; }
	public void setOffset(int value) { m_s32Offset = value; }
}
