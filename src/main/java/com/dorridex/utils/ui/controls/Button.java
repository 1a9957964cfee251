/*
 * Keeps a single down flag that pointer and centre-key events set and clear. A pointer press arms
 * it only inside the rectangle, a drag outside disarms it, and a pointer release fires only while
 * armed and inside; a centre-key release fires whenever armed. paint chooses the background from
 * the flag, centres the icon and shades everything for STATE_OFF.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.dorridex.utils.ActionListener;
import com.dorridex.utils.UserInputListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.PaintableArea;

/**
 * A button that fires when it is released after a press on it, by pointer or by the centre key.
 * Its backgrounds and icon follow its position and size.
 */
public class Button extends Dimensionable implements PaintableArea, UserInputListener {

	/**
	 * setState values: what the button switches is off, or on (the starting state). An off button
	 * is shown dimmed.
	 */
	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;

	private static final int OFF_SHADE = 0x99000000;

	private final int id;
	private ActionListener listener;
	private PaintableArea normalBackground;
	private PaintableArea focusedBackground;
	private PaintableArea downBackground;
	private Bitmap icon;
	private int state = STATE_ON;
	/**
	 * Volatile, so a change made on one thread is seen by another that paints.
	 */
	private volatile boolean down;

	public Button(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public void setNormalBackground(PaintableArea background) {
		normalBackground = background;
	}

	/**
	 * Shown while the button is down when it has no down background.
	 */
	public void setFocusedBackground(PaintableArea background) {
		focusedBackground = background;
	}

	public void setDownBackground(PaintableArea background) {
		downBackground = background;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * Not checked; any value but STATE_OFF paints as on.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public void paint(Canvas g) {
		PaintableArea background = normalBackground;
		if (down && (downBackground != null || focusedBackground != null)) {
			// A down background wins over a focused one; with neither, the normal one stays while
			// down.
			background = downBackground != null ? downBackground : focusedBackground;
		}
		if (background != null) {
			// Placing the background on every paint lets one background object serve several
			// buttons.
			background.setPos(x, y);
			background.setDimension(width, height);
			background.paint(g);
		}
		if (icon != null) {
			// Width 100 and an icon 40 wide put it 30 in; a larger icon gets a negative offset and
			// spills over both sides evenly.
			g.drawBitmap(icon, x + (width - icon.getWidth()) / 2, y + (height - icon.getHeight()) / 2, null);
		}
		if (state == STATE_OFF) {
			Paint p = new Paint();
			p.setColor(OFF_SHADE);
			g.drawRect(x, y, x + width, y + height, p);
		}
	}

	private void fire() {
		if (listener != null) {
			listener.activateAction(this);
		}
	}

	public void pointerPressed(int px, int py) {
		if (Utils.pointInRect(px, py, x, y, width, height)) {
			down = true;
		}
	}

	/**
	 * A drag that leaves the button cancels the press.
	 */
	public void pointerDragged(int px, int py) {
		if (!Utils.pointInRect(px, py, x, y, width, height)) {
			down = false;
		}
	}

	public void pointerReleased(int px, int py) {
		// A release outside after a press inside just disarms, without firing.
		if (down) {
			down = false;
			if (Utils.pointInRect(px, py, x, y, width, height)) {
				fire();
			}
		}
	}

	public void keyPressed(int keyCode, int gameAction) {
		if (gameAction == KeyEvent.KEYCODE_DPAD_CENTER) {
			down = true;
		}
	}

	public void keyReleased(int keyCode, int gameAction) {
		if (down && gameAction == KeyEvent.KEYCODE_DPAD_CENTER) {
			down = false;
			fire();
		}
	}

	/**
	 * Holding the key fires nothing more; only the release fires.
	 */
	public void keyRepeated(int keyCode, int gameAction) {
	}
}
