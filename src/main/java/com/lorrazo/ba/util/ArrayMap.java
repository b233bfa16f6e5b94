package com.lorrazo.ba.util;

import java.util.LinkedHashMap;

/**
 * A JSON object of a server reply, keeping the order of its keys.
 */
public class ArrayMap extends LinkedHashMap<String, Object> {
}
