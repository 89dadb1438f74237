package com.peltevia.xproject.common;

/**
 * Base64编码/解码（标准字母表，不换行）
 */
public class Base64 {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	private static final int[] INDEX = new int[128];

	static {
		for (int i = 0; i < INDEX.length; i++) {
			INDEX[i] = -1;
		}
		for (int i = 0; i < ALPHABET.length; i++) {
			INDEX[ALPHABET[i]] = i;
		}
	}

	/**
	 * 编码
	 */
	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		int i = 0;
		while (i + 2 < data.length) {
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
			sb.append(ALPHABET[(n >> 18) & 0x3f]);
			sb.append(ALPHABET[(n >> 12) & 0x3f]);
			sb.append(ALPHABET[(n >> 6) & 0x3f]);
			sb.append(ALPHABET[n & 0x3f]);
			i += 3;
		}
		int rest = data.length - i;
		if (rest == 1) {
			int n = (data[i] & 0xff) << 16;
			sb.append(ALPHABET[(n >> 18) & 0x3f]);
			sb.append(ALPHABET[(n >> 12) & 0x3f]);
			sb.append("==");
		} else if (rest == 2) {
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
			sb.append(ALPHABET[(n >> 18) & 0x3f]);
			sb.append(ALPHABET[(n >> 12) & 0x3f]);
			sb.append(ALPHABET[(n >> 6) & 0x3f]);
			sb.append('=');
		}
		return sb.toString();
	}

	/**
	 * 解码，忽略空白字符；非法字符抛出IllegalArgumentException
	 */
	public static byte[] decode(String str) {
		byte[] buffer = new byte[str.length() * 3 / 4 + 3];
		int length = 0;
		int bits = 0;
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '=') {
				break;
			}
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				continue;
			}
			if (c >= 128 || INDEX[c] == -1) {
				throw new IllegalArgumentException("Illegal base64 character: " + c);
			}
			bits = (bits << 6) | INDEX[c];
			count++;
			if (count == 4) {
				buffer[length++] = (byte) (bits >> 16);
				buffer[length++] = (byte) (bits >> 8);
				buffer[length++] = (byte) bits;
				bits = 0;
				count = 0;
			}
		}
		if (count == 2) {
			buffer[length++] = (byte) (bits >> 4);
		} else if (count == 3) {
			buffer[length++] = (byte) (bits >> 10);
			buffer[length++] = (byte) (bits >> 2);
		} else if (count == 1) {
			throw new IllegalArgumentException("Truncated base64 input");
		}
		byte[] result = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}
}
