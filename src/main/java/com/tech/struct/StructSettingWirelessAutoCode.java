/*
 * Holds a mutable record of one wireless device being learnt or saved. Type, slot, code and error
 * number have getters and setters, while the code length limit and status are only stored.
 */
package com.tech.struct;

/**
 * A wireless device the panel has learnt, or is to save: type, slot and code.
 */
public class StructSettingWirelessAutoCode
{
	private int m_s32Type;
	private int m_s32Position;
	private String m_strCode;
	private int m_s32CodeMaxLen;
	private int m_s32ErrNo;
	private int m_s32Status;

	public int getType() { return m_s32Type; }
	public void setType(int value) { m_s32Type = value; }
	public int getPosition() { return m_s32Position; }
	public void setPosition(int value) { m_s32Position = value; }
	public String getCode() { return m_strCode; }
	public void setCode(String value) { m_strCode = value; }
	public void setCodeMaxLen(int value) { m_s32CodeMaxLen = value; }
	public int getErrNo() { return m_s32ErrNo; }
	public void setErrNo(int value) { m_s32ErrNo = value; }
	public void setStatus(int value) { m_s32Status = value; }
}
