/*
 * Draws and runs the main menu screen: a scaled background, six image buttons, a logo, and one
 * popup dialog that shows either an info panel or help text. The constructor loads images and
 * fonts and makes this object the listener of every button; setDimension and setPos both rerun
 * layoutItems, which places everything relative to the menu's bounds. Touch events arrive through
 * the pointer methods and are passed to the buttons under the point, and a button's activation
 * comes back to activateAction, which acts on the button id through the controller, the sound
 * manager or the popup. The popupShowed flag tracks whether the dialog is registered with the
 * drawer, and while it is set the next press only closes it.
 */
package com.dorridex.dice;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorridex.utils.ActionListener;
import com.dorridex.utils.JarDynamicResourceLoader;
import com.dorridex.utils.SoundManager;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.Drawer;
import com.dorridex.utils.graphics.PaintableArea;
import com.dorridex.utils.ui.controls.Button;
import com.dorridex.utils.ui.controls.Dimensionable;
import com.dorridex.utils.ui.controls.NinePatchImageBG;
import com.dorridex.utils.ui.controls.PaintableImageBG;
import com.dorridex.utils.ui.controls.PopupDialog;
import com.dorridex.utils.ui.controls.TextArea;

public class Menu extends Dimensionable implements PaintableArea, TouchListener, ActionListener {

	/**
	 * Button ids are passed to each Button and matched in activateAction, so each must stay
	 * distinct.
	 */
	private static final int exit_id = 0;
	private static final int sound_id = 1;
	private static final int play_id = 2;
	private static final int help_id = 3;
	private static final int info_id = 4;
	private static final int like_id = 5;

	private Bitmap bg;// menu background
	private Bitmap logo;
	private Button exit, sound, play, info, help, likeButton;
	/**
	 * Holds all six buttons so paint and the pointer methods can loop over them, and paint draws
	 * them in this order.
	 */
	private Button[] btnsArray;
	/**
	 * True while dialog is registered with drawer. The info and help actions set it, and
	 * removePopup or the next press clears it.
	 */
	private boolean popupShowed;
	/**
	 * One dialog serves both info and help, and activateAction swaps its content, header and
	 * padding before each show.
	 */
	private PopupDialog dialog;
	private InfoData infoDlg;
	private TextArea helpDlg;
	/**
	 * Set through setController. The play, exit and like actions call into it, so it must be set
	 * before those buttons fire.
	 */
	private Main controller;
	private Drawer drawer;

