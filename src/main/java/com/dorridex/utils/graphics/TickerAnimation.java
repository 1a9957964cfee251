/*
 * Shows one frame at a time of a horizontal bitmap strip, with an optional text line centred above
 * it, and steps through frames on a Timer given through setTimer before start. Frames are equal
 * slices of the strip's width; paint clips to a one-frame window and shifts the whole strip left
 * so only the current frame shows.
 */
package com.dorridex.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorridex.utils.ui.controls.Dimensionable;

import java.util.Timer;
import java.util.TimerTask;

public class TickerAnimation extends Dimensionable implements PaintableArea
{
	private int animationInterval;
	private int frameWidth;
	private Bitmap strip;
	private int frameCount;
	private int currentFrame;
	private Timer timer;
	private TimerTask animateTask;
	private BMFont font;
	private String text;
	private int textDirection;

	public TickerAnimation(Bitmap strip, int framesCount, int animationInterval) {
		this.strip = strip;
		frameCount = framesCount;
		// Integer division: a 100 px strip with 3 frames gives 33 px frames.
		frameWidth = strip.getWidth() / frameCount;
		text = "";
		currentFrame = 0;
		this.animationInterval = animationInterval;
	}

	public int getWidth() {
		return Math.max(frameWidth, font != null ? font.stringWidth(text) : 0);
	}

	public int getHeight() {
		return strip.getHeight() +
				(font != null ? font.fontHeight(): 0);
	}

	public synchronized void paint(Canvas g) {
		// Saving and restoring the clip keeps both clipRect calls from limiting later drawing; the
		// second clip intersects the first.
		g.save(Canvas.CLIP_SAVE_FLAG);
		g.clipRect(getX(), getY(), getX() + getWidth(), getY() + getHeight());
		if (font != null && text != "") {
			font.drawString(g, text,
					getX() + getWidth() / 2 - font.stringWidth(text) / 2,
					getY(), 0xffffffff, textDirection);
			}

		g.clipRect(
				getX() + getWidth() / 2 - frameWidth / 2,
				getY() + (font != null ? font.fontHeight(): 0),
				getX() + getWidth() / 2 - frameWidth / 2 + frameWidth,
				getY() + (font != null ? font.fontHeight(): 0) + strip.getHeight());

		// Shifting by frameWidth * currentFrame puts that frame in the window: with 20 px frames
		// and frame 2, strip columns 40 to 59 show.
		g.drawBitmap(strip,
				getX() + getWidth() / 2 - frameWidth / 2 - frameWidth * currentFrame,
				getY() + (font != null ? font.fontHeight(): 0),
				null);
		g.restore();
	}

	public synchronized void start() {
		// Cancelling the old task keeps a single task advancing frames, so repeated start calls do
		// not speed the animation up.
		if (animateTask != null) animateTask.cancel();

		animateTask = new TimerTask() {
			public void run() {
				synchronized (TickerAnimation.this) {
					currentFrame++;
					currentFrame %= frameCount;
				}
			}
		};

		timer.schedule(animateTask, 0, animationInterval);
	}

	public synchronized void stop() {
		if (animateTask != null) animateTask.cancel();
		animateTask = null;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public void setFont(BMFont font) {
		this.font = font;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextDirection(int textDirection) {
		this.textDirection = textDirection;
	}
}
