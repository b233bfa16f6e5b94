package com.lorrazo.ba.util;

import java.security.MessageDigest;

public class Md5Util {
	/** Lower-case hex MD5 digest, or null when the data is null. */
	public static String md5(byte[] data) {
		if (data == null)
			return null;
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
