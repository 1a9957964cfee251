/*
 * Paints a background, a centred gradient header in the big font, and one content area, in that
 * order. Each setter that affects geometry calls doLayout, which fits the background to the popup
 * and moves the content below the header; the header's place is worked out while painting.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Canvas;

import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.PaintableArea;

/**
 * A popup: a background, a header and one content area below the header, inset by the padding.
 */
public class PopupDialog extends Dimensionable implements PaintableArea {

	private PaintableArea background;
	private PaintableArea content;
	private BMFont fontBig;
	private String headerText = "";
	private int headerColor;
	private int headerGradientColor;
	private int padding;

	public void setBackground(PaintableArea background) {
		this.background = background;
		doLayout();
	}

	/**
	 * This popup has no close button of its own: its owner closes it, so none is ever shown.
	 */
	public void setShowCloseButton(boolean showCloseButton) {
	}

	public void setFontBig(BMFont fontBig) {
		this.fontBig = fontBig;
		doLayout();
	}

	public void setTextHeader(String header) {
		// No layout is redone: the header's position is computed at paint time.
		headerText = header;
	}

	/**
	 * The header's gradient, from the top colour to the bottom one.
	 */
	public void setHeaderTextColors(int color, int gradientColor) {
		headerColor = color;
		headerGradientColor = gradientColor;
	}

	public void setPadding(int padding) {
		this.padding = padding;
		doLayout();
	}

	public void setPaintableArea(PaintableArea content) {
		this.content = content;
		doLayout();
	}

	public void setDimension(int width, int height) {
		super.setDimension(width, height);
		doLayout();
	}

	public void setPos(int x, int y) {
		super.setPos(x, y);
		doLayout();
	}

	private void doLayout() {
		if (background != null) {
			background.setPos(x, y);
			background.setDimension(width, height);
		}
		if (content != null) {
			// Only the content's position is set, never its size: at (20, 100) with padding 10 and
			// a font 30 high, the content goes to (30, 140).
			content.setPos(x + padding, y + padding + (fontBig != null ? fontBig.fontHeight() : 0));
		}
	}

	public void paint(Canvas g) {
		if (background != null) {
			background.paint(g);
		}
		if (fontBig != null) {
			// Centred across the popup: width 400 and a header 120 wide give x + 140.
			fontBig.drawStringGradiant(g, headerText, x + width / 2 - fontBig.stringWidth(headerText) / 2, y + padding,
					headerColor, headerGradientColor, BMFont.LTR);
		}
		if (content != null) {
			content.paint(g);
		}
	}
}
