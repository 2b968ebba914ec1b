package com.tech.struct;

import java.util.HashMap;

/**
 * A reply holding both single values (by label) and a paged list.
 */
public class StructMuxData
{
	private HashMap<String, String> m_mapLabel;
	private StructMuxList m_stListData;
	private int m_s32ErrNo;

	public HashMap<String, String> getMapLabel() { return m_mapLabel; }
	public void setMapLabel(HashMap<String, String> value) { m_mapLabel = value; }
	public StructMuxList getmListData() { return m_stListData; }
	public void setmListData(StructMuxList value) { m_stListData = value; }
	public void setM_ErrNo(int value) { m_s32ErrNo = value; }
}
