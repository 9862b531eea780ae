/*
 * Hashes text with MD5 over its UTF-8 bytes and writes the 16 digest bytes as hex; the upper-case
 * form is just the lower-case string converted.
 */
package com.brabeno.borrow.utils;

import java.security.MessageDigest;

public class MD5 {

	/** The MD5 of the UTF-8 text as 32 upper-case hex digits. */
	public static String getMD5Str(String str) {
		return getLowerCase(str).toUpperCase();
	}

	/** The MD5 of the UTF-8 text as 32 lower-case hex digits. */
	public static String getLowerCase(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// Any failure, such as a null input, is rethrown as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