	public Menu(Drawer drawer) {
		try {
			this.drawer = drawer;
			popupShowed = false;
			bg = JarDynamicResourceLoader.getAbsoluteImage("bg.png", false);
			logo = JarDynamicResourceLoader.getImage("logo.png", false);

			// Generate buttons
			Bitmap pressedIcon = JarDynamicResourceLoader.getImage("exit_pressed.png");
			Bitmap normalIcon = JarDynamicResourceLoader.getImage("exit_normal.png");
			exit = new Button(exit_id);
			exit.setDownBackground(new PaintableImageBG(pressedIcon, PaintableImageBG.CENTER));
			exit.setNormalBackground(new PaintableImageBG(normalIcon, PaintableImageBG.CENTER));
			// Each button's size comes from its pressed image, and the normal image is centred
			// inside that box.
			exit.setDimension(pressedIcon.getWidth(), pressedIcon.getHeight());
			exit.setListener(this);

			pressedIcon = JarDynamicResourceLoader.getImage("sound_pressed.png");
			normalIcon = JarDynamicResourceLoader.getImage("sound_normal.png");
			sound = new Button(sound_id);
			sound.setDownBackground(new PaintableImageBG(pressedIcon, PaintableImageBG.CENTER));
			sound.setNormalBackground(new PaintableImageBG(normalIcon, PaintableImageBG.CENTER));
			sound.setDimension(pressedIcon.getWidth(), pressedIcon.getHeight());
			sound.setListener(this);

			pressedIcon = JarDynamicResourceLoader.getImage("play_pressed.png");
			normalIcon = JarDynamicResourceLoader.getImage("play_normal.png");
			play = new Button(play_id);
			play.setDownBackground(new PaintableImageBG(pressedIcon, PaintableImageBG.CENTER));
			play.setNormalBackground(new PaintableImageBG(normalIcon, PaintableImageBG.CENTER));
			play.setDimension(pressedIcon.getWidth(), pressedIcon.getHeight());
			play.setListener(this);

			pressedIcon = JarDynamicResourceLoader.getImage("info_pressed.png");
			normalIcon = JarDynamicResourceLoader.getImage("info_normal.png");
			info = new Button(info_id);
			info.setDownBackground(new PaintableImageBG(pressedIcon, PaintableImageBG.CENTER));
			info.setNormalBackground(new PaintableImageBG(normalIcon, PaintableImageBG.CENTER));
			info.setDimension(pressedIcon.getWidth(), pressedIcon.getHeight());
			info.setListener(this);

			pressedIcon = JarDynamicResourceLoader.getImage("help_pressed.png");
			normalIcon = JarDynamicResourceLoader.getImage("help_normal.png");
			help = new Button(help_id);
			help.setDownBackground(new PaintableImageBG(pressedIcon, PaintableImageBG.CENTER));
			help.setNormalBackground(new PaintableImageBG(normalIcon, PaintableImageBG.CENTER));
			help.setDimension(pressedIcon.getWidth(), pressedIcon.getHeight());
			help.setListener(this);

			likeButton = new Button(like_id);
			likeButton.setListener(this);
			likeButton.setIcon(JarDynamicResourceLoader.getImage("like.png"));
			likeButton.setDimension(likeButton.getIcon().getWidth(), likeButton.getIcon().getHeight());

			btnsArray = new Button[] { exit, sound, play, info, help, likeButton };

			dialog = new PopupDialog();
			dialog.setBackground(new NinePatchImageBG(JarDynamicResourceLoader.getImage("dialog_bg_top_left.png"), JarDynamicResourceLoader.getImage("dialog_bg_top_center.png"),
					JarDynamicResourceLoader.getImage("dialog_bg_top_right.png"), JarDynamicResourceLoader.getImage("dialog_bg_center_left.png"), JarDynamicResourceLoader
							.getImage("dialog_bg_center_center.png"), JarDynamicResourceLoader.getImage("dialog_bg_center_right.png"), JarDynamicResourceLoader
							.getImage("dialog_bg_bottom_left.png"), JarDynamicResourceLoader.getImage("dialog_bg_bottom_center.png"), JarDynamicResourceLoader
							.getImage("dialog_bg_bottom_right.png")));
			dialog.setShowCloseButton(false);
			BMFont textFont = BMFont.getFont("textasdasd");
			BMFont boldFont = BMFont.getFont("boldtextasdasd");
			dialog.setFontBig(boldFont);
			dialog.setTextHeader("");
			dialog.setHeaderTextColors(0xFFD4A017, 0xFF000000);
			infoDlg = new InfoData(JarDynamicResourceLoader.getImage("icon.png"), JarDynamicResourceLoader.getImage("company_icon.png"), boldFont, textFont);
			helpDlg = new TextArea();
			helpDlg.setHasColorBackground(false);
			helpDlg.setDrawFrame(false);
			helpDlg.setColorText(0xff000000);
			helpDlg.setFont(textFont);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
			System.out.println(bg + " " + logo + " " + exit + " " + sound + " " + play + " " + info + " " + help + " ");
		}
	}

	public boolean isPopupShowed() {
		return popupShowed;
	}

	public void removePopup() {
		drawer.removePaintable(dialog);
		popupShowed = false;
	}

	public void paint(Canvas g) {
		g.drawBitmap(bg, x, y, null);
		for (int i = 0; i < btnsArray.length; i++) {
			btnsArray[i].paint(g);
		}
		// The logo is centred horizontally and drawn last, with its bottom edge on likeButton's
		// top, so its place follows layoutItems.
		g.drawBitmap(logo, x + width / 2 - logo.getWidth() / 2, likeButton.getY() - logo.getHeight(), null);
	}

	public void setDimension(int w, int h) {
		super.setDimension(w, h);
		// Rescales only when the size differs. The scaled copy replaces bg, so the next resize
		// scales from this copy.
		if (bg.getWidth() != w || bg.getHeight() != h) {
			bg = Bitmap.createScaledBitmap(bg, w, h, true);
		}
		// Buttons and dialog are placed from width and height, so they are placed again after
		// every resize.
		layoutItems();
	}

	public void setPos(int x, int y) {
		super.setPos(x, y);
		// All child positions are absolute, so moving the menu must move every child.
		layoutItems();
	}

	private void layoutItems() {
		exit.setPos(x + width - exit.getWidth(), y);
		sound.setPos(x, y);
		// The inner band is 90% of the width with a 5% margin on each side. For x 0 and width 480
		// it spans 24 to 456, so info's left edge is at 24, help's right edge is at 456 and play
		// is centred at 240.
		final int internalWidth = (int) (width * 0.9);
		final int internalStartX = (int) (x + width * 0.05);
		// Play's top lands at y + height/2 + likeButton's height, which leaves room for likeButton
		// above it.
		final int internalCenterY = y + height / 2 + likeButton.getHeight() + play.getHeight() / 2;
		play.setPos(internalWidth / 2 + internalStartX - play.getWidth() / 2, internalCenterY - play.getHeight() / 2);
		info.setPos(internalStartX, internalCenterY - info.getHeight() / 2);
		help.setPos(internalStartX + internalWidth - help.getWidth(), internalCenterY - help.getHeight() / 2);
		// With the row centre above, likeButton's top always lands at y + height/2 - 5, whatever
		// the button sizes.
		likeButton.setPos(x + width / 2 - likeButton.getWidth() / 2, play.getY() - likeButton.getHeight() - 5);

		// For width 480 the dialog is 403 wide at x+39, centred both ways. Both contents are 20 px
		// shorter than the dialog.
		dialog.setDimension((int) (width * 0.84), (int) (height * 0.5));
		dialog.setPos(x + width / 2 - dialog.getWidth() / 2, y + height / 2 - dialog.getHeight() / 2);
		// The contents are narrower than the dialog. For width 480, info is 336 wide and help is
		// 360, against a dialog of 403.
		infoDlg.setDimension((int) (width * 0.7), dialog.getHeight() - 20);
		helpDlg.setDimension((int) (width * 0.75), dialog.getHeight() - 20);
		helpDlg
				.setText("Press the play button to show the Dice screen.\nShake the phone to roll the dice.\nPress the sound button to toggle the sound & vibration.");
	}

