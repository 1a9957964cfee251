/*
 * Single callback handed the TextField whose text changed.
 */
package com.dorridex.utils.ui.controls;

/**
 * Told when a TextField's text changes.
 */
public interface DataChangeListener {

	public void dataChanged(TextField field);
}
