/*
 * Single-method contract for anything that draws itself onto a Canvas.
 */
package com.dorridex.utils.graphics;

import android.graphics.Canvas;

/**
 * Something the Drawer paints every frame.
 */
public interface Paintable {

	public void paint(Canvas g);
}
