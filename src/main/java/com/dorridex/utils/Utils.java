/*
 * Static helpers for hit-testing rectangles and classifying Android key codes.
 */
package com.dorridex.utils;

import android.view.KeyEvent;

public class Utils {

	private Utils() {
	}

	/**
	 * The left and top edges are inside the rectangle, the right and bottom ones are not.
	 */
	public static boolean pointInRect(int px, int py, int x, int y, int w, int h) {
		// With x = 10 and w = 20, px 10 is inside and 30 is not, so rectangles placed edge to edge
		// never both claim a point.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	public static boolean isSKLeft(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_SOFT_LEFT;
	}

	public static boolean isSKRight(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_SOFT_RIGHT;
	}

	/**
	 * The back key, and the delete key that erases text.
	 */
	public static boolean isBackKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL;
	}
}
