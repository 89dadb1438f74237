/*
 * Wraps Android's Base64 so that encoding gives one unbroken line and decoding uses the default
 * alphabet.
 */
package com.peltevia.xproject.common;

/**
 * Base64编码/解码（标准字母表，不换行）
 */
public class Base64 {

	/**
	 * 编码
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * 解码，忽略空白字符；非法字符抛出IllegalArgumentException
	 */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
