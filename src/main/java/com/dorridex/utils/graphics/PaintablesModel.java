/*
 * Lets code add paintables to, or remove them from, the set being drawn.
 */
package com.dorridex.utils.graphics;

/**
 * Holds the paintables that are shown.
 */
public interface PaintablesModel {

	public void addPaintable(Paintable o);

	public void removePaintable(Paintable o);
}
