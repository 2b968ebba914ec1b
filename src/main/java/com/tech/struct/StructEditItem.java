package com.tech.struct;

/**
 * A row of a simple list: title, content, row type and whether it is selected.
 */
public class StructEditItem
{
	private String m_strTitle;
	private String m_content;
	private int m_type;
	private boolean m_bSelected;

	public StructEditItem(String strTitle, String strContent, int s32Type)
	{
		m_strTitle = strTitle;
		m_content = strContent;
		m_type = s32Type;
	}

	public String getTitle() { return m_strTitle; }
	public String getM_content() { return m_content; }
	public void setM_content(String value) { m_content = value; }
	public int getM_type() { return m_type; }
	public boolean isM_bSelected() { return m_bSelected; }
	public void setM_bSelected(boolean value) { m_bSelected = value; }
}
