package com.lorrazo.ba.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Coordinates come from the server encoded as Base64 of their decimal text; decode gives the text.
 */
public class EncodeHelper {
	public static String decode(String s) {
		if (s == null)
			return null;
		return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
