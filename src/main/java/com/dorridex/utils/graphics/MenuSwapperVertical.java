/*
 * Slides an array of buttons up into place from just below the area's height and later down past
 * it, one button at a time, driven by a Timer that setTimer must supply before menuIn or menuOut.
 * Each of those calls stores the items and listener, sets a speed per item, and schedules a task
 * every 40 ms that moves only the button at currentItemMoved until it settles, then advances that
 * index. Each move locks the same monitor as paint, and the finished callbacks arrive on the
 * Timer's thread.
 */
package com.dorridex.utils.graphics;

import android.graphics.Canvas;

import com.dorridex.utils.ui.controls.Button;
import com.dorridex.utils.ui.controls.Dimensionable;

import java.util.Timer;
import java.util.TimerTask;

public class MenuSwapperVertical extends Dimensionable
	implements PaintableArea, MenuSwapAnimation {
	private static final int moveDelay = 40;
	private static final double acceleration = 1.9d;

	/**
	 * Index of the one button being animated; the in-task counts it up from 0, the out-task counts
	 * it down from the last item.
	 */
	private int currentItemMoved;
	private Button[] currentItems;
	private MenuSwapStateListener listener;
	private Object locker;
	private Timer timer;
	private double[] verticalSpeed;
	/**
	 * Target y of each button, saved by menuIn before the button is parked below the area.
	 */
	private int inItemsYPos[];

	public MenuSwapperVertical() {
		locker = this;
	}

	public synchronized void paint(Canvas g) {
		for (int i = 0, size = currentItems.length; i < size; i++)
			currentItems[i].paint(g);
   }

	public synchronized void menuIn(Button[] items, MenuSwapStateListener listener) {
		this.currentItems = items;
		this.listener = listener;

		if (items == null || items.length == 0) {
			listener.menuInFinished();
			return;
		}

		currentItemMoved = 0;

		verticalSpeed = new double[currentItems.length];
		inItemsYPos = new int[currentItems.length];

		for (int i = 0; i < currentItems.length; i++) {
			// A negative speed moves the button up; multiplied by 1.9 each tick it runs -3.8,
			// -7.22, -13.7, so the button accelerates.
			verticalSpeed[i] = -2d;
			inItemsYPos[i] = currentItems[i].getY();
			currentItems[i].setPos(currentItems[i].getX(),
				getHeight() + 2);
		}

		timer.schedule(new MoveItemsInTask(), 0, moveDelay);
	}

	public synchronized void menuOut(Button[] items, MenuSwapStateListener listener) {
		this.currentItems = items;
		this.listener = listener;
		if (items == null || items.length == 0) {
			listener.menuOutFinished();
			return;
		}

		// Buttons leave in reverse order, the last one first.
		currentItemMoved = items.length - 1;

		verticalSpeed = new double[items.length];

		for (int i = 0; i < items.length; i++)
			verticalSpeed[i] = 2;

		timer.schedule(new MoveItemsOutTask(), 0, moveDelay);
	}
	
	public void setTimer(Timer timer) {
		this.timer = timer;
	}
	
	private class MoveItemsInTask extends TimerTask {
		public MoveItemsInTask() {
		}

		private static final int EXCEED_Y_POS_DELTA = 12;
		private static final int ITEM_OVER_DEST_STAY_ROUNDS = 4;

		private int itemOverDestCounter = 0;

		/**
		 * A button overshoots to 12 px above its target, holds there for 4 more ticks (about 160
		 * ms), then snaps to the target and the next button starts; the counter lives in the task,
		 * so each menuIn starts it at zero.
		 */
		public void run() {
			if (currentItems[currentItemMoved].getY() <= inItemsYPos[currentItemMoved]
					- EXCEED_Y_POS_DELTA) {
				itemOverDestCounter++;

				if (itemOverDestCounter == ITEM_OVER_DEST_STAY_ROUNDS) {
					itemOverDestCounter = 0;
					synchronized (locker) {
						currentItems[currentItemMoved].setPos(currentItems[currentItemMoved].getX(),
								inItemsYPos[currentItemMoved]);
					}
					if (++currentItemMoved >= currentItems.length) {
						cancel();
						listener.menuInFinished();
					}
				}
			}
			else {
				verticalSpeed[currentItemMoved] *= acceleration;
				synchronized (locker) {
					currentItems[currentItemMoved].setPos(currentItems[currentItemMoved].getX(),
							Math.max(
									(int) (currentItems[currentItemMoved].getY() +
											verticalSpeed[currentItemMoved]),
									inItemsYPos[currentItemMoved] - EXCEED_Y_POS_DELTA));
				}
			}
		}
	}

	private class MoveItemsOutTask extends TimerTask {
		public MoveItemsOutTask() {
		}

		public void run() {
			// Speed starts at 2 and grows 1.9 times per tick, moving the button down; once its y
			// passes the area height the previous button starts, and after index 0 leaves, the
			// task stops and the listener is told.
			verticalSpeed[currentItemMoved] *= acceleration;
			synchronized (locker) {
				currentItems[currentItemMoved].setPos(currentItems[currentItemMoved].getX(),
						(int) (currentItems[currentItemMoved].getY() +
								verticalSpeed[currentItemMoved]));
			}

			if (currentItems[currentItemMoved].getY() > MenuSwapperVertical.this.getHeight()) {
				if (--currentItemMoved < 0) {
					cancel();
					listener.menuOutFinished();
				}
			}
		}
	}

}
