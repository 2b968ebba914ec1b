/*
 * Holds a mutable record for one P2P camera: id, password, name and phone are set and read back,
 * and the status values from its login reply are stored through setters. The run flag and video
 * channel count have getters. VideoSurface starts live play only when the run flag is 0.
 */
package com.tech.struct;

/**
 * One IP camera known over P2P: its id, login and the state its login reply reports.
 */
public class StructP2pDevInfo
{
	private String m_strDid;
	private String m_strPsw;
	private String m_strName;
	private String m_strTel;
	private int m_s32NoticeCnt;
	private boolean m_bShare;
	/**
	 * Read by VideoSurface.startPlayReal: any value other than 0 makes live play report failure
	 * instead of starting.
	 */
	private int m_s32RunFlag;
	private int m_s32DevStatus;
	private int m_s32DevType;
	private int m_s32Version;
	private int m_s32VideoCh;
	private int m_s32VideoStatus;
	private int m_s32DevNum;

	public String getDid() { return m_strDid; }
	public void setDid(String value) { m_strDid = value; }
	public String getPsw() { return m_strPsw; }
	public void setPsw(String value) { m_strPsw = value; }
	public String getName() { return m_strName; }
	public void setName(String value) { m_strName = value; }
	public String getTel() { return m_strTel; }
	public void setTel(String value) { m_strTel = value; }
	public void setNoticeCnt(int value) { m_s32NoticeCnt = value; }
	public void setShare(boolean value) { m_bShare = value; }
	public int getRunFlag() { return m_s32RunFlag; }
	public void setRunFlag(int value) { m_s32RunFlag = value; }
	public void setDevStatus(int value) { m_s32DevStatus = value; }
	public void setDevType(int value) { m_s32DevType = value; }
	public void setVersion(int value) { m_s32Version = value; }
	public int getVideoCh() { return m_s32VideoCh; }
	public void setVideoCh(int value) { m_s32VideoCh = value; }
	public void setVideoStatus(int value) { m_s32VideoStatus = value; }
	public void setDevNum(int value) { m_s32DevNum = value; }
}
