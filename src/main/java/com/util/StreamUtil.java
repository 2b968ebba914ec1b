package com.util;

import java.io.IOException;

import com.tech.io.ReverseDataInput;

public class StreamUtil
{
	/**
	 * Reads exactly s32Len bytes and decodes them as GBK, up to the first NUL, trimmed.
	 */
	public static String readStringGbk(ReverseDataInput input, int s32Len) throws IOException
	{
		byte[] buffer = new byte[s32Len];
		input.readFully(buffer);
		int s32End = 0;
		while (s32End < s32Len && buffer[s32End] != 0)
		{
			s32End++;
		}
		return new String(buffer, 0, s32End, "GBK").trim();
	}
}
