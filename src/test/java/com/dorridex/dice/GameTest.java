/*
 * Robolectric tests that start the Main activity on a 480x800 mdpi screen and use it as a person
 * would: taps on the drawing view, accelerometer readings and the back key. Helpers read private
 * fields such as drawer, menuScreen and gameScreen by name through reflection, so renaming them
 * breaks these tests. Some results come from other threads, so tests sleep or poll in short steps
 * and advance the main looper's clock for timed work.
 */
package com.dorridex.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dorridex.RecordingCanvas;
import com.dorridex.utils.JarDynamicResourceLoader;
import com.dorridex.utils.SoundManager;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.Drawer;
import com.dorridex.utils.ui.controls.Button;
import com.dorridex.utils.ui.controls.PopupDialog;
import com.dorridex.utils.ui.controls.TextArea;
import com.google.ads.AdView;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the game does, run from Main as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GameTest {
	private ActivityController<Main> controller;
	private Main main;
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void start() throws Exception {
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before setup so the activity finds the sensor when it registers its listener.
		sensors.addSensor(accelerometer);
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		// Waits at most 500 times 10 ms, five seconds, for some listener to register, then runs
		// the main looper's pending work.
		for (int i = 0; i < 500 && sensors.getListeners().isEmpty(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		if (!main.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	private Vector<?> shown() {
		return ((Drawer) field(main, "drawer")).getContainer();
	}

	private Menu menu() {
		return field(main, "menuScreen");
	}

	private Dice[] dice() {
		return field(field(main, "gameScreen"), "diceArray");
	}

	private void tap(int x, int y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down then an up at the same point, in screen pixels, on the drawing view makes one
			// tap.
			main.findViewById(R.id.MainFutureCanvas).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
	}

	private void sense(float upward) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0f, 0f, upward }).setTimestamp(1).build());
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	private RecordingCanvas paintPopup() {
		RecordingCanvas canvas = new RecordingCanvas();
		((PopupDialog) field(menu(), "dialog")).paint(canvas);
		return canvas;
	}

	@Test
	public void startShowsTheMenuAddsTheBannerAndListensToTheSensor() {
		assertEquals(Arrays.asList(menu()), shown());
		assertTrue(((RelativeLayout) main.findViewById(R.id.RelativeLayout01)).getChildAt(1) instanceof AdView);
		assertTrue(sensors.hasListener(field(main, "sensor")));
	}

	@Test
	public void menuPlacesItsButtons() {
		Button exit = field(menu(), "exit"), sound = field(menu(), "sound"), play = field(menu(), "play");
		Button info = field(menu(), "info"), help = field(menu(), "help"), like = field(menu(), "likeButton");
		// Exit's right edge meets x = 480 at the top and sound sits at the origin: the two top
		// corners.
		assertEquals(Arrays.asList(480, 0, 0, 0), Arrays.asList(exit.getX() + exit.getWidth(), exit.getY(), sound.getX(), sound.getY()));
		assertEquals(Arrays.asList(play.getY(), play.getY()), Arrays.asList(info.getY(), help.getY()));
		// Info, play and help share one row, left to right, with gaps between them.
		assertTrue(info.getX() + info.getWidth() < play.getX() && play.getX() + play.getWidth() < help.getX());
		assertEquals(play.getY() - 5, like.getY() + like.getHeight());
		RecordingCanvas canvas = new RecordingCanvas();
		menu().paint(canvas);
		// The last bitmap drawn is taken as the logo; its bottom must meet the like button's top.
		int[] logo = canvas.places.get(canvas.places.size() - 1);
		assertEquals(like.getY(), logo[1] + canvas.bitmaps.get(canvas.bitmaps.size() - 1).getHeight());
	}

	@Test
	public void playShowsTwoDiceUpperAndLower() {
		tap(240, 500);
		assertEquals(Arrays.asList((Object) field(main, "gameScreen")), shown());
		int half = ((DiceScreen) field(main, "gameScreen")).getHeight() / 2;
		// Die 0 must sit in the upper half and die 1 in the lower.
		assertTrue(dice()[0].getY() < half && dice()[1].getY() >= half);
	}

	@Test
	public void shakeRollsBothDiceWithSoundAndVibrationForTwoSeconds() throws Exception {
		tap(240, 500);
		sense(9.8f);
		// A jump from 9.8 to 16, more than five, starts the roll.
		sense(16f);
		assertEquals(Arrays.asList(Dice.MODE_ROLLING, Dice.MODE_ROLLING), Arrays.asList(dice()[0].getMode(), dice()[1].getMode()));
		assertEquals(1, Play.playedRolls());
		assertTrue(vibrating());
		assertEquals(100, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// The looper's clock is moved to 1.9 s and real time allowed for other threads; die 0 must
		// still be rolling, then stop once 2 s pass, with die 1 polled for up to a second.
		shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
		Thread.sleep(100);
		assertEquals(Dice.MODE_ROLLING, dice()[0].getMode());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		for (int i = 0; i < 100 && dice()[1].getMode() == Dice.MODE_ROLLING; i++) {
			Thread.sleep(10);
		}
		assertEquals(Arrays.asList(Dice.MODE_NORMAL, Dice.MODE_NORMAL), Arrays.asList(dice()[0].getMode(), dice()[1].getMode()));
	}

	@Test
	public void shakeRollsOnlyOnTheDiceScreenOnAJumpOverFiveAndIsSilentWithSoundOff() {
		// Readings on the menu must not roll; then 16 to 11, a jump of exactly five, must not
		// either, while 11 to 16.5 must.
		sense(9.8f);
		sense(16f);
		tap(240, 500);
		sense(11f);
		assertEquals(Dice.MODE_NORMAL, dice()[0].getMode());
		// With sound off the roll still happens, but no roll is counted and nothing vibrates.
		SoundManager.get().setSoundOn(false);
		sense(16.5f);
		assertEquals(Dice.MODE_ROLLING, dice()[1].getMode());
		assertEquals(0, Play.playedRolls());
		assertFalse(vibrating());
	}

	@Test
	public void soundButtonTogglesSoundAndShowsIt() {
		Button sound = field(menu(), "sound");
		// (40, 40) lands on sound; each tap flips both the manager and the button's state.
		tap(40, 40);
		assertFalse(SoundManager.get().isSoundOn());
		assertEquals(Button.STATE_OFF, (int) field(sound, "state"));
		tap(40, 40);
		assertTrue(SoundManager.get().isSoundOn());
		assertEquals(Button.STATE_ON, (int) field(sound, "state"));
	}

	@Test
	public void infoShowsIconsNameVersionAndCopyright() {
		tap(74, 500);
		assertTrue(shown().contains(field(menu(), "dialog")));
		RecordingCanvas canvas = paintPopup();
		assertTrue(canvas.texts.containsAll(Arrays.asList("Dice", "Version 1.0", "© 2012 Sample Games")));
		// getImage's cache hands back the very bitmaps the popup drew, so they match what was
		// recorded.
		assertTrue(canvas.bitmaps.containsAll(Arrays.asList(JarDynamicResourceLoader.getImage("icon.png"), JarDynamicResourceLoader.getImage("company_icon.png"))));
	}

	@Test
	public void helpShowsItsTextWrappedUnderAHeader() {
		tap(406, 500);
		RecordingCanvas canvas = paintPopup();
		// The header is painted before the content, so its text comes first.
		assertEquals("Help", canvas.texts.get(0));
		TextArea help = field(menu(), "helpDlg");
		BMFont font = field(help, "font");
		String joined = "";
		// Every line must fit the area, and rejoining the lines with spaces must give the text
		// with newlines as spaces: lines "a b" and "c" from "a b\nc" give "a b c ".
		for (String line : canvas.texts.subList(1, canvas.texts.size())) {
			assertTrue(font.stringWidth(line) <= help.getWidth());
			joined += line + " ";
		}
		assertEquals(((String) field(help, "text")).replace('\n', ' ') + " ", joined);
	}

	@Test
	public void anyPressClosesThePopup() {
		tap(406, 500);
		tap(240, 790);
		assertFalse(shown().contains(field(menu(), "dialog")));
		assertFalse(menu().isPopupShowed());
	}

	@Test
	public void likeOpensThePage() {
		// (240, 420) lands on the like button, which must start a view intent for LIKE_PAGE.
		tap(240, 420);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Main.LIKE_PAGE, intent.getDataString());
	}

	@Test
	public void exitFinishes() {
		tap(440, 40);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backGoesFromDiceToMenuClosesThePopupThenExits() {
		tap(240, 500);
		back();
		assertEquals(Arrays.asList(menu()), shown());
		tap(406, 500);
		back();
		assertFalse(menu().isPopupShowed());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void anAdShrinksTheDiceArea() {
		// The dice screen must be 740 high on this 800-high screen.
		assertEquals(740, ((DiceScreen) field(main, "gameScreen")).getHeight());
	}

	@Test
	@Config(qualifiers = "w720dp-h1200dp-mdpi")
	public void touchesAreScaledToTheDesignSize() {
		// On a 720-wide screen the tap is scaled by 480/720: (360, 750) becomes (240, 500), the
		// play button.
		tap(360, 750);
		assertEquals(Arrays.asList((Object) field(main, "gameScreen")), shown());
	}

	@Test
	public void pauseAndResumeTheSensorAndDestroyEndsTheRenderThread() throws Exception {
		controller.pause();
		assertFalse(sensors.hasListener(field(main, "sensor")));
		controller.resume();
		assertTrue(sensors.hasListener(field(main, "sensor")));
		Thread thread = field(field(main, "drawer"), "drawerThread");
		// Destroy must end the drawer's thread within the one-second join.
		controller.pause().stop().destroy();
		thread.join(1000);
		assertFalse(thread.isAlive());
	}
}
