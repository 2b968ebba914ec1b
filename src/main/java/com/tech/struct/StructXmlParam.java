/*
 * Describes one row of a settings list: the XML label and encoded value it came from, plus what
 * the row shows, such as the display type, selector names with a selected index, two titles, two
 * contents and a label map. Every field is a plain property set and read through accessors.
 * isNumScale is the only value derived from state rather than stored.
 */
package com.tech.struct;

import java.util.HashMap;

/**
 * One row of a parameter list: the XML label, its encoded value and how the row shows it.
 */
public class StructXmlParam
{
	private int m_s32Type;
	private String m_strXmlVal;
	private String m_strXmlOptionName;
	private String m_strXmlLabel;
	private int m_s32DisplayType;
	/**
	 * Stored and returned as the same array reference, so changes made through getSelectorNames
	 * show up in this row.
	 */
	private String[] m_arraySelectorNames;
	private int m_s32SelPosition;
	private String m_strSwitchStatusXmlVal;
	/**
	 * Two title and two content strings per row, each set independently and null until set.
	 */
	private String m_strTitle;
	private String m_strTitle2;
	private String m_strContent;
	private String m_strContent2;
	/**
	 * Returned and replaced by reference, so entries changed through getMapLabel change this row's
	 * map.
	 */
	private HashMap<String, String> m_mapLabel;
	private int m_s32NumScale;
	private boolean m_bBtnEnable;

	public int getType() { return m_s32Type; }
	public void setType(int value) { m_s32Type = value; }
	public String getXmlVal() { return m_strXmlVal; }
	public void setXmlVal(String value) { m_strXmlVal = value; }
	public String getXmlOptionName() { return m_strXmlOptionName; }
	public void setXmlOptionName(String value) { m_strXmlOptionName = value; }
	public String getXmlLabel() { return m_strXmlLabel; }
	public void setXmlLabel(String value) { m_strXmlLabel = value; }
	public int getDisplayType() { return m_s32DisplayType; }
	public void setDisplayType(int value) { m_s32DisplayType = value; }
	public String[] getSelectorNames() { return m_arraySelectorNames; }
	public void setSelectorNames(String[] value) { m_arraySelectorNames = value; }
	public int getSelPosition() { return m_s32SelPosition; }
	public void setSelPosition(int value) { m_s32SelPosition = value; }
	public String getSwitchStatusXmlVal() { return m_strSwitchStatusXmlVal; }
	public void setSwitchStatusXmlVal(String value) { m_strSwitchStatusXmlVal = value; }
	public String getTitle() { return m_strTitle; }
	public void setTitle(String value) { m_strTitle = value; }
	public String getTitle2() { return m_strTitle2; }
	public void setTitle2(String value) { m_strTitle2 = value; }
	public String getContent() { return m_strContent; }
	public void setContent(String value) { m_strContent = value; }
	public String getContent2() { return m_strContent2; }
	public void setContent2(String value) { m_strContent2 = value; }
	public HashMap<String, String> getMapLabel() { return m_mapLabel; }
	public void setMapLabel(HashMap<String, String> value) { m_mapLabel = value; }
	public int getNumScale() { return m_s32NumScale; }
	public void setBtnEnable(boolean value) { m_bBtnEnable = value; }

	/**
	 * True for any positive scale; 0 and negative values give false.
	 */
	public boolean isNumScale() { return m_s32NumScale > 0; }
}
