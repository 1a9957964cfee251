/*
 * Callback receiving a drawing surface's new width and height.
 */
package com.dorridex.utils.graphics;

public interface CanvasSizeChangedListener {

    public void sizeChanged(int w, int h);

}
