package com.dorridex.dice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorridex.utils.SoundManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the game as Android would, on a 480x800 mdpi screen, and plays it from lines of actions:
 * tap X Y, shake, back, wait MS, shot NAME (saves target/NAME.png). Not a test: the plain test
 * command leaves it out. Run it with
 * mvn -q test -Dtest=Play -Dplay="shot menu; tap 240 500; shake; wait 2500; shot dice"
 * or with -Dplay.file=FILE, one action a line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = Play.ScreenSurfaceView.class)
public class Play {

	/**
	 * Gives the game's SurfaceView a screen: each frame is drawn on a bitmap and kept when posted.
	 */
	@Implements(SurfaceView.class)
	public static class ScreenSurfaceView extends ShadowSurfaceView {
		static final Screen SCREEN = new Screen();

		@Implementation
		protected SurfaceHolder getHolder() {
			return SCREEN;
		}
	}

	public static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		private Bitmap back;
		final int[] frame = new int[480 * 800];

		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			if (back == null) {
				back = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(back);
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			back.getPixels(frame, 0, 480, 0, 0, 480, 800);
		}

		synchronized void save(String name) throws Exception {
			BufferedImage image = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, 480, 800, frame, 0, 480);
			ImageIO.write(image, "png", new File("target/" + name + ".png"));
		}
	}

	private Main main;
	private Sensor accelerometer;
	private ShadowSensorManager sensors;
	private long vibration;
	private int sounds;
	private boolean finished;

	@Test
	public void play() throws Exception {
		String actions = System.getProperty("play", "");
		if (System.getProperty("play.file") != null) {
			actions = new String(Files.readAllBytes(Paths.get(System.getProperty("play.file"))), "UTF-8");
		}
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		for (int i = 0; i < 500 && sensors.getListeners().isEmpty(); i++) {
			step(10);
		}
		step(100);
		System.out.println("started");
		for (String action : actions.split("[;\n]")) {
			String[] words = action.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + action.trim());
			switch (words[0]) {
			case "tap":
				touch(MotionEvent.ACTION_DOWN, words);
				step(50);
				touch(MotionEvent.ACTION_UP, words);
				break;
			case "shake":
				sense(9.8f);
				sense(16f);
				sense(9.8f);
				break;
			case "back":
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "wait":
				for (int ms = Integer.parseInt(words[1]); ms > 0; ms -= 10) {
					step(10);
				}
				break;
			case "shot":
				step(50);
				ScreenSurfaceView.SCREEN.save(words[1]);
				System.out.println("saved target/" + words[1] + ".png");
				break;
			default:
				System.out.println("unknown action: " + words[0]);
			}
			step(30);
		}
		controller.pause().stop().destroy();
	}

	private void touch(int action, String[] words) {
		View canvas = main.findViewById(R.id.MainFutureCanvas);
		long now = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(words[1]),
				Float.parseFloat(words[2]), 0));
	}

	private void sense(float upward) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0f, 0f, upward }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		step(10);
	}

	/**
	 * Lets the time pass for the game's threads and its main looper alike, then tells what the
	 * device did beyond the screen.
	 */
	private void step(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
		Intent started = shadowOf(main).getNextStartedActivity();
		if (started != null) {
			System.out.println("browser opened: " + started.getAction() + " " + started.getData());
		}
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		boolean vibrating = shadowOf(vibrator).isVibrating();
		if (vibrating && vibration == 0) {
			System.out.println("vibration: " + shadowOf(vibrator).getMilliseconds() + " ms");
		}
		vibration = vibrating ? 1 : 0;
		int played = playedRolls();
		if (played > sounds) {
			System.out.println("sound played: roll");
		}
		sounds = played;
		if (main.isFinishing() && !finished) {
			System.out.println("activity finished");
		}
		finished = main.isFinishing();
	}

	static int playedRolls() {
		try {
			Field pool = SoundManager.class.getDeclaredField("pool");
			pool.setAccessible(true);
			return shadowOf((SoundPool) pool.get(SoundManager.get())).getResourcePlaybacks(R.raw.roll).size();
		} catch (Exception e) {
			return 0;
		}
	}
}
