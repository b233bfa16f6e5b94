package com.lorrazo.ba.ct;

public class TypeUtil {
	/** 0 for null or text that is not a number. */
	public static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
