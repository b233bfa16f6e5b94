package com.lorrazo.ba.ct;

/**
 * Text-to-value conversions; text that does not parse gives 0.
 */
public enum TypeConverter {
	INT;

	public int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
