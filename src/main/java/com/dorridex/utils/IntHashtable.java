/*
 * Maps int keys to objects through an inner Hashtable, boxing each key to Integer on every put and
 * get.
 */
package com.dorridex.utils;

import java.util.Hashtable;

/**
 * A table of objects keyed by int.
 */
public class IntHashtable {

	private Hashtable<Integer, Object> table;

	public IntHashtable(int capacity) {
		table = new Hashtable<Integer, Object>(capacity);
	}

	public void put(int key, Object value) {
		table.put(key, value);
	}

	public Object get(int key) {
		// Null for a key never put; Hashtable itself throws on a null value in put.
		return table.get(key);
	}
}
