/*
 * Single callback handed the closed screen, typed as Object so any screen class can use it.
 */
package com.dorridex.utils;

/**
 * Told when a screen, such as a MessageBox, is closed.
 */
public interface ScreenCloseListener {

	public void screenClosed(Object screen);
}
