/*
 * Bitmap font that cuts glyphs out of an image using a binary metrics table, and keeps loaded
 * fonts in a shared static cache by name. getFont loads a font or reuses a cached one, and
 * createFont fills the per-character glyph table. The glyph draw methods recolour a glyph's stored
 * pixels in place, then blit them to a Canvas or copy them into an int pixel buffer. drawString,
 * drawStringGradiant on a Canvas, charWidth, stringWidth and fontHeight do not use the glyphs but
 * a system-font Paint of size 28, so their widths can differ from the advances the glyph methods
 * return. The overloads without a Canvas draw to the canvas given to setGraphics.
 */
package com.dorridex.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorridex.utils.IO;
import com.dorridex.utils.IntHashtable;
import com.dorridex.utils.JarDynamicResourceLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class BMFont {

	private static final int INIT_CHARS_NUM = 256;

	public static final int LTR = 0;
	public static final int RTL = 1;

	/**
	 * Advance for ' ' until a '.' glyph is loaded; after that, the period's width plus 2 is used
	 * instead.
	 */
	private static int SPACE_WIDTH = 5;

	/**
	 * Added to the space width to give the placeholder box width and advance for a character that
	 * has no glyph.
	 */
	private static int UNKNOWN_CHAR_WIDTH_ADD = 3;

	/**
	 * Gap in pixels added after every glyph and to every Paint-measured character width.
	 */
	private static int LETTERS_PIXEL_SPACE = 2;

	/**
	 * One glyph: ARGB pixels in row-major order, length width times height; width and height are
	 * stored as bytes, so their values must fit in a byte.
	 */
	private static class CharEntry {

		public CharEntry(int inHeight) {
			m_height = (byte) inHeight;
		}

		public int[] m_imageBitmap;
		public byte m_width;
		public byte m_height;
		public int color;
	}

	private int RGBBuffer[] = new int[10000];
	/**
	 * Glyph table keyed by character code; a character with no entry gets a placeholder when
	 * drawn.
	 */
	private IntHashtable chars;
	/**
	 * Target for the overloads without a Canvas parameter; null until setGraphics is called.
	 */
	private Canvas graphics;

	/**
	 * Glyph height in rows: the metrics line height minus 2, also used as the drawn height of
	 * every glyph.
	 */
	private int m_fontHeight;
	private int m_spaceWidth;
	private Paint defaultPaint;
	private static int[] MASKS = new int[8];

	/**
	 * Loaded fonts by name, shared by all instances; Hashtable synchronizes each individual put
	 * and get.
	 */
	private static Hashtable fontsCache;

	/**
	 * Registers or replaces a cached font under the name, so later getFont calls return it without
	 * loading.
	 */
	public static void putCacheFont(String fontName, BMFont font) {
		fontsCache.put(fontName, font);
	}

	static {
		// MASKS[i] becomes the single bit 1 << i, so the entries run 1, 2, 4 up to 128.
		for (int i = 0; i < MASKS.length; i++) {
			MASKS[i] = 0x01 << i;
		}
		fontsCache = new Hashtable(5);
	}

	private BMFont() {
		this.chars = new IntHashtable(INIT_CHARS_NUM);
		defaultPaint = new Paint();
		// Size 28 drives every drawing and measuring call made through defaultPaint.
		defaultPaint.setTextSize(28f);

	}

	/**
	 * Returns the cached font for the name, or builds one from fontName + "spt.spt" and fontName +
	 * ".png". If loading throws, the exception is printed and the font is returned uncached with
	 * whatever glyphs were read, so a later call loads again.
	 */
	public static BMFont getFont(String fontName) {
		BMFont font = (BMFont) fontsCache.get(fontName);
		if (font != null) {
			return font;
		} else {
			BMFont f = new BMFont();
			try (InputStream spt = JarDynamicResourceLoader.getResource(fontName
						+ "spt.spt")) {
				Bitmap png = JarDynamicResourceLoader.getImage(fontName
						+ ".png", false);
				f.createFont(spt, png);
				// Reached and cached even when a resource came back null, because createFont then
				// returns with no glyphs.
				fontsCache.put(fontName, f);
			} catch (Exception e) {
				System.out.println(e);
			}
			return f;
		}
	}

	private void createFont(InputStream spt, Bitmap image) {

		if (spt == null || image == null) {
			return;
		}
		int value, offsetX, offsetY;
		char id;
		CharEntry ce;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1536);
		try {
			// Reads the whole stream into memory; an IOException ends the reading and the bytes
			// read so far are still parsed.
			while ((value = spt.read()) != -1) {
				bos.write(value);
			}
		} catch (IOException e) {
		}
		byte[] buff = bos.toByteArray();
		// header: number of chars and line height, then per char: id, start x, end x, y
		int pos = 0;
		int numofchars = IO.readUShort(buff, pos);
		pos += 2;
		int lineHeight = IO.readUShort(buff, pos);
		pos += 2;
		// Example: a line height of 20 gives 18-row glyphs, copied starting two rows below each
		// record's y.
		this.m_fontHeight = lineHeight - 2;
		this.m_spaceWidth = SPACE_WIDTH;

		// Every field is two bytes, so each character record takes 8 bytes after the 4-byte
		// header.
		for (int i = 0; i < numofchars; i++) {
			id = (char) IO.readUShort(buff, pos);
			pos += 2;
			offsetX = IO.readUShort(buff, pos);
			pos += 2;
			int endX = IO.readUShort(buff, pos);
			pos += 2;
			offsetY = IO.readUShort(buff, pos);
			pos += 2;
			ce = new CharEntry(this.m_fontHeight);
			// Example: start x 40 and end x 52 give a width of 12 and a pixel array of 12 * 18 =
			// 216 entries.
			ce.m_width = (byte) (endX - offsetX);
			ce.m_imageBitmap = new int[ce.m_width * ce.m_height];
			ce.color = Color.BLACK;
			// Copies a block of width by m_fontHeight pixels with a stride equal to the glyph
			// width, so rows pack without gaps; a block outside the image makes getPixels throw,
			// which getFont catches.
			image.getPixels(ce.m_imageBitmap, 0, ce.m_width, offsetX,
					offsetY + 2, ce.m_width, this.m_fontHeight);
			// The period sets the space advance; for example, a 3-pixel period gives 5.
			if (id == '.') {
				this.m_spaceWidth = ce.m_width + 2;
			}
			this.chars.put(id, ce);
		}

	}

	/**
	 * Draws the glyph with its top-left corner at (x, y) and returns glyph width plus 2. A missing
	 * glyph is instead drawn as stroked system text of size 30 with y as its baseline, and its
	 * Paint-measured width is returned.
	 */
	public int drawChar(Canvas g, char ch, int x, int y, int color) {
		CharEntry ce = (CharEntry) this.chars.get(ch);
		if (ce == null) {
			Paint p = new Paint();
			p.setColor(color);
			p.setStyle(Paint.Style.STROKE);
			p.setTextSize(30);
			g.drawText(String.valueOf(ch), x, y, p);
			return charWidth(ch);
		}

		// Every non-zero pixel becomes the colour with full alpha, while zero pixels stay
		// transparent; the change persists in the cached glyph, so the image's own shading is lost
		// after the first draw.
		changeColors(ce.m_imageBitmap, 0, (0xFF000000 | color), ce.m_width,
				ce.m_height, false);
		g.drawBitmap(ce.m_imageBitmap, 0, ce.m_width, x, y, ce.m_width,
				this.m_fontHeight, true, null);
		return ce.m_width + LETTERS_PIXEL_SPACE;
	}

	/**
	 * Uses the canvas from setGraphics, so that must be called first.
	 */
	public int drawChar(char ch, int x, int y, int color) {
		return drawChar(graphics, ch, x, y, color);
	}

	/**
	 * Vertical gradient from color (top) toward gradientColor (bottom), forced opaque. It
	 * rewrites the cached glyph pixels.
	 */
	public int drawCharGradiant(Canvas g, char ch, int x, int y, int color,
			int gradientColor) {
		CharEntry ce = (CharEntry) this.chars.get(ch);
		if (ce != null) {
			int colorA = 0xFF000000;
			color = 0x00FFFFFF & color;
			color |= colorA;
			int rs = (color & 0x00FF0000) >> 16;
			int gs = (color & 0x0000FF00) >> 8;
			int bs = color & 0x000000FF;
			int rs_ = rs;
			int gs_ = gs;
			int bs_ = bs;

			int rg = (gradientColor & 0x00FF0000) >> 16;
			int gg = (gradientColor & 0x0000FF00) >> 8;
			int bg = gradientColor & 0x000000FF;

			// Per-row change of each channel, truncated toward zero by integer division. Example:
			// red going from 0 to 255 over 18 rows steps by 14. A glyph height of zero makes these
			// divisions throw.
			int rmajor = (rg - rs) / ce.m_height;
			int gmajor = (gg - gs) / ce.m_height;
			int bmajor = (bg - bs) / ce.m_height;
			// The colour steps at the first pixel of each row, after that pixel is painted, so it
			// keeps the previous row's colour. With a step of 14: row 0 is 0 at its first pixel
			// and 14 elsewhere, and row 1 is 14, then 28.
			for (int i = 0; i < ce.m_imageBitmap.length; i++) {
				// Every written colour has full alpha and is non-zero, so transparent pixels stay
				// zero and the glyph shape survives repeated recolouring.
				if (ce.m_imageBitmap[i] != 0)
					ce.m_imageBitmap[i] = color;
				if (i % ce.m_width == 0) {
					rs += rmajor;
					// Clamps toward the end colour: a rising channel never goes above it, and a
					// falling or equal one never goes below it.
					if (rs_ < rg) {
						rs = Math.min(rs, rg);
					} else {
						rs = Math.max(rs, rg);
					}

					gs += gmajor;
					if (gs_ < gg) {
						gs = Math.min(gs, gg);
					} else {
						gs = Math.max(gs, gg);
					}

					bs += bmajor;
					if (bs_ < bg) {
						bs = Math.min(bs, bg);
					} else {
						bs = Math.max(bs, bg);
					}
					// Rebuilds an opaque colour; the end colour's alpha never reaches the pixels.
					color = 0xFF000000;
					color |= rs << 16;
					color = color | gs << 8 | bs;
				}
			}
			g.drawBitmap(ce.m_imageBitmap, 0, ce.m_width, x, y, ce.m_width,
					this.m_fontHeight, true, null);
			return ce.m_width + LETTERS_PIXEL_SPACE;
		} else {
			// Missing glyph: a stroked box, one placeholder advance wide and one glyph height
			// tall, stands in, and that same width is returned.
			Paint p = new Paint();
			p.setColor(color);
			p.setStyle(Paint.Style.STROKE);
			g.drawRect(x, y, x + m_spaceWidth + UNKNOWN_CHAR_WIDTH_ADD, y
					+ m_fontHeight, p);
			return m_spaceWidth + UNKNOWN_CHAR_WIDTH_ADD;
		}

	}

	/**
	 * Draws solid system text in the start colour rather than glyphs; y is the top of the line,
	 * because the negative ascent is subtracted to reach the baseline.
	 */
	public void drawStringGradiant(Canvas g, String str, int x, int y,
			int color, int gradientColor, int align) {
		defaultPaint.setColor(color);
		defaultPaint.setTextAlign(Paint.Align.LEFT);
		g.drawText(str, x, y - defaultPaint.ascent(), defaultPaint);
	}

	/**
	 * Same recolouring as the Canvas version, then copies the glyph into a row-major buffer
	 * graphicW wide at (x, y), transparent pixels included. The glyph must lie fully inside the
	 * buffer, or writes wrap into the next row or throw ArrayIndexOutOfBoundsException. A missing
	 * glyph draws nothing but still returns the placeholder advance.
	 */
	public int drawCharGradiant(int[] g, int graphicW, int graphicH, char ch,
			int x, int y, int color, int gradientColor) {
		CharEntry ce = (CharEntry) this.chars.get(ch);
		if (ce != null) {
			int colorA = 0xFF000000;
			color = 0x00FFFFFF & color;
			color |= colorA;
			int rs = (color & 0x00FF0000) >> 16;
			int gs = (color & 0x0000FF00) >> 8;
			int bs = color & 0x000000FF;
			int rs_ = rs;
			int gs_ = gs;
			int bs_ = bs;

			int rg = (gradientColor & 0x00FF0000) >> 16;
			int gg = (gradientColor & 0x0000FF00) >> 8;
			int bg = gradientColor & 0x000000FF;

			int rmajor = (rg - rs) / ce.m_height;
			int gmajor = (gg - gs) / ce.m_height;
			int bmajor = (bg - bs) / ce.m_height;
			for (int i = 0; i < ce.m_imageBitmap.length; i++) {
				if (ce.m_imageBitmap[i] != 0)
					ce.m_imageBitmap[i] = color;
				if (i % ce.m_width == 0) {
					rs += rmajor;
					if (rs_ < rg) {
						rs = Math.min(rs, rg);
					} else {
						rs = Math.max(rs, rg);
					}

					gs += gmajor;
					if (gs_ < gg) {
						gs = Math.min(gs, gg);
					} else {
						gs = Math.max(gs, gg);
					}

					bs += bmajor;
					if (bs_ < bg) {
						bs = Math.min(bs, bg);
					} else {
						bs = Math.max(bs, bg);
					}
					color = 0xFF000000;
					color |= rs << 16;
					color = color | gs << 8 | bs;
				}
			}
			for (int i = 0; i < ce.m_width * ce.m_height; i++) {
				int x1 = i % ce.m_width, y1 = i / ce.m_width;
				// Example: with graphicW 480, x 20 and y 10, glyph pixel (3, 2) lands at index 12
				// * 480 + 23 = 5783.
				g[(y + y1) * graphicW + x + x1] = ce.m_imageBitmap[i];
			}
			return ce.m_width + LETTERS_PIXEL_SPACE;
		} else {
			return m_spaceWidth + UNKNOWN_CHAR_WIDTH_ADD;
		}

	}

	/**
	 * LTR draws rightwards from x; any other align treats x as the right edge and draws leftwards.
	 * Spaces only move x by the space advance.
	 */
	public void drawStringGradiant(int[] g, int graphicW, int graphicH,
			String str, int x, int y, int color, int gradientColor, int align) {
		int strLen = str.length();
		if (align == LTR) {
			for (int i = 0; i < strLen; i++) {
				char ch = str.charAt(i);
				if (ch == ' ') {
					x += m_spaceWidth;
				} else {
					x += drawCharGradiant(g, graphicW, graphicH, ch, x, y,
							color, gradientColor);
				}
			}
		} else {
			for (int i = 0; i < strLen; i++) {
				char ch = str.charAt(i);
				if (ch == ' ') {
					x -= m_spaceWidth;
				} else {
					// Placed by measured width but moved by glyph advance. Example: at x 200, a
					// glyph 12 wide and measured at 16 is drawn from 184, and x moves to 186.
					x -= drawCharGradiant(g, graphicW, graphicH, ch, x
							- charWidth(ch), y, color, gradientColor);
				}
			}
		}
	}

	/**
	 * Four copies offset diagonally by one pixel in the outline colour, then the main text drawn
	 * last so it sits on top.
	 */
	public void drawStringInline(Canvas g, String str, int x, int y,
			int inLineColor, int outLineColor, int align) {
		drawString(g, str, x + 1, y + 1, outLineColor, align);
		drawString(g, str, x - 1, y - 1, outLineColor, align);
		drawString(g, str, x + 1, y - 1, outLineColor, align);
		drawString(g, str, x - 1, y + 1, outLineColor, align);
		drawString(g, str, x, y, inLineColor, align);

	}

	/**
	 * The shadow, one pixel down and to the right, is drawn first so the text covers it.
	 */
	public void drawStringShaded(Canvas g, String str, int x, int y,
			int fontColor, int shadeColor, int align) {
		drawString(g, str, x + 1, y + 1, shadeColor, align);
		drawString(g, str, x, y, fontColor, align);
	}

	/**
	 * Uses the system Paint, never the glyphs, always left-anchored at x whatever align is; y is
	 * the top of the line.
	 */
	public void drawString(Canvas g, String str, int x, int y, int color,
			int align) {
		defaultPaint.setColor(color);
		g.drawText(str, x, y - defaultPaint.ascent(), defaultPaint);
	}

	public void drawString(String str, int x, int y, int color, int align) {
		drawString(graphics, str, x, y, color, align);
	}

	/**
	 * Like drawChar but keeps the caller's alpha. Recolouring with 0 turns every pixel to 0, and
	 * since only non-zero pixels get recoloured, that glyph then stays blank for all later draws.
	 */
	public int drawCharWithAlpha(Canvas g, char ch, int x, int y, int color) {
		CharEntry ce = (CharEntry) this.chars.get(ch);
		if (ce == null) {
			Paint p = new Paint();
			p.setColor(color);
			p.setStyle(Paint.Style.STROKE);
			g.drawRect(x, y, x + m_spaceWidth + UNKNOWN_CHAR_WIDTH_ADD, y
					+ m_fontHeight, p);
			return m_spaceWidth + UNKNOWN_CHAR_WIDTH_ADD;
		}

		changeColors(ce.m_imageBitmap, 0, color, ce.m_width, ce.m_height, false);
		g.drawBitmap(ce.m_imageBitmap, 0, ce.m_width, x, y, ce.m_width,
				this.m_fontHeight, true, null);
		return ce.m_width + LETTERS_PIXEL_SPACE;
	}

	/**
	 * Same layout rules as the buffer-based gradient string: LTR draws from x; otherwise x is the
	 * right edge.
	 */
	public void drawStringWithAlpha(Canvas g, String str, int x, int y,
			int color, int align) {
		int strLen = str.length();
		if (align == LTR) {
			for (int i = 0; i < strLen; i++) {
				char ch = str.charAt(i);
				if (ch == ' ') {
					x += m_spaceWidth;
				} else {
					x += drawCharWithAlpha(g, ch, x, y, color);
				}
			}
		} else {
			for (int i = 0; i < strLen; i++) {
				char ch = str.charAt(i);
				if (ch == ' ') {
					x -= m_spaceWidth;
				} else {
					x -= drawCharWithAlpha(g, ch, x - charWidth(ch), y, color);
				}
			}
		}
	}

	/**
	 * Sums Paint-measured widths, spaces included, each with the 2-pixel gap; for example,
	 * measures of 14.6 and 15.2 give 16 + 17 = 33.
	 */
	public int stringWidth(String str) {
		int len = str.length();
		int width = 0;
		for (int i = 0; i < len; i++) {
			width += charWidth(str.charAt(i));
		}
		return width;
	}

	public int charWidth(char chr) {
		// The float width is truncated, not rounded.
		return (int) defaultPaint.measureText(String.valueOf(chr))
				+ LETTERS_PIXEL_SPACE;
	}

	public int fontHeight() {
		// Full extent of the system font, since top is negative; this is not the glyph height.
		return this.defaultPaint.getFontMetricsInt().bottom
				- this.defaultPaint.getFontMetricsInt().top;
	}

	public void setGraphics(Canvas g) {
		this.graphics = g;
	}

	/**
	 * Replaces pixels equal to from when masked is true and all other pixels when it is false;
	 * both callers pass from 0 with false, so every non-transparent pixel is recoloured.
	 */
	private static void changeColors(int[] bitmap, int from, int to, int w,
			int h, boolean masked) {
		for (int i = 0; i < bitmap.length; i++) {
			if ((bitmap[i] == from) == masked) {
				bitmap[i] = to;
			}
		}
	}

}
