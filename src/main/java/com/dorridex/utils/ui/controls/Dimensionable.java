/*
 * Holds a rectangle that subclasses read directly; the setters only store, so subclasses override
 * them to react, as PopupDialog and TextArea do.
 */
package com.dorridex.utils.ui.controls;

/**
 * Base of everything that has a position and a size.
 */
public abstract class Dimensionable {

	protected int x, y, width, height;

	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
