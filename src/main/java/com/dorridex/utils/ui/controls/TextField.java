/*
 * Single-line text input drawn on an Android Canvas with a bitmap font and filled phone-keypad
 * style: a digit key inserts a character from that digit's group, and pressing the same key again
 * quickly cycles the character just inserted. The text, the caret index and a separate length
 * counter are edited together by the key handler and the add/delete helpers, and each edit
 * notifies the optional change listener. setActive(true) schedules the cursor blink on m_timer, so
 * setTimer must be called first. paint, setActive and the blink task all lock on the field itself.
 * In numeric mode, digits are stored in typed order but painted reversed.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.KeyEvent;

import com.dorridex.utils.UserInputListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.PaintableArea;

import java.util.Timer;
import java.util.TimerTask;

public class TextField extends Dimensionable implements PaintableArea, UserInputListener
{
	private BMFont m_font;
	private boolean m_active;

	private int m_bgColor;
	private int m_textColor;
	private int m_textDirection;

	/**
	 * Kept equal to m_text.length() by every edit, and compared with m_maxTextSize. That limit
	 * starts at 0, so nothing can be typed until setMaxSize is called.
	 */
	private int m_textSize;
	private int m_maxTextSize;
	/**
	 * Insertion index into m_text, from 0 to m_textSize. New characters go in at this index, and
	 * deletions remove the character just before it.
	 */
	private int m_carretPos;
	private String m_text;

	private boolean m_cursorShowed;
	private static final int CURSOR_BLINK_TIME = 300;

	private int xStartOffset;
	private static final int SAME_KEY_TIME_SPACE = 700;
	/**
	 * Multi-tap state: the last digit keycode, when it was handled, and how far its character
	 * group has been cycled. A value of 0 here means no repeat is pending.
	 */
	private int m_lastKeyPressed;
	private long m_lastKeyTimeMMS;
	private int m_placeInChar;
	
	/**
	 * Rows are indexed by keyCode - KEYCODE_0, and each row is cycled in order by repeated presses
	 * of that key.
	 */
	private static final char[][] CHAR_SET = {{'0'}, {'1', '.', '/', '@', ':', '!', '?', '-'}, {'ã', 'ä', 'å', '2'},
		{'à', 'á', 'â', '3'}, {'î', 'í', 'ð', 'ï', '4'}, {'é', 'ë', 'ê', 'ì', '5'}, {'æ', 'ç', 'è', '6'},
		{'ø', 'ù', 'ú', '7'}, {'ö', 'õ', '÷', '8'}, {'ñ', 'ò', 'ô', 'ó', '9'}};
	
	private static final char[][] CHAR_SET_NUMERIC = {{'0'}, {'1'}, {'2'}, {'3'}, {'4'}, {'5'}, {'6'}, {'7'},
													{'8'}, {'9'}};
	/**
	 * Compared by identity with CHAR_SET_NUMERIC to tell whether numeric mode is on.
	 */
	private char[][] m_chars;
	
	private DataChangeListener listener;
	
	private Timer m_timer;
	private TimerTask m_timerTask;
	
	public void setTextMode(boolean numeric)
	{
		m_chars = numeric? CHAR_SET_NUMERIC : CHAR_SET;
	}

	public void setBGColor(int val)
	{
		m_bgColor = val;
	}

	public void setTextColor(int val)
	{
		m_textColor = val;
	}

	public int getBGColor()
	{
		return m_bgColor;
	}

	public int getTextColor()
	{
		return m_textColor;
	}

	public void setMaxSize(int size)
	{
		m_maxTextSize = size;
	}

	public void setFont(BMFont font)
	{
		m_font = font;
	}
	
	public BMFont getFont()
	{
		return m_font;
	}
	
	public boolean getActive()
	{
		return m_active;
	}

	public int getTextSize()
	{
		return m_textSize;
	}

	public int getTextDirection()
	{
		return m_textDirection;
	}

	public void setTextDirection(int dir)
	{
		this.m_textDirection = dir;
	}

	public void setTimer(Timer timer)
	{
		m_timer = timer;
	}
	
	public TextField()
	{
		m_text = "";
		m_chars = CHAR_SET;
	}
	
	public String getTextPtr()
	{
		return m_text;
	}

	public void setText(String text)
	{
		// Clears the cycle state so that the next digit inserts a new character instead of
		// replacing one, and puts the caret at the end.
		m_placeInChar = 0;
		m_lastKeyPressed = 0;
		m_textSize = text.length();
		m_carretPos = m_textSize;
		m_text = text;
		if(listener != null)
			listener.dataChanged(this);
	}

	public synchronized void setActive(boolean active)
	{
		if(m_active != active)
		{
			m_active = active;
			
			if(active)
			{
				m_timerTask = new TimerTask() 
				{
					public void run() 
					{
						synchronized (TextField.this)
						{
							// The check runs inside the lock, so a toggle that races with
							// deactivation does nothing.
							if(m_active)
								m_cursorShowed = !m_cursorShowed;
						}
					}
				};

				// A delay of 0 makes the first toggle immediate, and later toggles come every 300
				// ms.
				m_timer.schedule(m_timerTask, 0, CURSOR_BLINK_TIME);
			}
			else if(m_timerTask != null)
				m_timerTask.cancel();
		}
	}

	public synchronized void paint(Canvas g)
	{
		Paint p = new Paint();

		p.setColor(m_bgColor);
		p.setStyle(Style.FILL);
		
		g.drawRect(x, y, x + width, y + height, p);
		
		int textWidth = m_font.stringWidth(m_text);
		
		// numeric text is displayed reversed
		String shownText = m_text;
		if(m_chars == CHAR_SET_NUMERIC)
		{
			shownText = "";
			
			for(int i = m_text.length() - 1; i >= 0; i--)
				shownText += m_text.charAt(i);
		}
		
		// RTL right-aligns the text so that it ends xStartOffset pixels from the right edge.
		if(m_textDirection == BMFont.RTL)
			m_font.drawString(g, shownText, x + width - textWidth - xStartOffset, y + height / 2 - m_font.fontHeight() / 2,
														m_textColor, m_textDirection);
		else
			m_font.drawString(g, shownText, x + xStartOffset, y + height / 2 - m_font.fontHeight() / 2,
						m_textColor, m_textDirection);
		

		if(m_cursorShowed)
		{
			// Measures the text to the left of the caret. For "abc" with caret 1, "a" is measured.
			// In numeric mode with "123" and caret 1, "12" is measured, because the text is
			// painted reversed.
			textWidth = m_font.stringWidth(m_text.substring(0, m_chars == CHAR_SET_NUMERIC? m_text.length() - m_carretPos : m_carretPos));
			
			// Keeps a caret at position 0 one pixel in from the offset.
			if(textWidth == 0)
				textWidth = 1;
			
			p.setColor(Color.BLACK);
			p.setStyle(Style.STROKE);
			
			if(m_textDirection == BMFont.RTL)
				g.drawLine(x + width - textWidth - xStartOffset - 1, y + 1, x + width - textWidth - xStartOffset - 1, y + height - 2, p);
			else
				g.drawLine(x + textWidth + xStartOffset + 1, y + 1, x + textWidth + xStartOffset + 1, y + height - 2, p);
		}
	}

	public void pointerDragged(int x, int y)
	{
	}

	public void pointerPressed(int x, int y)
	{
	}

	public void pointerReleased(int x, int y)
	{
	}

	public void keyPressed(int keycode, int gameAction)
	{
	}

	public void keyReleased(int keyCode, int gameAction)
	{
		if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
		{
			long now = System.currentTimeMillis();
			
			// If the clock reads earlier than the last press, Integer.MAX_VALUE is added before
			// the difference is taken.
			if(now < m_lastKeyTimeMMS)
				now += Integer.MAX_VALUE;

			// same key pressed again quickly: cycle through the characters of that key
			if(m_lastKeyPressed == keyCode && now - m_lastKeyTimeMMS < SAME_KEY_TIME_SPACE && m_chars != CHAR_SET_NUMERIC)
			{
				// Replaces the character left of the caret, or index 0 when the caret is 0.
				// Example: the first press of 2 stores group[0] and leaves m_placeInChar at 1. A
				// repeat within 700 ms stores group[1], and the count wraps modulo the group
				// length, so a 4-entry group goes back to group[0] on the fifth press.
				char []chars = m_text.toCharArray();
				chars[Math.max(m_carretPos - 1, 0)] = m_chars[keyCode - KeyEvent.KEYCODE_0][m_placeInChar++ % m_chars[keyCode - KeyEvent.KEYCODE_0].length];
				m_text = new String(chars);
				
				if(listener != null)
					listener.dataChanged(this);
			}
			else
			{
				// Inserts only if the current text, plus 3 pixels, still fits the width and the
				// length is below the limit.
				if(m_font.stringWidth(m_text) + 3 < width && m_textSize < m_maxTextSize)
				{
					m_placeInChar = 0;
					
					m_text =  m_text.substring(0, Math.max(m_carretPos, 0)) + m_chars[keyCode - KeyEvent.KEYCODE_0][m_placeInChar++ % m_chars[keyCode - KeyEvent.KEYCODE_0].length]
																										   + (m_carretPos < m_text.length() ? m_text.substring(m_carretPos) : "");
					m_carretPos++;
					m_textSize++;
					
					if(listener != null)
						listener.dataChanged(this);
				}
				else
					return;
			}
			
			// Reached only after a replace or a successful insert. A rejected insert returns
			// early, so it does not start a repeat sequence.
			m_lastKeyPressed = keyCode;
			m_lastKeyTimeMMS = System.currentTimeMillis();
		}
		else if(Utils.isBackKey(keyCode))
		{
			if(m_carretPos > 0)
			{
				m_placeInChar = 0; 
				// Removes the character before the caret, then moves the caret back one.
				m_text = (m_carretPos > 0 ? m_text.substring(0, m_carretPos - 1) : "") + (m_carretPos < m_text.length() ? m_text.substring(m_carretPos) : "");
				m_textSize--;
				m_carretPos--;
				
				if(listener != null)
					listener.dataChanged(this);
			}
			
			m_lastKeyPressed = 0;
		}
		else if(keyCode == KeyEvent.KEYCODE_POUND)
		{
			// Inserts a space, checking only the length limit. Recording the pound keycode means
			// the next digit is not treated as a repeat.
			if(m_textSize < m_maxTextSize)
			{
				m_placeInChar = 0;
				m_text =  m_text.substring(0, Math.max(m_carretPos, 0)) + " " + (m_carretPos < m_text.length() ? m_text.substring(m_carretPos) : "");
				m_carretPos++;
				m_textSize++;
				m_lastKeyPressed = keyCode;
				
				if(listener != null)
					listener.dataChanged(this);
			}
		}
		else switch(gameAction)
		{
			// LEFT raises the caret index and RIGHT lowers it, clamped to 0 through m_textSize.
			// Either one ends a pending repeat.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				m_lastKeyPressed = 0;
				if(m_carretPos < m_textSize)
					m_carretPos++;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				m_lastKeyPressed = 0;
				if(m_carretPos > 0)
					m_carretPos--;
				break;
		}
	}
	
	/**
	 * Inserts at the caret under the same width and length checks as a digit press. It resets the
	 * cycle index but leaves m_lastKeyPressed unchanged.
	 */
	public void addCharAtCarretPos(char ch)
	{
		if(m_font.stringWidth(m_text) + 3 < width && m_textSize < m_maxTextSize)
		{
			m_placeInChar = 0;
			
			m_text =  m_text.substring(0, Math.max(m_carretPos, 0)) + ch
					   + (m_carretPos < m_text.length() ? m_text.substring(m_carretPos) : "");
			m_carretPos++;
			m_textSize++;
			
			if(listener != null)
				listener.dataChanged(this);
		}
	}
	
	/**
	 * Same edit as the back key, but it leaves m_lastKeyPressed unchanged.
	 */
	public void deleteCharAtCarretPos()
	{
		if(m_carretPos > 0)
		{
			m_placeInChar = 0; 
			m_text = (m_carretPos > 0 ? m_text.substring(0, m_carretPos - 1) : "") + (m_carretPos < m_text.length() ? m_text.substring(m_carretPos) : "");
			m_textSize--;
			m_carretPos--;
			
			if(listener != null)
				listener.dataChanged(this);
		}
	}

	public void keyRepeated(int keycode, int gameAction)
	{
	}

	public void setDataChangedListener(DataChangeListener listener)
	{
		this.listener = listener;
	}

	public int getXStartOffset() {
		return xStartOffset;
	}

	public void setXStartOffset(int xStartOffset) {
		this.xStartOffset = xStartOffset;
	}
}