	/**
	 * Forwarded to every button with no hit test, unlike press and release.
	 */
	public void pointerDragged(int x, int y) {
		for (int i = 0; i < btnsArray.length; i++) {
			btnsArray[i].pointerDragged(x, y);
		}
	}

	public void pointerPressed(int x, int y) {
		// While the popup is up, a press only closes it and reaches no button.
		if (popupShowed) {
			drawer.removePaintable(dialog);
			popupShowed = false;
		} else {
			for (int i = 0; i < btnsArray.length; i++) {
				// Only buttons whose rectangle contains the point get the press.
				if (Utils.pointInRect(x, y, btnsArray[i].getX(), btnsArray[i].getY(), btnsArray[i].getWidth(), btnsArray[i].getHeight())) {
					btnsArray[i].pointerPressed(x, y);
				}
			}
		}
	}

	public void pointerReleased(int x, int y) {
		for (int i = 0; i < btnsArray.length; i++) {
			// A release reaches buttons under the point whatever popupShowed is.
			if (Utils.pointInRect(x, y, btnsArray[i].getX(), btnsArray[i].getY(), btnsArray[i].getWidth(), btnsArray[i].getHeight())) {
				btnsArray[i].pointerReleased(x, y);
			}
		}
	}

	public void show() {
	}

	/**
	 * Called back by a button on activation, and it acts on the button's id. An id with no case
	 * does nothing.
	 */
	public void activateAction(Button sender) {
		switch (sender.getID()) {
		case play_id:
			controller.showGameScreen();
			break;
		case exit_id:
			controller.exit();
			break;
		case info_id:
			// Info shows no header and no padding, while help gets a "Help" header and 5 px
			// padding. Both set these every time because the dialog is shared.
			dialog.setTextHeader("");
			dialog.setPadding(0);
			dialog.setPaintableArea(infoDlg);
			// The dialog stays in the drawer until a press or removePopup takes it out.
			drawer.addPaintable(dialog);
			popupShowed = true;
			break;
		case help_id:
			dialog.setTextHeader("Help");
			dialog.setPadding(5);
			dialog.setPaintableArea(helpDlg);
			drawer.addPaintable(dialog);
			popupShowed = true;
			break;
		case sound_id:
			// The state is read before the toggle, so the button shows whether sound is now on.
			sound.setState(SoundManager.get().isSoundOn() ? Button.STATE_OFF : Button.STATE_ON);
			SoundManager.get().setSoundOn(!SoundManager.get().isSoundOn());
			break;
		case like_id:
			controller.gotoFBPage();
			break;
		}
	}

	public void setController(Main main) {
		controller = main;
	}

	private static class InfoData extends Dimensionable implements PaintableArea {

		private Bitmap gameIcon;
		private Bitmap companyIcon;
		private BMFont boldFont;
		private BMFont textFont;

		public InfoData(Bitmap gameIcon, Bitmap companyIcon, BMFont boldFont, BMFont textFont) {
			this.gameIcon = gameIcon;
			this.companyIcon = companyIcon;
			this.boldFont = boldFont;
			this.textFont = textFont;
		}

		public void paint(Canvas g) {
			g.drawBitmap(gameIcon, x, y, null);
			g.drawBitmap(companyIcon, x + width - companyIcon.getWidth(), y, null);
			boldFont.drawString(g, "Dice", x + 10, y + gameIcon.getHeight() + 5, 0xFF000000, BMFont.LTR);
			// The version line sits one bold-font height below the title.
			textFont.drawString(g, "Version " + Main.VERSION, x + 10, y + gameIcon.getHeight() + 5 + boldFont.fontHeight(), 0xFF999999, BMFont.LTR);
			textFont.drawString(g, "© 2012 Sample Games", x + 10, y + gameIcon.getHeight() + 5 + boldFont.fontHeight() + textFont.fontHeight() * 2, 0xFF999999, BMFont.LTR);
		}

	}

}
