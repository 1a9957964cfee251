/*
 * Game screen holding two dice: green starts in the upper half and red in the lower half.
 * startRolling rolls both, plays the roll sound and vibrates when sound is on, and schedules a
 * 2000 ms task on the shared timer that returns both dice to normal mode. Each paint call clears
 * the background and draws both dice, then steps them. If their boxes overlap, it flips velocity
 * components. Otherwise it moves them and bounces them off the screen edges. setDimension must run
 * first because it creates the dice, and a controller must be set before rolling or handling a
 * button.
 */
package com.dorridex.dice;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorridex.utils.ActionListener;
import com.dorridex.utils.SoundManager;
import com.dorridex.utils.Timer;
import com.dorridex.utils.TimerTask;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.graphics.PaintableArea;
import com.dorridex.utils.ui.controls.Button;
import com.dorridex.utils.ui.controls.Dimensionable;

import java.util.Random;

public class DiceScreen extends Dimensionable implements PaintableArea,
														 TouchListener,
														 ActionListener
{
	private Main controller;
	// The two dices we have ;)
	private Dice[] diceArray;
	private Timer timer;
	private TimerTask cancelRollingTask;
	private Random rndGen;
	
	public DiceScreen() {
		cancelRollingTask = null;
		timer = Timer.sharedTimer();
		rndGen = new Random(System.currentTimeMillis());
		diceArray = new Dice[2];
	}
	
	private Dice createDice(String normalImage, String rollingImage, int diceNumber) {
		Dice dice = new Dice(normalImage, rollingImage);
		// X lands in the middle half of the width: width 480 gives 120 up to 360. Y lands in the
		// second quarter of the die's half: with height 800, die 0 gets 200 up to 400 and die 1
		// gets 600 up to 800.
		dice.setX((int)(rndGen.nextFloat() * getWidth() / 2 + getWidth() / 4));
		dice.setY((int)(rndGen.nextFloat() * getHeight() / 4 + getHeight() / 4 + getHeight() / 2 * diceNumber));
		return dice;
	}
	
	@Override
	public void setDimension(int width, int height) {
		super.setDimension(width, height);
		// Runs on every size change, so the dice are rebuilt with fresh positions and images; this
		// also happens when the ad banner arrives.
		diceArray[0] = createDice("dice_green.png", "dice_green_rolling.png", 0);
		diceArray[1] = createDice("dice_red.png", "dice_red_rolling.png", 1);
	}
	
	public void startRolling() {
		// Only die 0's mode is checked, because both dice are rolled and reset together.
		if (diceArray[0].getMode() != Dice.MODE_ROLLING) {
			diceArray[0].roll();
			diceArray[1].roll();
			if (SoundManager.get().isSoundOn()) {
				SoundManager.get().playSound(Main.DICE_ROLL_SOUND);
				controller.vibrate(100);
			}
			// Any earlier stop task is dropped, so at most one reset is pending.
			if (cancelRollingTask != null)
				cancelRollingTask.cancel();

			 // The timer is polled once per frame, so the 2000 ms delay has frame granularity.
			 // When it fires, both dice show the faces picked in roll().
			 timer.scheduleTask(cancelRollingTask = new TimerTask(2000) {
				
				@Override
				public void run() {
					diceArray[0].setMode(Dice.MODE_NORMAL);
					diceArray[1].setMode(Dice.MODE_NORMAL);
				}
			});
		}
	}
	
	@Override
	public void paint(Canvas g) {
		// We check if dices are on top of each other.
		if (Rect.rectColide(Rect.makeRect(diceArray[0].getX(), diceArray[0].getY(), diceArray[0].getRollingFrameWidth(), diceArray[0].getRollingFrameHeight()),
							Rect.makeRect(diceArray[1].getX(), diceArray[1].getY(), diceArray[1].getRollingFrameWidth(), diceArray[1].getRollingFrameHeight()))) 
		{
			// If they are we have collision.
			Paint p = new Paint();
			p.setColor(Color.LTGRAY);
			p.setStyle(Paint.Style.FILL);
			g.drawRect(0, 0, getWidth(), getHeight(), p);
			
			// Paint the dices
			diceArray[0].paint(g);
			diceArray[1].paint(g);
			
			// Make the dices rebound.
			int horizontalExcess = Math.abs(diceArray[0].getX() - diceArray[1].getX()) - Math.abs(diceArray[0].getY() - diceArray[1].getY());
			
			if (horizontalExcess < -10) {
				diceArray[0].setDeltaY(-diceArray[0].getDeltaY());
				diceArray[1].setDeltaY(-diceArray[1].getDeltaY());
			} else if (horizontalExcess > 10) {
				diceArray[0].setDeltaX(-diceArray[0].getDeltaX());
				diceArray[1].setDeltaX(-diceArray[1].getDeltaX());
			} else {
				diceArray[0].setDeltaX(-diceArray[0].getDeltaX());
				diceArray[1].setDeltaX(-diceArray[1].getDeltaX());
				diceArray[0].setDeltaY(-diceArray[0].getDeltaY());
				diceArray[1].setDeltaY(-diceArray[1].getDeltaY());
			}
			
			// The dice step right after the flip so they start to separate; this branch does no
			// border check.
			diceArray[0].move();
			diceArray[1].move();
		} else {
			// No collision.
			Paint p = new Paint();
			p.setColor(Color.LTGRAY);
			p.setStyle(Paint.Style.FILL);
			g.drawRect(0, 0, getWidth(), getHeight(), p);
			
			diceArray[0].paint(g);
			diceArray[1].paint(g);
			
			// Dice move first and are then clamped. A die that stepped past an edge is put back
			// with its half-frame inside and its velocity reversed. Example: width 480, frame
			// width 60, x 470: 470+30 > 480, so x becomes 450 and deltaX is negated.
			diceArray[0].move();
			diceArray[1].move();
		
			// Rebound from the borders.
			for (int i = 0; i < diceArray.length; ++ i) {
				if (diceArray[i].getX() - diceArray[i].getRollingFrameWidth() / 2 < 0) {
					diceArray[i].setX(diceArray[i].getRollingFrameWidth() / 2);
					diceArray[i].setDeltaX(- diceArray[i].getDeltaX());
				}
				if (diceArray[i].getX() + diceArray[i].getRollingFrameWidth() / 2 > this.getWidth()) {
					diceArray[i].setX(this.getWidth() - diceArray[i].getRollingFrameWidth() / 2);
					diceArray[i].setDeltaX(- diceArray[i].getDeltaX());
				}
				if (diceArray[i].getY() - diceArray[i].getRollingFrameHeight() / 2 < 0) {
					diceArray[i].setY(diceArray[i].getRollingFrameHeight() / 2);
					diceArray[i].setDeltaY(- diceArray[i].getDeltaY());
				}
				if (diceArray[i].getY() + diceArray[i].getRollingFrameHeight() / 2 > this.getHeight()) {
					diceArray[i].setY(this.getHeight() - diceArray[i].getRollingFrameHeight() / 2);
					diceArray[i].setDeltaY(- diceArray[i].getDeltaY());
				}
			}
		}
	}

	@Override
	public void pointerDragged(int x, int y) {}

	@Override
	public void pointerPressed(int x, int y) {}

	@Override
	public void pointerReleased(int x, int y) {}

	@Override
	public void activateAction(Button sender) {
		// Any button action on this screen returns to the menu.
		controller.showMenu();
	}

	public void show() {
		// Uses the same ranges as createDice and picks new faces; the dice modes are left as they
		// are.
		diceArray[0].setX((int)(rndGen.nextFloat() * getWidth() / 2 + getWidth() / 4));
		diceArray[0].setY((int)(rndGen.nextFloat() * getHeight() / 4 + getHeight() / 4));
		diceArray[1].setX((int)(rndGen.nextFloat() * getWidth() / 2 + getWidth() / 4));
		diceArray[1].setY((int)(rndGen.nextFloat() * getHeight() / 4 + getHeight() / 4 + getHeight() / 2));
		diceArray[0].randNumber();
		diceArray[1].randNumber();
	}

	public void setController(Main controller) {
		this.controller = controller;
	}
}
