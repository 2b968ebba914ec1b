/*
 * Holds one saved login account as a plain bean: strings for account, id, password, address and
 * uid, and ints for remember, type and port.
 */
package com.tech.struct;

/**
 * A saved login account. Its strings start empty: the login reads them even when none was saved.
 */
public class StructAccount
{
	private String m_strAccount = "";
	private String m_strId = "";
	private String m_strPsw = "";
	private String m_strIp = "";
	private String m_strUid = "";
	/**
	 * These ints stay at Java's default 0 until set.
	 */
	private int m_s32Remember;
	private int m_s32Type;
	private int m_s32Port;

	public String getAccount() { return m_strAccount; }
	/**
	 * The setters store what they are given, so passing null replaces the empty default and a
	 * later read gets null.
	 */
	public void setAccount(String value) { m_strAccount = value; }
	public String getId() { return m_strId; }
	public void setId(String value) { m_strId = value; }
	public String getPsw() { return m_strPsw; }
	public void setPsw(String value) { m_strPsw = value; }
	public String getIp() { return m_strIp; }
	public void setIp(String value) { m_strIp = value; }
	public String getUid() { return m_strUid; }
	public void setUid(String value) { m_strUid = value; }
	public int getRemember() { return m_s32Remember; }
	public void setRemember(int value) { m_s32Remember = value; }
	public int getType() { return m_s32Type; }
	public void setType(int value) { m_s32Type = value; }
	public int getPort() { return m_s32Port; }
	public void setPort(int value) { m_s32Port = value; }
}
