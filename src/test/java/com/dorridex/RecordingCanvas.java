/*
 * Records text and bitmap draws for tests instead of drawing them; every other call goes to Canvas
 * over its own bitmap.
 */
package com.dorridex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas that notes what is drawn on it: texts with their colours, bitmaps and pixel blocks with
 * where they went.
 */
public class RecordingCanvas extends Canvas {
	public final List<String> texts = new ArrayList<String>();
	public final List<Integer> textColors = new ArrayList<Integer>();
	public final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Each bitmap draw adds x and y; each pixel-array draw adds x, y, width and height but no
	 * entry to bitmaps.
	 */
	public final List<int[]> places = new ArrayList<int[]>();

	public RecordingCanvas() {
		// The backing bitmap gives unrecorded calls such as drawRect and clipRect a target.
		super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
		textColors.add(paint.getColor());
	}

	/**
	 * Only this overload is recorded; a bitmap stretched into a Rect is not.
	 */
	@Override
	public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
		bitmaps.add(bitmap);
		places.add(new int[] { (int) x, (int) y });
	}

	@Override
	public void drawBitmap(int[] colors, int offset, int stride, int x, int y, int width, int height,
			boolean hasAlpha, Paint paint) {
		places.add(new int[] { x, y, width, height });
	}
}
