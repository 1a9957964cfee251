/*
 * Callbacks for a pointer's press, drag and release, each given the point.
 */
package com.dorridex.utils;

/**
 * Receives pointer events in design coordinates.
 */
public interface TouchListener {

	public void pointerDragged(int x, int y);

	public void pointerPressed(int x, int y);

	public void pointerReleased(int x, int y);
}
