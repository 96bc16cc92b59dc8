/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as lowercase hex text.
 */
package com.fenvatia.cc.idcard.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	private MD5() {
	}

	/**
	 * UTF-8 字节的 MD5，32 位小写十六进制。
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null str throws NullPointerException here.
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte becomes two digits, high nibble first, so leading zeros stay: 0x0A
				// gives "0a" and -1 gives "ff". The & 0xf removes the sign bits that the shift
				// carries in.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
