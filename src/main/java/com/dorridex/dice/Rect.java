package com.dorridex.dice;

/**
 * Simplifier for work with rectangles
 */
public class Rect {

	/**
	 * dx and dy are the width and height.
	 */
	public int x, y, dx, dy;

	public static void setRect(Rect r, int x, int y, int dx, int dy) {
		r.x = x;
		r.y = y;
		r.dx = dx;
		r.dy = dy;
	}

	public static Rect makeRect(int x, int y, int dx, int dy) {
		Rect r = new Rect();
		r.x = x;
		r.y = y;
		r.dx = dx;
		r.dy = dy;
		return r;
	}

	/**
	 * Detect collision of two rectangles
	 * 
	 * @param a
	 *            rect 1
	 * @param b
	 *            rect 2
	 * @return colide true or false
	 */
	public static boolean rectColide(Rect a, Rect b) {
		// Overlap is tested per axis: total span < sum of sizes. Touching edges do not count; for
		// x 0..10 and 10..15 the span 15 is not less than 15.
		return Math.max(a.x + a.dx, b.x + b.dx) - Math.min(a.x, b.x) < a.dx + b.dx && Math.max(a.y + a.dy, b.y + b.dy) - Math.min(a.y, b.y) < a.dy + b.dy;
	}
}
