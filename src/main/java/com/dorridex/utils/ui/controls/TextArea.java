/*
 * Keeps the raw text and its wrapped lines, re-wrapping whenever text, font or size is set and
 * resetting the scroll to the top. paint fills and frames the box, clips to it and draws each line
 * one font height below the last, shifted up by the scroll offset that keys and drags move within
 * the overflow. A font must be set before painting or scrolling, since both use it.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.dorridex.utils.UserInputListener;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.PaintableArea;

import java.util.Vector;

/**
 * Text wrapped to the area's width, at its "\n" breaks and between words. Up and down keys and
 * drags scroll it when it is taller than the area.
 */
public class TextArea extends Dimensionable implements PaintableArea, UserInputListener {

	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;
	private static final int FRAME_COLOR = 0xFF000000;

	private String text = "";
	private BMFont font;
	private int colorText = 0xFF000000;
	private boolean hasColorBackground = true;
	private boolean drawFrame = true;
	private Vector<String> lines = new Vector<String>();
	private int scroll;
	private int lastPointerY;

	public void setText(String text) {
		this.text = text;
		wrap();
	}

	public void setFont(BMFont font) {
		this.font = font;
		wrap();
	}

	public void setColorText(int color) {
		colorText = color;
	}

	public void setHasColorBackground(boolean hasColorBackground) {
		this.hasColorBackground = hasColorBackground;
	}

	public void setDrawFrame(boolean drawFrame) {
		this.drawFrame = drawFrame;
	}

	public void setDimension(int width, int height) {
		super.setDimension(width, height);
		wrap();
	}

	/**
	 * A word wider than the area keeps a line of its own.
	 */
	private void wrap() {
		Vector<String> wrapped = new Vector<String>();
		if (font != null) {
			// The -1 limit keeps trailing empty strings, so a text ending in a newline keeps its
			// blank last line.
			String[] paragraphs = text.split("\n", -1);
			for (int i = 0; i < paragraphs.length; i++) {
				String[] words = paragraphs[i].split(" ");
				// An empty paragraph splits to one empty word, so words[0] always exists and a
				// blank line is kept.
				String line = words[0];
				for (int j = 1; j < words.length; j++) {
					// Width 100: if "hello" is 60 wide and "hello world" 130, "hello" is emitted
					// and "world" starts the next line.
					if (font.stringWidth(line + " " + words[j]) > width) {
						wrapped.addElement(line);
						line = words[j];
					} else {
						line += " " + words[j];
					}
				}
				wrapped.addElement(line);
			}
		}
		// Assigned whole, so paint, which reads lines once into a local, sees either the old list
		// or the new one.
		lines = wrapped;
		scroll = 0;
	}

	private void scrollBy(int delta) {
		// Ten lines of a 20-high font in a 150-high area give a maximum of 50; text that fits
		// gives 0.
		int maxScroll = Math.max(0, lines.size() * font.fontHeight() - height);
		scroll = Math.max(0, Math.min(scroll + delta, maxScroll));
	}

	public void paint(Canvas g) {
		Paint p = new Paint();
		if (hasColorBackground) {
			p.setColor(BACKGROUND_COLOR);
			g.drawRect(x, y, x + width, y + height, p);
		}
		if (drawFrame) {
			p.setColor(FRAME_COLOR);
			p.setStyle(Paint.Style.STROKE);
			g.drawRect(x, y, x + width, y + height, p);
		}
		Vector<String> shown = lines;
		g.save();
		// save and restore keep the clip from affecting later drawing; lines scrolled out are
		// drawn and clipped away.
		g.clipRect(x, y, x + width, y + height);
		for (int i = 0; i < shown.size(); i++) {
			font.drawString(g, shown.elementAt(i), x, y + i * font.fontHeight() - scroll, colorText, BMFont.LTR);
		}
		g.restore();
	}

	public void keyPressed(int keyCode, int gameAction) {
		if (gameAction == KeyEvent.KEYCODE_DPAD_UP) {
			scrollBy(-font.fontHeight());
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_DOWN) {
			scrollBy(font.fontHeight());
		}
	}

	public void keyReleased(int keyCode, int gameAction) {
	}

	public void keyRepeated(int keyCode, int gameAction) {
		keyPressed(keyCode, gameAction);
	}

	public void pointerPressed(int px, int py) {
		lastPointerY = py;
	}

	/**
	 * Dragging up shows the text further down.
	 */
	public void pointerDragged(int px, int py) {
		// Moving from 300 to 280 adds 20 to the scroll, moving the text up.
		scrollBy(lastPointerY - py);
		lastPointerY = py;
	}

	public void pointerReleased(int px, int py) {
	}
}
