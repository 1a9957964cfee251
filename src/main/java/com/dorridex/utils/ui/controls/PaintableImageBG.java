/*
 * Paints one bitmap over its rectangle, at its own size and centred when the mode is CENTER,
 * otherwise scaled to fill.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dorridex.utils.graphics.PaintableArea;

/**
 * An image as a background: centred at its own size, or stretched over the area.
 */
public class PaintableImageBG extends Dimensionable implements PaintableArea {

	/**
	 * The mode that draws the image at its own size, centred in the area. Any other mode stretches
	 * it.
	 */
	public static final int CENTER = 2;

	private final Bitmap image;
	private final int mode;

	public PaintableImageBG(Bitmap image, int mode) {
		this.image = image;
		this.mode = mode;
	}

	public void paint(Canvas g) {
		if (mode == CENTER) {
			// Width 100 and an image 120 wide give an offset of -10; nothing clips the overflow
			// here.
			g.drawBitmap(image, x + (width - image.getWidth()) / 2, y + (height - image.getHeight()) / 2, null);
		} else {
			// A null source rectangle takes the whole bitmap; the stretch ignores its aspect
			// ratio.
			g.drawBitmap(image, null, new Rect(x, y, x + width, y + height), null);
		}
	}
}
