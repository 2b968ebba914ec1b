package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest
{
	@Test
	public void ipIsDottedIpv4()
	{
		assertTrue(StringUtil.isIp("127.0.0.1"));
		assertTrue(StringUtil.isIp("255.255.255.0"));
		assertFalse(StringUtil.isIp("256.1.1.1"));
		assertFalse(StringUtil.isIp("1.2.3"));
		assertFalse(StringUtil.isIp("1.2.3.4.5"));
		assertFalse(StringUtil.isIp("a.b.c.d"));
		assertFalse(StringUtil.isIp("panel.example"));
		assertFalse(StringUtil.isIp(null));
	}

	@Test
	public void macIsSixHexPairsByDotsOrDashes()
	{
		assertTrue(StringUtil.isMac("00.1a.2B.3c.4d.5e"));
		assertTrue(StringUtil.isMac("00-1A-2B-3C-4D-5E"));
		assertFalse(StringUtil.isMac("00.1A-2B.3C.4D.5E"));
		assertFalse(StringUtil.isMac("00.1A.2B.3C.4D"));
		assertFalse(StringUtil.isMac("00.1A.2B.3C.4D.5G"));
		assertFalse(StringUtil.isMac(""));
	}

	@Test
	public void numIsDigitsWithinLengthRange()
	{
		assertTrue(StringUtil.isRegNumLen("0123", 3, 5));
		assertTrue(StringUtil.isRegNumLen("012", 3, 5));
		assertTrue(StringUtil.isRegNumLen("01234", 3, 5));
		assertFalse(StringUtil.isRegNumLen("01", 3, 5));
		assertFalse(StringUtil.isRegNumLen("012345", 3, 5));
		assertFalse(StringUtil.isRegNumLen("01a3", 3, 5));
		assertFalse(StringUtil.isRegNumLen("+123", 3, 5));
	}

	@Test
	public void s32IsNumberWithinValueRange()
	{
		assertTrue(StringUtil.isRegNumVal("0", 0, 255));
		assertTrue(StringUtil.isRegNumVal("255", 0, 255));
		assertTrue(StringUtil.isRegNumVal("-5", -5, 5));
		assertFalse(StringUtil.isRegNumVal("256", 0, 255));
		assertFalse(StringUtil.isRegNumVal("-1", 0, 255));
		assertFalse(StringUtil.isRegNumVal("1.5", 0, 255));
		assertFalse(StringUtil.isRegNumVal("abc", 0, 255));
		assertFalse(StringUtil.isRegNumVal("99999999999", 0, Integer.MAX_VALUE));
	}

	@Test
	public void wirelessCodeIsNineDigits()
	{
		assertTrue(StringUtil.isWirelessCodeCorrect("123456789"));
		assertTrue(StringUtil.isWirelessCodeCorrect("000000000"));
		assertFalse(StringUtil.isWirelessCodeCorrect("12345678"));
		assertFalse(StringUtil.isWirelessCodeCorrect("1234567890"));
		assertFalse(StringUtil.isWirelessCodeCorrect("12345678A"));
		assertFalse(StringUtil.isWirelessCodeCorrect(null));
	}

	@Test
	public void hexCodesRoundTripInTheirCharset()
	{
		assertEquals("C4E3BAC3", StringUtil.toCodeFormatHexStr("你好", "GBK"));
		assertEquals("你好", StringUtil.HexStringToFormatCode("C4E3BAC3", "GB2312"));
		assertEquals("E4BDA0E5A5BD", StringUtil.toCodeFormatHexStr("你好", "UTF-8"));
		assertEquals("你好", StringUtil.HexStringToFormatCode("e4bda0e5a5bd", "UTF-8"));
		assertEquals("Zone 1", StringUtil.HexStringToFormatCode(StringUtil.toCodeFormatHexStr("Zone 1", "GBK"), "GB2312"));
		assertEquals("", StringUtil.toCodeFormatHexStr("", "UTF-8"));
		assertEquals("not hex", StringUtil.HexStringToFormatCode("not hex", "UTF-8"));
	}

	@Test
	public void dateTimeIsShownWithDashesAndColons()
	{
		assertEquals("2024-03-05 14:07:09", StringUtil.formatDateTime("2024.03.05.14.07.09"));
		assertEquals("2024-03-05 14:07", StringUtil.formatDateTime("2024.03.05.14.07"));
		assertEquals("2024-03-05", StringUtil.formatDateTime("2024.03.05"));
		assertEquals("2024-03-05 14:07:09", StringUtil.formatDateTime("2024-03-05 14:07:09"));
		assertEquals("later", StringUtil.formatDateTime("later"));
		assertEquals(null, StringUtil.formatDateTime(null));
	}
}
