/*
 * Describes one day's recording timeline. The date is stored narrowed, and each recorded span is
 * appended as a StructTime pair in the order addReplayTimeLine is called, with no sorting or
 * merging.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded segments of one day on a camera, in seconds of the day.
 */
public class StructReplayTimeLine
{
	private short m_s16Year;
	private byte m_s8Mon;
	private byte m_s8Day;
	private List<StructTime> m_listTime = new ArrayList<StructTime>();

	public short getYear() { return m_s16Year; }
	/**
	 * The cast keeps only the low 16 bits, which holds any four-digit year. setMon and setDay cut
	 * to 8 bits the same way.
	 */
	public void setYear(int s32Year) { m_s16Year = (short) s32Year; }
	public byte getMon() { return m_s8Mon; }
	public void setMon(int s32Mon) { m_s8Mon = (byte) s32Mon; }
	public byte getDay() { return m_s8Day; }
	public void setDay(int s32Day) { m_s8Day = (byte) s32Day; }
	public List<StructTime> getListTime() { return m_listTime; }

	/**
	 * Start and end are seconds of the day, so 3600 to 5400 is 01:00 to 01:30.
	 */
	public void addReplayTimeLine(int s32Start, int s32End) { m_listTime.add(new StructTime(s32Start, s32End)); }

	public static class StructTime
	{
		private int m_s32Start;
		private int m_s32End;

		public StructTime(int s32Start, int s32End)
		{
			m_s32Start = s32Start;
			m_s32End = s32End;
		}

		public int getsTime() { return m_s32Start; }
		public int geteTime() { return m_s32End; }
	}
}
