/*
 * Drives the game's Main activity under Robolectric from a script of actions, read from the play
 * property or from the file named by play.file, and prints what the device did in reply. The
 * ScreenSurfaceView shadow gives every SurfaceView the one static Screen holder, so each frame the
 * game posts lands in one bitmap whose pixels are copied into frame; a shot waits for the next
 * post and writes that copy as a PNG. After every action, step sleeps real time so the game's own
 * threads can run, advances the main looper by the same amount, and reports browser launches,
 * vibrations, roll sounds and finishing once each. Taps go to the MainFutureCanvas view, shakes go
 * through a shadow accelerometer, and the back key goes to the activity.
 */
package com.dorridex.dice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import java.util.ArrayDeque;
import java.util.Arrays;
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
		/**
		 * One holder for every SurfaceView in the JVM, so the back bitmap and the post count carry
		 * over from one view to the next.
		 */
		static final Screen SCREEN = new Screen();

		@Implementation
		protected SurfaceHolder getHolder() {
			return SCREEN;
		}
	}

	public static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Created on the first lock and then reused, so each frame is drawn over the one before
		 * and any pixel a frame leaves alone keeps its old colour.
		 */
		private Bitmap back;
		/**
		 * Row-major ARGB copy of the last posted frame, 480 pixels per row; written by
		 * unlockCanvasAndPost and read by save, both under the holder's lock.
		 */
		final int[] frame = new int[480 * 800];
		/**
		 * Count of posts, which save compares against to tell that a new frame has arrived.
		 */
		private int posted;

		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			if (back == null) {
				back = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			}
			// A new ScreenCanvas on each lock, so the clip starts at the full screen and the save
			// stack starts empty; the dirty rectangle is ignored.
			return new ScreenCanvas(back);
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// Copies the pixels rather than keeping the bitmap, so drawing into back for the next
			// frame cannot change what save writes.
			back.getPixels(frame, 0, 480, 0, 0, 480, 800);
			posted++;
			// Wakes a save that is waiting for this post.
			notifyAll();
		}

		/**
		 * Saves the next frame that is posted.
		 */
		synchronized void save(String name) throws Exception {
			// Polls at most 40 times, 50 ms apart (about two seconds), for posted to pass its
			// value on entry; wait releases the lock so the drawing thread can post meanwhile. If
			// no frame arrives in time, whatever frame already holds is written.
			for (int next = posted + 1, i = 0; posted < next && i < 40; i++) {
				wait(50);
			}
			// TYPE_INT_RGB drops the alpha byte, so the PNG keeps only the colour.
			BufferedImage image = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, 480, 800, frame, 0, 480);
			// The path is relative to the working directory, so the target directory must already
			// exist.
			ImageIO.write(image, "png", new File("target/" + name + ".png"));
		}
	}

	/**
	 * The screen's canvas. It draws bitmaps and rectangles itself, clipped and blended, so that the
	 * frames look alike in every graphics mode; text is left to Android.
	 */
	static class ScreenCanvas extends Canvas {
		/**
		 * The same bitmap is handed to super, so text that Android draws lands in the same pixels
		 * as what blend writes.
		 */
		private final Bitmap screen;
		/**
		 * Clips pushed by save and popped by restore; each restore needs a matching save, because
		 * ArrayDeque.pop throws on an empty stack.
		 */
		private final ArrayDeque<Rect> saved = new ArrayDeque<Rect>();
		/**
		 * Only blend applies this clip; clipRect does not call super, so text drawn by Android is
		 * never clipped by it.
		 */
		private Rect clip = new Rect(0, 0, 480, 800);

		ScreenCanvas(Bitmap screen) {
			super(screen);
			this.screen = screen;
		}

		@Override
		public int save() {
			saved.push(new Rect(clip));
			// Returns the stack depth, the same kind of count that Canvas.save returns.
			return saved.size();
		}

		@Override
		public int save(int flags) {
			// The flags are ignored, since the clip is the only state this canvas saves.
			return save();
		}

		@Override
		public void restore() {
			clip = saved.pop();
		}

		@Override
		public boolean clipRect(int left, int top, int right, int bottom) {
			// Rect.intersect leaves clip unchanged when there is no overlap, so the clip is
			// emptied here by hand. For example, a full-screen clip and clipRect(500, 0, 600, 10)
			// give an empty clip and false.
			if (!clip.intersect(left, top, right, bottom)) {
				clip.setEmpty();
			}
			return !clip.isEmpty();
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
			// Reads the whole bitmap; the paint is ignored, and x and y are truncated toward zero.
			int[] source = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(source, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			blend(source, bitmap.getWidth(), (int) x, (int) y, bitmap.getHeight());
		}

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			// Each edge is truncated on its own, so 10.7 to 20.2 gives a width of 10; a reversed
			// rectangle gives a width of zero or less, which Math.max keeps from sizing the array
			// negative and blend then skips.
			int width = (int) right - (int) left, height = (int) bottom - (int) top;
			int[] source = new int[Math.max(0, width * height)];
			// Uses only the paint's colour, alpha included, so a translucent paint is blended over
			// what lies beneath and the paint's style plays no part.
			Arrays.fill(source, paint.getColor());
			blend(source, width, (int) left, (int) top, height);
		}

		/**
		 * Lays the pixels over the screen within the clip.
		 */
		private void blend(int[] source, int width, int x, int y, int height) {
			// The source's area in screen coordinates; intersect trims it to the clip, and with no
			// overlap nothing is drawn.
			Rect area = new Rect(x, y, x + width, y + height);
			if (width <= 0 || !area.intersect(clip)) {
				return;
			}
			int[] pixels = new int[area.width() * area.height()];
			screen.getPixels(pixels, 0, area.width(), area.left, area.top, area.width(), area.height());
			for (int i = 0; i < pixels.length; i++) {
				// Maps pixel i of the trimmed area back into the source: row area.top + i /
				// area.width() - y, column area.left + i % area.width() - x. For an 80-wide source
				// drawn at x = -10 with a full clip, area.left is 0, so i = 0 reads source[10].
				int over = source[(area.top + i / area.width() - y) * width + area.left + i % area.width() - x];
				// The source's top byte is its alpha; mixed starts opaque, so every written pixel
				// is opaque.
				int alpha = over >>> 24, under = pixels[i], mixed = 0xFF000000;
				// For each of the three colour bytes this takes the alpha-weighted average with
				// truncation: at alpha 128, an over byte of 255 and an under byte of 0 give 255 *
				// 128 / 255 = 128. At alpha 0 the colour beneath is kept, and at alpha 255 the
				// loop is skipped.
				for (int shift = 0; shift < 24 && alpha < 255; shift += 8) {
					mixed |= ((((over >> shift) & 0xFF) * alpha + ((under >> shift) & 0xFF) * (255 - alpha)) / 255) << shift;
				}
				// A fully opaque source pixel is copied exactly, its own alpha byte included.
				pixels[i] = alpha == 255 ? over : mixed;
			}
			screen.setPixels(pixels, 0, area.width(), area.left, area.top, area.width(), area.height());
		}
	}

	private Main main;
	private Sensor accelerometer;
	private ShadowSensorManager sensors;
	/**
	 * vibrating, sounds and finished hold what step saw last, so each change is printed only once.
	 */
	private boolean vibrating;
	private int sounds;
	private boolean finished;

	@Test
	public void play() throws Exception {
		// With neither property set, only start-up and tear-down run.
		String actions = System.getProperty("play", "");
		if (System.getProperty("play.file") != null) {
			// play.file, when set, replaces the play property.
			actions = new String(Files.readAllBytes(Paths.get(System.getProperty("play.file"))), "UTF-8");
		}
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// The accelerometer is registered before the activity starts, so the game can find it when
		// it sets up its listener.
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		// Up to 500 steps of 10 ms (about five seconds) waiting for a sensor listener, which is
		// taken as the sign that the game has started; the script runs either way, after a further
		// 100 ms.
		for (int i = 0; i < 500 && sensors.getListeners().isEmpty(); i++) {
			step(10);
		}
		step(100);
		System.out.println("started");
		// Actions are split on semicolons or newlines; a blank piece gives an empty first word and
		// is skipped.
		for (String action : actions.split("[;\n]")) {
			String[] words = action.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + action.trim());
			switch (words[0]) {
			case "tap":
				// Down and up at the same point, 50 ms apart.
				touch(MotionEvent.ACTION_DOWN, words);
				step(50);
				touch(MotionEvent.ACTION_UP, words);
				break;
			case "shake":
				// Three z-axis readings 10 ms apart: a resting value, a jolt of 16, then rest
				// again.
				sense(9.8f);
				sense(16f);
				sense(9.8f);
				break;
			case "back":
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "wait":
				// Runs in 10 ms steps and so rounds up: wait 25 takes three steps (30 ms), and
				// zero or a negative number takes none.
				for (int ms = Integer.parseInt(words[1]); ms > 0; ms -= 10) {
					step(10);
				}
				break;
			case "shot":
				// Blocks until the next post, or about two seconds.
				ScreenSurfaceView.SCREEN.save(words[1]);
				System.out.println("saved target/" + words[1] + ".png");
				break;
			default:
				System.out.println("unknown action: " + words[0]);
			}
			// 30 ms after every action, unknown ones included.
			step(30);
		}
		controller.pause().stop().destroy();
	}

	private void touch(int action, String[] words) {
		View canvas = main.findViewById(R.id.MainFutureCanvas);
		long now = SystemClock.uptimeMillis();
		// Coordinates are handed to the view as given; down time and event time are both the
		// current uptime, and meta state is 0.
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(words[1]),
				Float.parseFloat(words[2]), 0));
	}

	private void sense(float upward) {
		// Only the z value is set; the timestamp comes from the clock, so successive readings
		// carry rising times.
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
			// The real sleep lets the game's own threads run; idleFor advances Robolectric's clock
			// by the same time and runs the main-thread work due within it.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
		// getNextStartedActivity consumes the intent, so each launch is printed once.
		Intent started = shadowOf(main).getNextStartedActivity();
		if (started != null) {
			System.out.println("browser opened: " + started.getAction() + " " + started.getData());
		}
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// Printed only when vibration goes from off to on.
		if (shadowOf(vibrator).isVibrating() && !vibrating) {
			System.out.println("vibration: " + shadowOf(vibrator).getMilliseconds() + " ms");
		}
		vibrating = shadowOf(vibrator).isVibrating();
		int played = playedRolls();
		// One line per step, even if several rolls played within that step.
		if (played > sounds) {
			System.out.println("sound played: roll");
		}
		sounds = played;
		if (main.isFinishing() && !finished) {
			System.out.println("activity finished");
		}
		finished = main.isFinishing();
	}

	/**
	 * Counts the plays of R.raw.roll on the SoundPool held in SoundManager's private pool field;
	 * any failure of the reflection or the lookup gives 0, so no sound is reported then.
	 */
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
