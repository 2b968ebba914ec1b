/*
 * Holds one wireless device of the panel as plain mutable fields, each with a getter and setter
 * that store and return the value unchanged.
 */
package com.tech.struct;

/**
 * A wireless remote (type 2), detector (1) or switch (3) of the panel with its name, code and slot.
 */
public class StructMainPanelParaMux
{
	private int m_s32DevType;
	/**
	 * Three name and code pairs, one per device kind. The class does not tie them to m_s32DevType,
	 * so the type value is what tells which pair is filled, and unset pairs stay null.
	 */
	private String m_strRemoteName;
	private String m_strRemoteID;
	private String m_strZoneName;
	private String m_strZoneID;
	private String m_strSwitchName;
	private String m_strSwitchID;
	/**
	 * Slot of the device on the panel; 0 until setPosition is called.
	 */
	private int m_s32Position;

	public int getDevType() { return m_s32DevType; }
	public void setDevType(int value) { m_s32DevType = value; }
	public String getRemoteName() { return m_strRemoteName; }
	public void setRemoteName(String value) { m_strRemoteName = value; }
	public String getRemoteID() { return m_strRemoteID; }
	public void setRemoteID(String value) { m_strRemoteID = value; }
	public String getZoneName() { return m_strZoneName; }
	public void setZoneName(String value) { m_strZoneName = value; }
	public String getZoneID() { return m_strZoneID; }
	public void setZoneID(String value) { m_strZoneID = value; }
	public String getSwitchName() { return m_strSwitchName; }
	public void setSwitchName(String value) { m_strSwitchName = value; }
	public String getSwitchID() { return m_strSwitchID; }
	public void setSwitchID(String value) { m_strSwitchID = value; }
	public int getPosition() { return m_s32Position; }
	public void setPosition(int value) { m_s32Position = value; }
}
