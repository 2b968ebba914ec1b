/*
 * Serialises a device's id, domain, port and channel into the fixed 104-byte block (32 + 64 + 4 +
 * 4) that the native cores take. getByteArrayOutputStream writes the fields in a fixed order
 * through two helpers.
 */
package com.tech.struct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Network info handed to the native cores as bytes: did[32] GBK and domain[64], both NUL-padded,
 * then port and channel as little-endian int32.
 */
public class StructNetInfo {
	private String m_strDid = "";
	private String m_strDomain = "";
	private int m_s32Port;
	private int m_s32Ch;

	public void setDid(String strDid) {
		m_strDid = strDid;
	}

	public String getDid() {
		return m_strDid;
	}

	public void setDomain(String strDomain) {
		m_strDomain = strDomain;
	}

	public void setPort(int s32Port) {
		m_s32Port = s32Port;
	}

	public void setCh(int s32Ch) {
		m_s32Ch = s32Ch;
	}

	public int getCh() {
		return m_s32Ch;
	}

	/**
	 * Returns a fresh stream on each call. The order of the four writes is the layout itself, so
	 * reordering them changes the block the cores receive.
	 */
	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeString(baos, m_strDid, 32);
		writeString(baos, m_strDomain, 64);
		writeInt(baos, m_s32Port);
		writeInt(baos, m_s32Ch);
		return baos;
	}

	/**
	 * Copies at most s32Len - 1 bytes into a zeroed buffer, so the last byte is always NUL. A
	 * 40-byte did is cut to 31 bytes plus a zero, and null writes s32Len zero bytes.
	 */
	private static void writeString(ByteArrayOutputStream baos, String str, int s32Len) throws IOException {
		byte[] buffer = new byte[s32Len];
		if (str != null) {
			byte[] bytes = str.getBytes("GBK");
			System.arraycopy(bytes, 0, buffer, 0, Math.min(bytes.length, s32Len - 1));
		}
		baos.write(buffer);
	}

	private static void writeInt(ByteArrayOutputStream baos, int s32Value) {
		// Writes the low byte first. ByteArrayOutputStream.write keeps only the low 8 bits of each
		// shifted value, so 0x01020304 goes out as 04 03 02 01.
		for (int i = 0; i < 4; i++) {
			baos.write(s32Value >> (8 * i));
		}
	}
}
