/*
 * Holds three values of any type, fixed at construction; readers cast them back, and null is kept
 * as given.
 */
package com.dorridex.utils;

public class Triple {

	private final Object first;
	private final Object second;
	private final Object third;

	public Triple(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public Object first() {
		return first;
	}

	public Object second() {
		return second;
	}

	public Object third() {
		return third;
	}
}
