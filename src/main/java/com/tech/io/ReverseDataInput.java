package com.tech.io;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Little-endian reader over a DataInputStream. It reads straight from the stream, with no buffer
 * of its own, so the caller can go on reading the same stream after it.
 */
public class ReverseDataInput
{
	private DataInputStream m_input;

	public ReverseDataInput(DataInputStream input)
	{
		m_input = input;
	}

	public void readFully(byte[] buffer) throws IOException
	{
		m_input.readFully(buffer);
	}
}
