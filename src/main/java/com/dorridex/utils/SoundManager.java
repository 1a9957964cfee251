/*
 * Keeps one shared SoundPool and plays short sounds by name. setContext must come before
 * loadSound, since it makes the pool that loadSound uses; loadSound turns a name into a raw id
 * through the mapping and records the pool's own sound id, and playSound plays only names recorded
 * that way, and only while sound is on.
 */
package com.dorridex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Hashtable;

/**
 * Plays short sounds by name. The mapping gives each name its raw resource id.
 */
public class SoundManager {

	private static SoundManager instance;

	private Context context;
	private SoundPool pool;
	private Hashtable<String, Integer> soundsMapping = new Hashtable<String, Integer>();
	/**
	 * Name to pool sound id; cleared with each new pool, because ids from a released pool are no
	 * longer valid.
	 */
	private Hashtable<String, Integer> loaded = new Hashtable<String, Integer>();
	private boolean soundOn = true;

	private SoundManager() {
	}

	public static synchronized SoundManager get() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * Sounds loaded for an earlier context are dropped.
	 */
	public void setContext(Context context) {
		this.context = context;
		if (pool != null) {
			pool.release();
		}
		// At most four sounds at once, on the music stream.
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		loaded.clear();
	}

	public void setSoundsMapping(Hashtable<String, Integer> mapping) {
		soundsMapping = mapping;
	}

	public void loadSound(String name) {
		Integer id = soundsMapping.get(name);
		if (id != null) {
			loaded.put(name, pool.load(context, id, 1));
		}
	}

	/**
	 * Plays a loaded sound while sound is on.
	 */
	public void playSound(String name) {
		Integer soundId = loaded.get(name);
		if (soundOn && soundId != null) {
			pool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public boolean isSoundOn() {
		return soundOn;
	}
}
