/*
 * Loads two horizontal sprite strips (six face frames and twelve tumbling frames) and draws one
 * die centred on its (x, y) position. roll() picks a random velocity and a new face and switches
 * to rolling mode. While rolling, each paint() call shows the current tumble frame and advances
 * it, and move() adds the velocity to the position. setMode(MODE_NORMAL) ends the roll, after
 * which paint() shows the face picked by the last randNumber() call. One clock-seeded Random is
 * shared by every instance.
 */
package com.dorridex.dice;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorridex.utils.JarDynamicResourceLoader;

import java.util.Random;

/**
 * The dice that roll.
 */
public class Dice {
	public static final int MODE_NORMAL = 0;
	public static final int MODE_ROLLING = 1;
	
	private static final int NORMAL_FRAMES_COUNT = 6;
	private static final int ROLLING_FRAMES_COUNT = 12;
	
	private int currentMode;
	private Bitmap normalStrip;
	private Bitmap rollingStrip;
	private Bitmap currentNormalImage; // If currentMode = MODE_NORMAL, out current normal image will be here.
	private int currentFrame;
	private int currentNumber;
	
	// Rolling speed.
	private int deltaX;
	private int deltaY;
	
	// Position
	private int x;
	private int y;
	
	/**
	 * Seeded once and shared by all dice, so two dice draw from one sequence.
	 */
	private static Random rndGenerator = new Random(System.currentTimeMillis());
	
	/**
	 * Create te dice.
	 * @param normalImage
	 * @param rollingImage
	 */
	public Dice(String normalImage, String rollingImage) {
		// Any loading failure is printed and swallowed, so the object is still built with the
		// fields set before the throw.
		try {
			normalStrip = JarDynamicResourceLoader.getAbsoluteImage(normalImage);
			rollingStrip = JarDynamicResourceLoader.getAbsoluteImage(rollingImage);
			this.currentMode = MODE_NORMAL;
			
			// A random start frame from 0 to 11 keeps the two dice from tumbling in step.
			currentFrame = rndGenerator.nextInt(ROLLING_FRAMES_COUNT);
			randNumber();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}
	
	public void randNumber() {
		// Picks a face index from 0 to 5 and crops that slice of the strip; with a 600-px strip
		// each face is 100 px wide, so index 3 crops columns 300 to 399.
		this.currentNumber = rndGenerator.nextInt(NORMAL_FRAMES_COUNT);
		currentNormalImage = Bitmap.createBitmap(normalStrip, currentNumber * normalStrip.getWidth() / NORMAL_FRAMES_COUNT, 0,
												 normalStrip.getWidth() / NORMAL_FRAMES_COUNT, normalStrip.getHeight());
	}

	public void paint(Canvas g) {
		switch (this.currentMode) {
		case MODE_NORMAL:
			g.drawBitmap(currentNormalImage, x - currentNormalImage.getWidth() / 2, y - currentNormalImage.getHeight() / 2, null);
			break;
		case MODE_ROLLING:
			// The clip is one frame wide and centred on x. The whole strip is then shifted left by
			// currentFrame frames so that only frame currentFrame shows. Example: frame width 50,
			// x 200, frame 4: the clip spans 175 to 225 and the strip is drawn at -25, so strip
			// columns 200 to 250 land in the clip.
			g.save(Canvas.CLIP_SAVE_FLAG);
			g.clipRect(x - getRollingFrameWidth() / 2, y - rollingStrip.getHeight() / 2, x - getRollingFrameWidth() / 2 + rollingStrip.getWidth() / ROLLING_FRAMES_COUNT, y - rollingStrip.getHeight() / 2 + rollingStrip.getHeight());
			g.drawBitmap(rollingStrip, x - getRollingFrameWidth() * currentFrame - getRollingFrameWidth() / 2, y - rollingStrip.getHeight() / 2, null);
			g.restore();
			// The frame advances once per paint call and wraps after frame 11, so the tumble speed
			// follows the frame rate.
			currentFrame ++;
			currentFrame %= ROLLING_FRAMES_COUNT;
			break;
		}
	}
	
	/** Change the mode to ROLLING and start rolling. */
	public void roll() {
		// Ignored while already rolling, so repeated shakes do not re-randomise a roll in
		// progress.
		if (currentMode != MODE_ROLLING) {
			int minSpeed = 9;
			// Each axis gets a random sign times a speed from 9 to 17, since nextInt(9) yields 0
			// to 8.
			setDeltaX((rndGenerator.nextInt(2) == 0 ? -1 : 1) * (rndGenerator.nextInt(minSpeed) + minSpeed));
			setDeltaY((rndGenerator.nextInt(2) == 0 ? -1 : 1) * (rndGenerator.nextInt(minSpeed) + minSpeed));
			currentMode = MODE_ROLLING;
			// The result face is chosen now, at the start of the roll, and shown once the mode
			// returns to normal.
			randNumber();
		}
	}

	/**
	 * Change the mode.
	 * @param newMode
	 */
	public void setMode(int newMode) {
		this.currentMode = newMode;
	}
	
	public int getMode(){
		return this.currentMode;
	}

	/** Move the dice according to <deltaX, deltaY> vector. */
	public void move() {
		// In normal mode the position stays fixed.
		if (currentMode != MODE_NORMAL) {
			x += deltaX;
			y += deltaY;
		}
	}
	
	/**
	 * The screen uses this for collision and border checks in both modes.
	 */
	public int getRollingFrameWidth() {
		return rollingStrip.getWidth() / ROLLING_FRAMES_COUNT;
	}

	public int getRollingFrameHeight() {
		return rollingStrip.getHeight();
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setDeltaX(int deltaX) {
		this.deltaX = deltaX;
	}

	public void setDeltaY(int deltaY) {
		this.deltaY = deltaY;
	}

	public int getDeltaX() {
		return deltaX;
	}

	public int getDeltaY() {
		return deltaY;
	}
}
