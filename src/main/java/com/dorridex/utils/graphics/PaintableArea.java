/*
 * Lets an owner place and size a paintable before painting it, as Button and PopupDialog do with
 * their backgrounds.
 */
package com.dorridex.utils.graphics;

/**
 * A Paintable that occupies a rectangle.
 */
public interface PaintableArea extends Paintable {

	public void setPos(int x, int y);

	public void setDimension(int width, int height);

	public int getX();

	public int getY();

	public int getWidth();

	public int getHeight();
}
