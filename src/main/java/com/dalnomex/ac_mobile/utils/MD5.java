/*
 * Computes the 32-character lowercase hex MD5 of a user ID followed by a password.
 */
package com.dalnomex.ac_mobile.utils;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 用户ID + 密码 的 MD5 (32位小写十六进制)
	 */
	public static String customMD5(String user_id, String password) throws Exception {
		// The hash covers the UTF-8 bytes of the joined text. Masking each byte to 0–255 makes
		// %02x print exactly two digits, so -1 gives ff.
		byte[] digest = MessageDigest.getInstance("MD5").digest((user_id + password).getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
