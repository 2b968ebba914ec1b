package com.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class StringUtil
{
	/**
	 * Panel and push times such as "2024.03.05.14.07.09" become "2024-03-05 14:07:09", dates such
	 * as "2024.03.05" become "2024-03-05". Anything else is returned as it came.
	 */
	public static String formatDateTime(String strTime)
	{
		if (strTime == null || !strTime.matches("\\d+([^\\d]\\d+)*"))
		{
			return strTime;
		}
		String[] arrayPart = strTime.split("[^\\d]");
		if (arrayPart.length == 6)
		{
			return String.format("%s-%s-%s %s:%s:%s", (Object[]) arrayPart);
		}
		if (arrayPart.length == 5)
		{
			return String.format("%s-%s-%s %s:%s", (Object[]) arrayPart);
		}
		if (arrayPart.length == 3)
		{
			return String.format("%s-%s-%s", (Object[]) arrayPart);
		}
		return strTime;
	}

	/** A dotted IPv4 address, four numbers 0..255. */
	public static boolean isIp(String strIp)
	{
		if (strIp == null || !strIp.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
		{
			return false;
		}
		for (String strPart : strIp.split("\\."))
		{
			if (Integer.parseInt(strPart) > 255)
			{
				return false;
			}
		}
		return true;
	}

	/** Six hex pairs joined by dots, as the panel holds them, or by dashes, as they are shown. */
	public static boolean isMac(String strMac)
	{
		return strMac.matches("[0-9A-Fa-f]{2}([.-])[0-9A-Fa-f]{2}(\\1[0-9A-Fa-f]{2}){4}");
	}

	/** Digits only, between s32MinLen and s32MaxLen of them. */
	public static boolean isRegNumLen(String strNum, int s32MinLen, int s32MaxLen)
	{
		return strNum.matches("\\d*")
				&& strNum.length() >= s32MinLen && strNum.length() <= s32MaxLen;
	}

	/** A whole number from s32Min to s32Max. */
	public static boolean isRegNumVal(String strNum, int s32Min, int s32Max)
	{
		if (!strNum.matches("-?\\d{1,10}"))
		{
			return false;
		}
		long s64Val = Long.parseLong(strNum);
		return s64Val >= s32Min && s64Val <= s32Max;
	}

	/** A wireless device code: 9 decimal digits. */
	public static boolean isWirelessCodeCorrect(String strCode)
	{
		return strCode != null && strCode.matches("\\d{9}");
	}

	/** Decodes hex text ("C4E3BAC3") as bytes in the given charset; text that is not hex is returned as it came. */
	public static String HexStringToFormatCode(String strHex, String strCharset)
	{
		if (!strHex.matches("([0-9A-Fa-f]{2})*"))
		{
			return strHex;
		}
		byte[] bytes = new byte[strHex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(strHex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, Charset.forName(strCharset));
	}

	/** Encodes the text in the given charset and writes the bytes as upper-case hex. */
	public static String toCodeFormatHexStr(String strText, String strCharset)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : strText.getBytes(Charset.forName(strCharset)))
		{
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Each panel name that appears in arrayShort is replaced by the local name at the same index;
	 * other names are kept.
	 */
	public static List<String> matchLocalStr(List<String> listName, String[] arrayShort, String[] arrayLocal)
	{
		List<String> listLocal = new ArrayList<String>();
		for (String strName : listName)
		{
			String strLocal = strName;
			for (int i = 0; i < arrayShort.length && i < arrayLocal.length; i++)
			{
				if (arrayShort[i].equals(strName))
				{
					strLocal = arrayLocal[i];
					break;
				}
			}
			listLocal.add(strLocal);
		}
		return listLocal;
	}
}
