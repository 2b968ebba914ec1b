package com.tech.struct;

/**
 * A local recording: its path and whether it is locked.
 */
public class StructFile
{
	private String m_strFilePath;
	private boolean m_bLockMark;

	public StructFile(String strFilePath, boolean bLockMark)
	{
		m_strFilePath = strFilePath;
		m_bLockMark = bLockMark;
	}

	public String getFilePath() { return m_strFilePath; }
	public boolean isLockMark() { return m_bLockMark; }
}
