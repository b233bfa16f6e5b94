package com.lorrazo.ba.ct;

public class ValueUtil {
	/** The last path segment, or null when there is none. */
	public static String getFileName(String path) {
		if (path == null)
			return null;
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() == 0 ? null : name;
	}

	public static String newFileName() {
		return "upload_" + System.currentTimeMillis();
	}

	/** 0 for null or text that is not a whole number. */
	public static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static String toStr(Object o) {
		return o == null ? null : o.toString();
	}
}
