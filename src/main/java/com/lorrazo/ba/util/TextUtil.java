package com.lorrazo.ba.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class TextUtil {
	/** Encodes a stored secret such as the saved password (Base64 of its UTF-8 bytes). */
	public static String encode(String s) {
		return s == null ? null : Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** Inverse of encode; null for null or malformed input. */
	public static String decode(String s) {
		if (s == null)
			return null;
		try {
			return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
