/*
 * Draws a dialog box with a background, a centred header, an optional close button, a TextArea
 * body and a row of buttons, and routes key and pointer input among them. Soft keys go to the left
 * and right buttons and other keys to the text area; the close button, or the select, enter and
 * back keys, end in close, which tells the ScreenCloseListener. doLayout repositions the parts on
 * setPos, setDimension, setTextArea and setFontBig but not on the other setters, so images,
 * padding, background and close-button options should be set before those calls. textArea and
 * fontBig are read without null checks in paint and input handling.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.dorridex.utils.ActionListener;
import com.dorridex.utils.KeyListener;
import com.dorridex.utils.ScreenCloseListener;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.PaintableArea;

public class MessageBox implements KeyListener, TouchListener, PaintableArea, ActionListener {
   private int width;
	private int height;
   private int x;
   private int y;
   private static final int CLOSE_ID = 0;

	public static final int CLOSE_BUTTON_OUT = 0;
	public static final int CLOSE_BUTTON_IN = 1;

   /**
    * Either CLOSE_BUTTON_OUT, straddling the top edge, or CLOSE_BUTTON_IN, inside the top right
    * corner; read only when doLayout runs.
    */
   private int closeBtnPos = CLOSE_BUTTON_OUT;

   private Button closeBtn;
   private ScreenCloseListener listener = null;
   private Bitmap closeImgPressed = null;
   private Bitmap closeImgUp = null;
	private boolean showCloseButton = false;
	private Button[] buttons;

   private BMFont fontBig;
   private BMFont font;

   private String headerText;
   private int headerTextDirection = BMFont.LTR;

   private TextArea textArea;

   private PaintableArea background = null;
	/**
	 * The left and right buttons are reached only through soft keys; paint and pointer handling
	 * use the buttons array.
	 */
	private Button rightButton;
	private Button leftButton;
	private int padding;

   public MessageBox() {
      closeBtn = new Button(CLOSE_ID);
      closeBtn.setListener(this);
	}

	public BMFont getFont() {
		return font;
	}

	public void setFont(BMFont font) {
		this.font = font;
	}

   /**
    * Without a listener, closing does nothing; the box never hides itself.
    */
   private void close() {
      if (listener != null)
         listener.screenClosed(this);
   }

   /** Starts the event chain based on the event*/
   public void keyPressed(int keyCode, int gameAction) {
		// Soft keys are passed on with KEYCODE_DPAD_CENTER as the game action, so the button
		// handles them as its select key.
		if (leftButton != null && Utils.isSKLeft(keyCode))
			leftButton.keyPressed(keyCode, KeyEvent.KEYCODE_DPAD_CENTER);
		else if (rightButton != null && Utils.isSKRight(keyCode))
			rightButton.keyPressed(keyCode, KeyEvent.KEYCODE_DPAD_CENTER);
		else
			textArea.keyPressed(keyCode, gameAction);
   }

   /**
    * The select, enter and back keys close the box on release only, and only while the close
    * button is shown; their press has already gone to the text area.
    */
   public void keyReleased(int keyCode, int gameAction) {
      if (leftButton != null && Utils.isSKLeft(keyCode))
         leftButton.keyReleased(keyCode, KeyEvent.KEYCODE_DPAD_CENTER);
      else if (rightButton != null && Utils.isSKRight(keyCode))
         rightButton.keyReleased(keyCode, KeyEvent.KEYCODE_DPAD_CENTER);
      else if (showCloseButton &&
              (gameAction == KeyEvent.KEYCODE_DPAD_CENTER || gameAction == KeyEvent.KEYCODE_ENTER || Utils.isBackKey(keyCode)))
         close();
      else
         textArea.keyReleased(keyCode, gameAction);
   }

   public void keyRepeated(int keyCode, int gameAction) {
		textArea.keyRepeated(keyCode, gameAction);
   }

	public void pointerDragged(int x, int y) {
		if (showCloseButton)
			closeBtn.pointerDragged(x, y);

		if (Utils.pointInRect(x, y, textArea.getX(), textArea.getY(),
					              textArea.getWidth(), textArea.getHeight()))
			textArea.pointerDragged(x, y);

		if (buttons != null) for (int i = 0; i < buttons.length; ++i)
			buttons[i].pointerDragged(x, y);
	}

   public void pointerPressed(int x, int y) {
      // The text area takes precedence, so the close button only sees a press outside it, while
      // drags and releases reach the close button wherever they land; the row of buttons gets
      // every press.
      if (Utils.pointInRect(x, y, textArea.getX(), textArea.getY(),
				                textArea.getWidth(), textArea.getHeight()))
         textArea.pointerPressed(x, y);
      else if (showCloseButton)
         closeBtn.pointerPressed(x, y);

      if (buttons != null) for (int i = 0; i < buttons.length; ++i)
         buttons[i].pointerPressed(x, y);
   }

   public void pointerReleased(int x, int y) {
		if (showCloseButton)
			closeBtn.pointerReleased(x, y);

		if (Utils.pointInRect(x, y, textArea.getX(), textArea.getY(),
					                textArea.getWidth(), textArea.getHeight()))
			textArea.pointerReleased(x, y);

		if (buttons != null) for (int i = 0; i < buttons.length; ++i)
			buttons[i].pointerReleased(x, y);
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

   public int getX() {
      return x;
   }

   public int getY() {
      return y;
   }

	public void setDimension(int width, int height) {
		this.width = width;
		this.height = height;
		doLayout();
	}

   public void setPos(int x, int y) {
      this.x = x;
      this.y = y;
		doLayout();
   }

	private void doLayout() {
		// The body sits padding px in from the left and top, below a header band as tall as one
		// line of fontBig.
		if (textArea != null) textArea.setPos(x + padding, y + padding + (fontBig != null ? fontBig.fontHeight() : 0));
		if (background != null) {
			background.setPos(x, y);
			background.setDimension(width, height);
		}

		if (showCloseButton) {
			// With a pressed image the close button swaps backgrounds by state; without one the up
			// image becomes a plain icon. closeImgUp must be set whenever the close button is
			// shown.
			if (closeImgPressed != null) {
 				closeBtn.setNormalBackground(new PaintableImageBG (closeImgUp, PaintableImageBG.CENTER));
				closeBtn.setFocusedBackground(new PaintableImageBG (closeImgUp, PaintableImageBG.CENTER));
				closeBtn.setDownBackground(new PaintableImageBG (closeImgPressed, PaintableImageBG.CENTER));
			} else closeBtn.setIcon(closeImgUp);

			closeBtn.setDimension(closeImgUp.getWidth(), closeImgUp.getHeight());

			// Example: a box at (10, 50), width 200, padding 8 and a 24x24 image gives (190, 38)
			// for OUT, half above the top edge, and (178, 54) for IN.
			if (closeBtnPos == CLOSE_BUTTON_OUT)
				closeBtn.setPos(x + width - padding - closeBtn.getWidth() / 2,
						y - (closeImgPressed != null ? closeImgPressed : closeImgUp).getHeight() / 2);
			else closeBtn.setPos(x + width - padding - closeBtn.getWidth(), y + padding / 2);
		}
	}

   public void paint(Canvas g) {
      if (background != null)
         background.paint(g);

      fontBig.drawStringGradiant(g, headerText,
              x + width / 2 - fontBig.stringWidth(headerText) / 2,
              y + 4 + 1 + (closeImgPressed != null ? closeImgPressed.getHeight() / 2 - fontBig.fontHeight() / 2 : 0),
              0xffd4a017, 0xffffffff, headerTextDirection);

      if (showCloseButton)
         closeBtn.paint(g);

      textArea.paint(g);

		if (buttons != null) for (int i = 0; i < buttons.length; ++i)
			buttons[i].paint(g);
   }

   public void setScreenClosedListener(ScreenCloseListener listener) {
      this.listener = listener;
   }

	public void setTextArea(TextArea body) {
		this.textArea = body;
		doLayout();
	}

	public void setTextHeader(String header) {
      this.headerText = header;
   }

   public void setFontBig(BMFont fontBig) {
      this.fontBig = fontBig;
		// Re-running layout through setTextArea moves the body under the new header height.
		setTextArea(textArea);
   }

   public void setCloseImgPressed(Bitmap closeImgPressed) {
      this.closeImgPressed = closeImgPressed;
   }

   public void setCloseImgUp(Bitmap closeImgUp) {
      this.closeImgUp = closeImgUp;
   }

   public void setBorderFillImg(Bitmap borderFillImg) {
// not implemented
   }

   public void setBorderCornerImg(Bitmap borderCornerImg) {
// not implemented
   }

   public Bitmap getBgImage() {
// not implemented
		return null;
	}

   public void setBgImage(Bitmap bgImage) {
// not implemented
   }

	public boolean isShowCloseButton() {
		return showCloseButton;
	}

	public void setShowCloseButton(boolean showCloseButton) {
		this.showCloseButton = showCloseButton;
	}


	public void setHeaderTextDirection(int headerTextDirection) {
		this.headerTextDirection = headerTextDirection;
	}


	public Button[] getButtons() {
		return buttons;
	}

	public void setButtons(Button[] buttons) {
		this.buttons = buttons;
		// Buttons are laid out once, from the current position, size and padding, right to left
		// from the centre with 3 px gaps, assuming equal widths: two 60 px buttons in a box at x 0
		// with width 200 land at x 100 and 37. Later setPos or setDimension calls do not move
		// them.
		for (int i = 0; i < buttons.length; ++i) {
			buttons[i].setPos (
				x + width / 2 + 
					(int)((buttons.length / 2f - (i + 1)) * buttons[i].getWidth()) +  
						(int)((buttons.length / 2f - (i + 1)) * 3f),
							y + height - padding - buttons[i].getHeight());
		}
	}

	public void setLeftButton(Button btn) {
		this.leftButton = btn;
	}

	public void setRightButton(Button btn) {
		this.rightButton = btn;
	}

	public PaintableArea getBackground() {
		return background;
	}

	public void setBackground(PaintableArea background) {
		this.background = background;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public int getCloseBtnPos() {
		return closeBtnPos;
	}

	public void setCloseBtnPos(int closeBtnPos) {
		this.closeBtnPos = closeBtnPos;
	}

	/**
	 * Any button with this box as its listener, the close button included, closes the box.
	 */
	public void activateAction(Button sender) {
		close();
	}

	public TextArea getTextArea() {
		return textArea;
	}
}
