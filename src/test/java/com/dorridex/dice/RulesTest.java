/*
 * Unit tests, run under Robolectric, of the rules the dice game rests on: how a die paints its
 * face and its rolling strip, how DiceScreen rebounds dice off the borders and off each other,
 * rectangle collision, the shake sensor's seeding reading, the one-shot tasks of Timer, and the
 * Drawer's paint-then-update loop under concurrent changes. Private fields such as currentNumber,
 * currentFrame and diceArray are read and set through ReflectionHelpers, so these tests depend on
 * those names. RecordingCanvas supplies the drawn bitmaps, places and texts that the assertions
 * inspect.
 */
package com.dorridex.dice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dorridex.RecordingCanvas;
import com.dorridex.utils.JarDynamicResourceLoader;
import com.dorridex.utils.Timer;
import com.dorridex.utils.TimerTask;
import com.dorridex.utils.Updateable;
import com.dorridex.utils.graphics.Drawer;
import com.dorridex.utils.graphics.FutureGameCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules that the game rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Sets position and velocity together, so each case starts from a known state.
	 */
	private static void place(Dice dice, int x, int y, int deltaX, int deltaY) {
		dice.setX(x);
		dice.setY(y);
		dice.setDeltaX(deltaX);
		dice.setDeltaY(deltaY);
	}

	@Test
	public void diceShowTheirFaceAndStepThroughTheRollingStrip() {
		Dice dice = new Dice("dice_green.png", "dice_green_rolling.png");
		place(dice, 100, 200, 0, 0);
		RecordingCanvas canvas = new RecordingCanvas();
		dice.paint(canvas);
		// The face shown is read back, so the test can cut that face's 80x80 cell from column
		// number * 80 of the face image and compare it pixel by pixel.
		int number = ReflectionHelpers.getField(dice, "currentNumber");
		int[] shown = new int[80 * 80], face = new int[80 * 80];
		canvas.bitmaps.get(0).getPixels(shown, 0, 80, 0, 0, 80, 80);
		JarDynamicResourceLoader.getAbsoluteImage("dice_green.png").getPixels(face, 0, 80, number * 80, 0, 80, 80);
		assertArrayEquals(face, shown);
		// A die at 100, 200 is drawn at 60, 160: its position is its centre, 40 pixels (half a
		// face) from the drawn corner.
		assertArrayEquals(new int[] { 60, 160 }, canvas.places.get(0));
		dice.roll();
		// Forces frame 11; the strip is expected at 100 - 80 * 11 - 40 = -820, meaning it is
		// shifted left by one 80-pixel frame per step, and the frame count is expected to be back
		// at 0 after this paint.
		ReflectionHelpers.setField(dice, "currentFrame", 11);
		dice.paint(canvas);
		assertEquals(100 - 80 * 11 - 40, canvas.places.get(1)[0]);
		assertEquals(0, (int) ReflectionHelpers.getField(dice, "currentFrame"));
	}

	@Test
	public void diceReboundOffTheBordersAndOffEachOther() {
		DiceScreen screen = new DiceScreen();
		screen.setDimension(480, 800);
		Dice[] dice = ReflectionHelpers.getField(screen, "diceArray");
		dice[0].roll();
		dice[1].roll();
		// Die 0 at x 45 moving left by 10 is expected after one paint at x 40 with deltaX turned
		// to +10; die 1 is far away, so only the border acts on die 0.
		place(dice[0], 45, 300, -10, 10);
		place(dice[1], 300, 600, 10, 10);
		screen.paint(new RecordingCanvas());
		assertEquals(Arrays.asList(40, 10), Arrays.asList(dice[0].getX(), dice[0].getDeltaX()));
		// Dice 50 pixels apart vertically and closing: after one paint their vertical speeds are
		// expected to be swapped in sign while the horizontal ones stay at 10.
		place(dice[0], 200, 300, 10, 10);
		place(dice[1], 200, 350, 10, -10);
		screen.paint(new RecordingCanvas());
		assertEquals(Arrays.asList(10, -10, 10, 10), Arrays.asList(dice[0].getDeltaX(), dice[0].getDeltaY(), dice[1].getDeltaX(), dice[1].getDeltaY()));
	}

	@Test
	public void rectanglesThatOnlyTouchDoNotCollide() {
		// The first square ends where the second begins, at 10, so sharing only an edge must not
		// count; overlapping by one pixel at 9 does.
		assertFalse(com.dorridex.dice.Rect.rectColide(com.dorridex.dice.Rect.makeRect(0, 0, 10, 10), com.dorridex.dice.Rect.makeRect(10, 0, 5, 10)));
		assertTrue(com.dorridex.dice.Rect.rectColide(com.dorridex.dice.Rect.makeRect(0, 0, 10, 10), com.dorridex.dice.Rect.makeRect(9, 9, 5, 5)));
	}

	@Test
	public void theFirstReadingAfterActivateOnlySeeds() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		DirectionSensor sensor = new DirectionSensor(manager, accelerometer);
		int[] shakes = { 0 };
		// The first reading after activate, 30, only seeds and counts nothing; the next reading,
		// 9.8, counts one shake. Activating again reseeds, so the second 30 also counts nothing.
		sensor.activate(() -> shakes[0]++);
		for (float upward : new float[] { 30f, 9.8f }) {
			sensor.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0f, upward, 0f }).setTimestamp(1).build());
			assertEquals(upward == 30f ? 0 : 1, shakes[0]);
		}
		sensor.activate(() -> shakes[0]++);
		sensor.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0f, 30f, 0f }).setTimestamp(2).build());
		assertEquals(1, shakes[0]);
	}

	@Test
	public void aTimerTaskRunsOnceWhenDueUnlessCancelled() {
		// Both tasks are due 100 ms on; checking before the clock moves runs neither, and after
		// ShadowSystemClock advances 100 ms, two checks run the kept task only once and never the
		// cancelled one.
		Timer timer = new Timer();
		int[] runs = new int[2];
		TimerTask kept = new TimerTask(100) {
			public void run() {
				runs[0]++;
			}
		};
		TimerTask dropped = new TimerTask(100) {
			public void run() {
				runs[1]++;
			}
		};
		timer.scheduleTask(kept);
		timer.scheduleTask(dropped);
		dropped.cancel();
		timer.checkTasks();
		assertArrayEquals(new int[] { 0, 0 }, runs);
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		timer.checkTasks();
		timer.checkTasks();
		assertArrayEquals(new int[] { 1, 0 }, runs);
	}

	@Test
	public void theDrawerPaintsInOrderThenUpdates() throws Exception {
		// Synchronized because the drawing thread appends while the test thread reads.
		List<String> order = Collections.synchronizedList(new ArrayList<String>());
		Drawer drawer = new Drawer(new FutureGameCanvas(RuntimeEnvironment.getApplication()));
		drawer.setSurfaceHolder(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new RecordingCanvas();
			}
		});
		drawer.addPaintable(g -> order.add("a"));
		drawer.addPaintable(g -> order.add("b"));
		// Index 0 puts c before a and b, so a frame is expected to paint c, a, b and then run the
		// updateables.
		drawer.addPaintable(g -> order.add("c"), 0);
		CountDownLatch frame = new CountDownLatch(1);
		drawer.addUpdateable(delta -> {
			order.add("update");
			frame.countDown();
		});
		drawer.startDrawing();
		assertTrue(frame.await(2, TimeUnit.SECONDS));
		drawer.exit();
		// Only the first four entries are checked, since more frames may run before exit stops the
		// thread.
		assertEquals(Arrays.asList("c", "a", "b", "update"), new ArrayList<String>(order).subList(0, 4));
	}

	@Test
	public void theDrawerPostsItsFrameAndKeepsUpdatingWhileOtherThreadsClearItOrChangeItsUpdateables() throws Exception {
		// The first canvas locked must still be posted even though clear runs during its frame,
		// and updates must keep coming while the test thread churns the updateable list.
		List<Canvas> locked = Collections.synchronizedList(new ArrayList<Canvas>());
		List<Canvas> posted = Collections.synchronizedList(new ArrayList<Canvas>());
		Drawer drawer = new Drawer(new FutureGameCanvas(RuntimeEnvironment.getApplication()));
		drawer.setSurfaceHolder(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return lockCanvas(null);
			}

			@Override
			public Canvas lockCanvas(Rect dirty) {
				Canvas canvas = new Canvas();
				locked.add(canvas);
				return canvas;
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				posted.add(canvas);
			}
		});
		// The first frame is cleared from another thread while it is being drawn.
		drawer.addPaintable(g -> {
			if (locked.size() == 1) {
				Thread clearing = new Thread(drawer::clear);
				clearing.start();
				try {
					clearing.join();
				} catch (InterruptedException e) {
				}
			}
		});
		AtomicInteger updates = new AtomicInteger();
		Updateable idle = delta -> {
		};
		// 500 idle updateables make each update pass long, widening the window in which the
		// removals and adds below overlap it.
		for (int i = 0; i < 500; i++) {
			drawer.addUpdateable(idle);
		}
		drawer.addUpdateable(delta -> updates.incrementAndGet(), 0);
		drawer.startDrawing();
		// For 500 ms the test thread removes and re-adds one idle updateable while the drawer
		// runs.
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
			drawer.removeUpdateable(idle);
			drawer.addUpdateable(idle);
		}
		// The updates counted after the churn stops; a later increase shows the loop survived it.
		int seen = updates.get();
		Thread.sleep(300);
		drawer.exit();
		assertTrue(posted.contains(locked.get(0)));
		assertTrue(updates.get() > seen);
	}
}
