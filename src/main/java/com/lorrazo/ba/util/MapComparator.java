/*
 * Sorts maps by one chosen key.
 */
package com.lorrazo.ba.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders maps by one key, ascending or descending, comparing numerically or as text. Maps without
 * the key sort last.
 */
public class MapComparator implements Comparator<Map<String, Object>> {
	private final String key;
	private final boolean ascending;
	private final boolean numeric;

	public MapComparator(String key, boolean ascending, boolean numeric) {
		this.key = key;
		this.ascending = ascending;
		this.numeric = numeric;
	}

	@Override
	public int compare(Map<String, Object> a, Map<String, Object> b) {
		Object va = a == null ? null : a.get(key), vb = b == null ? null : b.get(key);
		// Missing values are handled before the direction is applied, so maps without the key stay
		// last even when sorting descending.
		if (va == null || vb == null)
			return va == vb ? 0 : (va == null ? 1 : -1);
		int c;
		// In numeric mode, "10" sorts after "9", although as text it would come first. If either
		// value does not parse as a number, the pair is compared as text.
		if (numeric) {
			try {
				c = Double.compare(Double.parseDouble(va.toString()), Double.parseDouble(vb.toString()));
			} catch (NumberFormatException e) {
				c = va.toString().compareTo(vb.toString());
			}
		} else
			c = va.toString().compareTo(vb.toString());
		return ascending ? c : -c;
	}
}
