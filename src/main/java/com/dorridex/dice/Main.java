/*
 * Activity that owns the app. onCreate reads the version name, wires canvas touches, and starts a
 * thread that waits one second and then runs startApp on that thread. startApp maps asset names to
 * resources and builds the Drawer at a fixed 480x800 design size. It also runs the shared timer
 * every frame, loads the roll sound, builds both screens, adds the ad banner, shows the menu and
 * creates the accelerometer wrapper. touchListener marks the active screen: touches and shakes
 * reach only it, and showMenu and showGameScreen swap it together with the drawer's contents.
 */
package com.dorridex.dice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dorridex.utils.Device;
import com.dorridex.utils.JarDynamicResourceLoader;
import com.dorridex.utils.SoundManager;
import com.dorridex.utils.Timer;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Updateable;
import com.dorridex.utils.graphics.CanvasSizeChangedListener;
import com.dorridex.utils.graphics.Drawer;
import com.dorridex.utils.graphics.FutureGameCanvas;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Hashtable;

/**
 * The entry point.
 */
public class Main extends Activity
		implements DirectionSensor.ShakeListener, CanvasSizeChangedListener,
		TouchListener, Device, View.OnTouchListener {
	public final static String GAME_NAME = "Dice";
	public final static String COMPANY_NAME = "Sample Studio";
	/**
	 * Replaced in onCreate by the package version name, and left at 1.0 if the lookup fails.
	 */
	public static String VERSION = "1.0";

	public final static String LIKE_PAGE = "http://social.example/pages/Sample-Studio";
	public final static String DEFAULT_URL_MORE_GAMES = "http://store.example/publisher/sample+studio";

	public final static String DICE_ROLL_SOUND = "/sounds/roll.mp3";

	/**
	 * The width that we design the application.
	 */
	private int width;
	/**
	 * The height that we design the application.
	 */
	private int height;
	/**
	 * The real screen size, used only to scale touch coordinates into the design size.
	 */
	private int deviceWidth;
	private int deviceHeight;
	/**
	 * The main contaniner for the paintable areas.
	 */
	private Drawer drawer;
	
	// The used sensor
	private DirectionSensor sensor;
	// Indicate that the game started.
	private boolean started;
	// Between onResume and onPause, so a late startApp leaves a paused game's sensor off.
	private volatile boolean resumed;

	/**
	 * The main game screen.
	 */
	private DiceScreen gameScreen;
	/**
	 * The main application menu.
	 */
	private Menu menuScreen;
	/**
	 * The listener that handles the touch events.
	 */
	private TouchListener touchListener;
	/**
	 * Sound on of off.
	 */
	private boolean soundOn;
	
	/**
	 * The canvas we draw on ;)
	 */
	private FutureGameCanvas canvas;
	
	/**
	 * For adds
	 */
	private AdView adView;
	
	/**
	 * A simple thread that makes a delay and starts application.
	 */
	private void prepareThreadAndStart(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Both the wait and startApp run on this background thread, not the UI thread; an
				// interrupt just ends the wait early.
				try {Thread.sleep(1000);} catch (InterruptedException e) {}
				startApp();
			}
		}).start();
	}
	
	/**
	 * The main timer, checked every frame.
	 */
	private Timer sharedTimer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			PackageManager pm = getPackageManager();
			PackageInfo i = pm.getPackageInfo(getPackageName(), 0);
			VERSION = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		JarDynamicResourceLoader.setContext(this);
		setContentView(R.layout.main);
		canvas = findViewById(R.id.MainFutureCanvas);
		// Touches that arrive before startApp has run find touchListener null and are dropped.
		canvas.setOnTouchListener(Main.this);
		prepareThreadAndStart();
	}

	@Override
	public void onDestroy() {
		// The sensor can still be null if the activity is destroyed during startApp's one-second
		// delay.
		if (sensor != null) {
			sensor.deactivate();
			sensor.close();
			sensor = null;
		}

		if (drawer != null) {
			drawer.exit();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// sensor is null until startApp has run, and startApp activates it itself if resumed.
		if (sensor != null) {
			// Re-registers after a pause; activate unregisters first, so this never
			// double-registers.
			sensor.activate(this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (sensor != null) {
			sensor.deactivate();
		}
	}

	/**
	 * Main initing method.
	 */
	private void startApp() {
		try {
			sharedTimer = Timer.sharedTimer();
			started = true;
			soundOn = true;
			
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();
			// The fixed design size: screens and the resource loader work in these units whatever
			// the device size.
			width = 480;
			height = 800;
			deviceWidth = display.getWidth();
			deviceHeight = display.getHeight();

			// Initing JarDynamicResourceLoader components
			Hashtable<String, Integer> hashtable = new Hashtable<String, Integer>();
			// Keys are the names the loader is asked for, and each maps to a drawable id.
			hashtable.put("boldtext.png", R.drawable.boldtext);
			hashtable.put("boldtextspt.spt", R.drawable.boldtextspt);
			hashtable.put("company_icon.png", R.drawable.company_icon);
			hashtable.put("dialog_bg_bottom_center.png", R.drawable.dialog_bg_bottom_center);
			hashtable.put("dialog_bg_bottom_left.png", R.drawable.dialog_bg_bottom_left);
			hashtable.put("dialog_bg_bottom_right.png", R.drawable.dialog_bg_bottom_right);
			hashtable.put("dialog_bg_center_center.png", R.drawable.dialog_bg_center_center);
			hashtable.put("dialog_bg_center_left.png", R.drawable.dialog_bg_center_left);
			hashtable.put("dialog_bg_center_right.png", R.drawable.dialog_bg_center_right);
			hashtable.put("dialog_bg_top_center.png", R.drawable.dialog_bg_top_center);
			hashtable.put("dialog_bg_top_left.png", R.drawable.dialog_bg_top_left);
			hashtable.put("dialog_bg_top_right.png", R.drawable.dialog_bg_top_right);
			hashtable.put("exit_normal.png", R.drawable.exit_normal);
			hashtable.put("exit_pressed.png", R.drawable.exit_pressed);
			hashtable.put("help_normal.png", R.drawable.help_normal);
			hashtable.put("help_pressed.png", R.drawable.help_pressed);
			hashtable.put("icon.png", R.drawable.icon);
			hashtable.put("info_normal.png", R.drawable.info_normal);
			hashtable.put("info_pressed.png", R.drawable.info_pressed);
			hashtable.put("like.png", R.drawable.like);
			hashtable.put("logo.png", R.drawable.logo);
			hashtable.put("play_normal.png", R.drawable.play_normal);
			hashtable.put("play_pressed.png", R.drawable.play_pressed);
			hashtable.put("sound_normal.png", R.drawable.sound_normal);
			hashtable.put("sound_pressed.png", R.drawable.sound_pressed);
			hashtable.put("text.png", R.drawable.text);
			hashtable.put("textspt.spt", R.drawable.textspt);
			JarDynamicResourceLoader.setContentMapping(hashtable);
			JarDynamicResourceLoader.setDimension(width, height);
			
			drawer = new Drawer(canvas);
			drawer.setSurfaceHolder(canvas.getHolder());
			drawer.setDimension(width, height);
			
			// To make sure that sharedTimer will check tasks every frame.
			drawer.addUpdateable(new Updateable(){

				@Override
				public void update(float currentTime) {
					sharedTimer.checkTasks();					
				}
				
			});

			loadResources();
			
			gameScreen = new DiceScreen();
			// This creates the dice, so it must come before any show or paint of the game screen.
			gameScreen.setDimension(width, height);
			gameScreen.setController(this);

			menuScreen = new Menu(drawer);
			menuScreen.setDimension(width, height);
			menuScreen.setController(this);
			
			// Posted to the UI thread because it adds a view. It sets both screen sizes again
			// there, and shrinks the game area once an ad arrives.
			initAds();
			
			drawer.startDrawing();
			// The menu becomes both the drawn screen and the touch target.
			showMenu();
			
			canvas.setSizeChangedListener(this);

			
			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensor = new DirectionSensor(sensorManager, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			// If onResume already ran, it found sensor null and skipped activation, so it is done
			// here. A paused activity waits for the next onResume.
			if (resumed) {
				sensor.activate(this);
			}
		} catch (Exception e) {
			// Any failure is only printed, leaving the app partly built.
			e.printStackTrace();
		}
	}
	
	private void initAds() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adView = new AdView(Main.this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
				RelativeLayout f = findViewById(R.id.RelativeLayout01);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				f.addView(adView, lp);
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
				
				gameScreen.setDimension(width, height);
				menuScreen.setDimension(width, height);
				adView.setAdListener(new AdListener() {
					
					@Override
					public void onReceiveAd(Ad ad) {
						// The game area shrinks by the banner height, at least 60, so the dice
						// bounce above the banner: 800 - 60 = 740. This also rebuilds the dice.
						gameScreen.setDimension(width, height - Math.max(adView.getHeight(), 60));
					}
					
					@Override
					public void onPresentScreen(Ad ad) {
						gameScreen.setDimension(width, height - Math.max(adView.getHeight(), 60));
					}
					
					@Override
					public void onLeaveApplication(Ad ad) {
					}
					
					@Override
					public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
					}
					
					@Override
					public void onDismissScreen(Ad ad) {
					}
				});
			}
		});
	}

	public void showMenu() {
		// Cleared first so no touch reaches a screen while the drawer swaps contents.
		touchListener = null;
		drawer.removeAll();
		drawer.addPaintable(menuScreen);
		touchListener = menuScreen;
		menuScreen.show();
	}

	/**
	 * Main loading methiod.
	 */
	private void loadResources() {
		SoundManager sm = SoundManager.get();
		Hashtable<String, Integer> hashtable = new Hashtable<String, Integer>();
		hashtable.put(DICE_ROLL_SOUND, R.raw.roll);
		sm.setContext(this);
		sm.setSoundsMapping(hashtable);
		sm.setSoundOn(soundOn);
		sm.loadSound(DICE_ROLL_SOUND);
	}

	@Override
	public void shakeStarted() {
		// Shakes roll the dice only while the game screen is the active screen.
		if (touchListener == gameScreen) {
			gameScreen.startRolling();
		}
	}

	@Override
	public void sizeChanged(int newWidth, int newHeight) {}

	@Override
	public void pointerDragged(int x, int y) {
		if (touchListener != null) {
			touchListener.pointerDragged(x, y);
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
		if (touchListener != null) {
			touchListener.pointerPressed(x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		if (touchListener != null) {
			touchListener.pointerReleased(x, y);
		}
	}

	@Override
	public void exit() {
		finish();
	}

	@Override
	public String getName() {
		return System.getProperty("midp-platform");
	}

	public void showGameScreen() {
		touchListener = null;
		drawer.removeAll();
		// show() runs before the screen is added, so its first frame already uses the new
		// positions.
		gameScreen.show();
		drawer.addPaintable(gameScreen);
		touchListener = gameScreen;
	}
	
	public void gotoFBPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			intent.setData(Uri.parse(Main.LIKE_PAGE));
			startActivity(intent);
		} catch (Exception e) {}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean res = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		// Scale device coordinates to the 480x800 design size.
		x = (int) (((float)x / deviceWidth) * width);
		y = (int) (((float)y / deviceHeight) * height);
		
		// Other actions, such as cancel, are not handled and return false.
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			pointerPressed(x, y);
			res = true;
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged(x, y);
			res = true;
			break;
		case MotionEvent.ACTION_UP:
			pointerReleased(x, y);
			res = true;
			break;
		}
		return res;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void vibrate(int milliseconds) {
		try {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// A missing vibrator is skipped, and any exception is swallowed.
			if (v != null)
				v.vibrate(milliseconds);
		} catch (Exception e) {}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back on the game screen returns to the menu. On the menu it closes an open popup,
		// otherwise it finishes the activity. The key counts as handled only once the drawer has a
		// container.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (drawer != null && drawer.getContainer() != null) {
				if (drawer.getContainer().contains(gameScreen)) {
					showMenu();
				} else if (drawer.getContainer().contains(menuScreen)) {
					if (menuScreen.isPopupShowed()){
						menuScreen.removePopup();
					} else
						exit();
				}
				res = true;
			}
		}
		return res;
	}
}
