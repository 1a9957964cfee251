/*
 * Builds a 3x3 grid over the area and tiles each part into its cell; only the top-left, top-right
 * and bottom-left images fix the grid lines.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorridex.utils.graphics.PaintableArea;

/**
 * A background of nine images: the corners at the corners, the edges and the centre tiled to fill
 * the rest.
 */
public class NinePatchImageBG extends Dimensionable implements PaintableArea {

	/**
	 * Row by row, from the top-left.
	 */
	private final Bitmap[] parts;

	public NinePatchImageBG(Bitmap topLeft, Bitmap topCenter, Bitmap topRight, Bitmap centerLeft, Bitmap centerCenter,
			Bitmap centerRight, Bitmap bottomLeft, Bitmap bottomCenter, Bitmap bottomRight) {
		parts = new Bitmap[] { topLeft, topCenter, topRight, centerLeft, centerCenter, centerRight, bottomLeft,
				bottomCenter, bottomRight };
	}

	public void paint(Canvas g) {
		// With x = 0, width 100, a top-left 10 wide and a top-right 12 wide, xs is 0, 10, 88, 100.
		int[] xs = { x, x + parts[0].getWidth(), x + width - parts[2].getWidth(), x + width };
		int[] ys = { y, y + parts[0].getHeight(), y + height - parts[6].getHeight(), y + height };
		for (int i = 0; i < parts.length; i++) {
			// Index 4 gives column 1, row 1: the centre cell.
			int column = i % 3, row = i / 3;
			tile(g, parts[i], xs[column], ys[row], xs[column + 1], ys[row + 1]);
		}
	}

	/**
	 * Repeats the image over the rectangle. The last tile of a row or column is moved back over the
	 * one before it rather than passing the edge.
	 */
	private static void tile(Canvas g, Bitmap image, int left, int top, int right, int bottom) {
		for (int ty = top; ty < bottom; ty += image.getHeight()) {
			for (int tx = left; tx < right; tx += image.getWidth()) {
				// For a cell from 10 to 88 and an image 20 wide, tiles start at 10, 30, 50 and 70;
				// the last is pulled back to 68 so it ends at 88.
				g.drawBitmap(image, Math.max(left, Math.min(tx, right - image.getWidth())),
						Math.max(top, Math.min(ty, bottom - image.getHeight())), null);
			}
		}
	}
}
