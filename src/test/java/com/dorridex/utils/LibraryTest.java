/*
 * Tests the utility library the way the game drives it: BMFont glyphs and its text fallback,
 * MessageBox layout with key and close routing, TextField multi-tap entry, TextArea wrapping and
 * scrolling, MenuSwapperVertical animation, and the TickerAnimation frame timer. Widgets that run
 * on a real java.util.Timer are polled with waitFor, which gives up quietly after about three
 * seconds and leaves any failure to the assertion that follows. Private state is read through
 * field; paintFont asks for a font that the first test shows drawing whole strings as Android
 * text.
 */
package com.dorridex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.dorridex.RecordingCanvas;
import com.dorridex.dice.R;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.MenuSwapStateListener;
import com.dorridex.utils.graphics.MenuSwapperVertical;
import com.dorridex.utils.graphics.TickerAnimation;
import com.dorridex.utils.ui.controls.Button;
import com.dorridex.utils.ui.controls.MessageBox;
import com.dorridex.utils.ui.controls.TextArea;
import com.dorridex.utils.ui.controls.TextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The library parts, used as their callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Generic, so the result is cast wherever it is assigned.
	 */
	private static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 600 polls, 5 ms apart (about three seconds); it returns without error on
		// timeout.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(5);
		}
	}

	private static BMFont paintFont() {
		return BMFont.getFont("nofont");
	}

	@Test
	public void bmFontDrawsTheShippedGlyphsWhereTheyBelong() {
		// The file-name-to-resource mapping has to be set before getFont, which is how the shipped
		// font files are found.
		JarDynamicResourceLoader.setContext(RuntimeEnvironment.getApplication());
		Hashtable<String, Integer> mapping = new Hashtable<String, Integer>();
		mapping.put("text.png", R.drawable.text);
		mapping.put("textspt.spt", R.drawable.textspt);
		mapping.put("boldtext.png", R.drawable.boldtext);
		mapping.put("boldtextspt.spt", R.drawable.boldtextspt);
		JarDynamicResourceLoader.setContentMapping(mapping);
		for (String name : new String[] { "text", "boldtext" }) {
			BMFont font = BMFont.getFont(name);
			IntHashtable chars = field(font, "chars");
			// Every printable ASCII character, 33 to 126, must have a glyph with at least one set
			// pixel.
			for (char ch = 33; ch < 127; ch++) {
				int[] glyph = field(chars.get(ch), "m_imageBitmap");
				assertTrue(name + " " + ch, Arrays.stream(glyph).anyMatch(pixel -> pixel != 0));
			}
			int[] glyph = field(chars.get('A'), "m_imageBitmap");
			// m_width is stored as a byte, so it is unboxed as a byte before widening.
			int width = (byte) field(chars.get('A'), "m_width"), height = field(font, "m_fontHeight");
			int[] screen = new int[100 * 40];
			// drawCharGradiant returns the glyph width plus 2; with the same top and bottom
			// colour, every set glyph pixel becomes that colour at offset 10, 5 in the 100-wide
			// buffer, and unset pixels stay 0.
			assertEquals(width + 2, font.drawCharGradiant(screen, 100, 40, 'A', 10, 5, 0xFF0000FF, 0xFF0000FF));
			for (int i = 0; i < glyph.length; i++) {
				assertEquals(glyph[i] != 0 ? 0xFF0000FF : 0, screen[(5 + i / width) * 100 + 10 + i % width]);
			}
			RecordingCanvas canvas = new RecordingCanvas();
			font.drawChar(canvas, 'A', 3, 4, 0xFF00FF00);
			font.drawStringWithAlpha(canvas, "A A", 0, 0, 0xFF00FF00, BMFont.LTR);
			// drawChar draws at the given point at glyph size; in "A A" the second A lands at the
			// first A's width plus 2, plus the space width.
			assertEquals(Arrays.asList(3, 4, width, height, 0, 0, width + 2 + (int) field(font, "m_spaceWidth")),
					Arrays.asList(canvas.places.get(0)[0], canvas.places.get(0)[1], canvas.places.get(0)[2], canvas.places.get(0)[3],
							canvas.places.get(1)[0], canvas.places.get(1)[1], canvas.places.get(2)[0]));
			// A character with no glyph is drawn as Android text, and drawCharGradiant advances by
			// the space width plus 3 for it.
			font.drawChar(canvas, '\u05D0', 0, 0, 0xFF00FF00);
			assertEquals(Arrays.asList("\u05D0"), canvas.texts);
			assertEquals((int) field(font, "m_spaceWidth") + 3, font.drawCharGradiant(screen, 100, 40, '\u05D0', 0, 0, 0, 0));
		}
		BMFont empty = paintFont();
		// The paint font's string width is the sum of its character widths, and it draws the whole
		// string as one text call.
		assertTrue(empty.stringWidth("ab") == empty.charWidth('a') + empty.charWidth('b') && empty.charWidth('a') > 0);
		RecordingCanvas canvas = new RecordingCanvas();
		empty.drawString(canvas, "ab", 0, 0, 0xFF000000, BMFont.LTR);
		assertEquals(Arrays.asList("ab"), canvas.texts);
	}

	@Test
	public void messageBoxLaysOutRoutesKeysAndTellsItsCloseListener() {
		MessageBox box = new MessageBox();
		TextArea text = new TextArea();
		text.setFont(paintFont());
		text.setDimension(100, 50);
		box.setPadding(4);
		box.setFontBig(paintFont());
		box.setTextArea(text);
		box.setPos(10, 20);
		box.setDimension(200, 300);
		// With padding 4 at 10, 20, the text area sits at 14 across and below one line of the big
		// font.
		assertEquals(Arrays.asList(14, 24 + paintFont().fontHeight()), Arrays.asList(text.getX(), text.getY()));
		List<Object> events = new ArrayList<Object>();
		Button left = new Button(1), right = new Button(2);
		for (Button button : new Button[] { left, right }) {
			button.setDimension(50, 50);
			button.setListener(sender -> events.add(sender.getID()));
		}
		box.setButtons(new Button[] { left, right });
		// The buttons are bottom-aligned inside the padding (266 = 20 + 300 - 4 - 50), and the
		// first in the array is placed to the right of the second.
		assertEquals(Arrays.asList(110, 57, 266), Arrays.asList(left.getX(), right.getX(), left.getY()));
		box.setLeftButton(left);
		box.setRightButton(right);
		box.setScreenClosedListener(screen -> events.add(screen));
		// Soft right fires button 2 and soft left fires button 1; back reports nothing while the
		// close button is hidden.
		for (int key : new int[] { KeyEvent.KEYCODE_SOFT_RIGHT, KeyEvent.KEYCODE_SOFT_LEFT, KeyEvent.KEYCODE_BACK }) {
			box.keyPressed(key, 0);
			box.keyReleased(key, 0);
		}
		assertEquals(Arrays.asList(2, 1), events);
		box.setCloseImgUp(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		box.setShowCloseButton(true);
		box.setPos(10, 20);
		// Once the close button is shown, back, DPAD_CENTER and ENTER (passed in the second
		// argument) and a tap at 200, 15 each report the box to the close listener.
		box.keyReleased(KeyEvent.KEYCODE_BACK, 0);
		box.keyReleased(0, KeyEvent.KEYCODE_DPAD_CENTER);
		box.keyReleased(0, KeyEvent.KEYCODE_ENTER);
		box.pointerPressed(200, 15);
		box.pointerReleased(200, 15);
		assertEquals(Arrays.asList(2, 1, box, box, box, box), events);
		text.setText("a\nb\nc\nd\ne\nf\ng\nh\ni\nj");
		box.keyPressed(0, KeyEvent.KEYCODE_DPAD_DOWN);
		// Ten lines overflow the 50-pixel area, so one DPAD_DOWN sent through the box scrolls the
		// text by one font height.
		assertEquals(paintFont().fontHeight(), (int) field(text, "scroll"));
	}

	@Test
	public void textFieldEntersTextByMultiTapWithinItsLimits() throws Exception {
		TextField field = new TextField();
		field.setFont(paintFont());
		field.setDimension(400, 40);
		field.setMaxSize(4);
		List<String> changes = new ArrayList<String>();
		field.setDataChangedListener(changed -> changes.add(changed.getTextPtr()));
		field.keyReleased(KeyEvent.KEYCODE_2, 0);
		field.keyReleased(KeyEvent.KEYCODE_2, 0);
		// Moving the last key time 700 ms back makes the next press of 2 start a new character
		// instead of cycling the previous one; every step of the cycle is reported as a change.
		ReflectionHelpers.setField(field, "m_lastKeyTimeMMS", System.currentTimeMillis() - 700);
		field.keyReleased(KeyEvent.KEYCODE_2, 0);
		field.keyReleased(KeyEvent.KEYCODE_POUND, 0);
		assertEquals("\u00e4\u00e3 ", field.getTextPtr());
		assertEquals(Arrays.asList("\u00e3", "\u00e4", "\u00e4\u00e3", "\u00e4\u00e3 "), changes);
		field.keyReleased(0, KeyEvent.KEYCODE_DPAD_RIGHT);
		field.keyReleased(KeyEvent.KEYCODE_DEL, 0);
		assertEquals("\u00e4 ", field.getTextPtr());
		// 22 and 21 are the raw DPAD_RIGHT and DPAD_LEFT key codes, passed in the second argument.
		for (int move : new int[] { 22, 22, 21, 21, 21 }) {
			field.keyReleased(0, move);
		}
		assertEquals(2, (int) field(field, "m_carretPos"));
		field.keyReleased(KeyEvent.KEYCODE_5, 0);
		field.keyReleased(KeyEvent.KEYCODE_7, 0);
		field.keyReleased(KeyEvent.KEYCODE_8, 0);
		// Three keys give only two new characters, because the maximum size of 4 refuses the
		// third.
		assertEquals("\u00e4 \u00e9\u00f8", field.getTextPtr());
		field.setText("");
		field.setDimension(1, 40);
		field.keyReleased(KeyEvent.KEYCODE_5, 0);
		// A field 1 pixel wide has no room, so the key enters nothing.
		assertEquals("", field.getTextPtr());

		TextField numbers = new TextField();
		numbers.setFont(paintFont());
		numbers.setDimension(400, 40);
		numbers.setMaxSize(4);
		// In this mode digits go in as typed, with no cycling, and the text is expected to be
		// painted reversed.
		numbers.setTextMode(true);
		numbers.keyReleased(KeyEvent.KEYCODE_1, 0);
		numbers.keyReleased(KeyEvent.KEYCODE_2, 0);
		numbers.keyReleased(KeyEvent.KEYCODE_2, 0);
		assertEquals("122", numbers.getTextPtr());
		RecordingCanvas canvas = new RecordingCanvas();
		numbers.paint(canvas);
		assertEquals(Arrays.asList("221"), canvas.texts);

		numbers.setTimer(new java.util.Timer());
		numbers.setActive(true);
		Set<Boolean> shown = new HashSet<Boolean>();
		// The cursor blinks on the timer once the field is active; polling goes on until both
		// states have been seen.
		waitFor(() -> shown.add(field(numbers, "m_cursorShowed")) && shown.size() == 2);
		numbers.setActive(false);
		boolean last = field(numbers, "m_cursorShowed");
		Thread.sleep(400);
		// After setActive(false), the cursor state must stay unchanged for 400 ms.
		assertEquals(Arrays.asList(2, last), Arrays.asList(shown.size(), (Object) field(numbers, "m_cursorShowed")));
	}

	@Test
	public void textAreaWrapsToItsWidthAndScrollsOnlyWhenTaller() {
		BMFont font = paintFont();
		TextArea area = new TextArea();
		area.setFont(font);
		// One line's width is exactly "aaaa bbbb" and the height is two lines, so the text wraps
		// at the spaces and at the newline into three lines.
		area.setDimension(font.stringWidth("aaaa bbbb"), font.fontHeight() * 2);
		area.setText("aaaa bbbb cccc\ndd");
		assertEquals(Arrays.asList("aaaa bbbb", "cccc", "dd"), field(area, "lines"));
		List<Integer> scrolls = new ArrayList<Integer>();
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP }) {
			area.keyPressed(0, key);
			scrolls.add(field(area, "scroll"));
		}
		area.pointerPressed(0, 50);
		area.pointerDragged(0, 49);
		scrolls.add(field(area, "scroll"));
		area.setText("dd");
		area.keyPressed(0, KeyEvent.KEYCODE_DPAD_DOWN);
		area.pointerDragged(0, 10);
		scrolls.add(field(area, "scroll"));
		// Three lines in a two-line view allow one line of scroll: the first down scrolls fully,
		// the second stops there, up returns to 0, a one-pixel drag scrolls by 1, and after
		// setText("dd") neither a key nor a drag moves it.
		assertEquals(Arrays.asList(font.fontHeight(), font.fontHeight(), 0, 1, 0), scrolls);
	}

	@Test
	public void menuSwapperBringsButtonsInOneByOneAndTakesThemOut() throws Exception {
		MenuSwapperVertical swapper = new MenuSwapperVertical();
		swapper.setDimension(480, 800);
		swapper.setTimer(new java.util.Timer());
		Button first = new Button(0), second = new Button(1);
		first.setPos(10, 100);
		second.setPos(10, 300);
		List<String> told = Collections.synchronizedList(new ArrayList<String>());
		MenuSwapStateListener listener = new MenuSwapStateListener() {
			public void menuInFinished() {
				told.add("in");
			}

			public void menuOutFinished() {
				told.add("out");
			}
		};
		swapper.menuIn(new Button[] { first, second }, listener);
		// menuIn first parks every button below the 800-pixel screen, at 802.
		assertEquals(802, second.getY());
		waitFor(() -> first.getY() == 100);
		// Buttons come in one at a time: the second stays parked until the first has reached its
		// place.
		assertEquals(802, second.getY());
		waitFor(() -> told.size() == 1);
		assertEquals(Arrays.asList(100, 300), Arrays.asList(first.getY(), second.getY()));
		swapper.menuOut(new Button[] { first, second }, listener);
		waitFor(() -> told.size() == 2);
		// menuOut takes both buttons below the screen before telling the listener.
		assertTrue(first.getY() > 800 && second.getY() > 800);
		swapper.menuIn(new Button[0], listener);
		// With no buttons, menuIn tells the listener at once, without waiting.
		assertEquals(Arrays.asList("in", "out", "in"), told);
	}

	@Test
	public void tickerStepsItsFramesOnTheTimerAndShowsItsText() throws Exception {
		TickerAnimation ticker = new TickerAnimation(Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888), 4, 10);
		ticker.setTimer(new java.util.Timer());
		ticker.setFont(paintFont());
		ticker.setText("Hi");
		ticker.start();
		Set<Integer> frames = new HashSet<Integer>();
		// Polls until all four frames of the strip have been seen.
		waitFor(() -> frames.add(field(ticker, "currentFrame")) && frames.size() == 4);
		ticker.stop();
		int stopped = field(ticker, "currentFrame");
		Thread.sleep(50);
		// After stop, currentFrame must stay where it was for 50 ms.
		assertEquals(Arrays.asList(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3)), stopped), Arrays.asList(frames, (Object) field(ticker, "currentFrame")));
		ReflectionHelpers.setField(ticker, "currentFrame", 2);
		RecordingCanvas canvas = new RecordingCanvas();
		ticker.paint(canvas);
		assertEquals(Arrays.asList("Hi", 0xFFFFFFFF), Arrays.asList(canvas.texts.get(0), canvas.textColors.get(0)));
		// The text is drawn in white at half the ticker's width minus 25.
		assertEquals(ticker.getWidth() / 2 - 5 - 20, canvas.places.get(0)[0]);
	}
}
