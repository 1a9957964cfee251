/*
 * Listens to the given sensor and reports shakes. Each reading's vector length is compared with
 * the previous reading's, and a jump above 5 calls the listener's shakeStarted. activate
 * unregisters first, so the listener is never registered twice, and it resets the first-reading
 * flag.
 */
package com.dorridex.dice;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class DirectionSensor implements SensorEventListener {

	/**
	 * Holds the latest reading with the first two axes swapped.
	 */
	private float[] acceleration = {0.0f, 0.0f, 0.0f};

	private ShakeListener listener;
	private boolean receivedFirstData;
	private Sensor tiltsensor;
	private SensorManager manager;
	private final static int BUFFER_SIZE = 3;
	private final static float MAGNITUDE_DELTA = 5.0f;

	public DirectionSensor(SensorManager manager, Sensor tiltsensor) {
		this.tiltsensor = tiltsensor;
		this.manager = manager;
	}

	public void activate(ShakeListener listener) {
		deactivate();

		this.listener = listener;
		receivedFirstData = false;
		// Readings arrive at the platform's game rate.
		manager.registerListener(this, tiltsensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void deactivate() {
		manager.unregisterListener(this);
	}

	public void close() {
		try {
			manager.unregisterListener(this);
		} catch (Exception e) {
		}
	}

	public float[] getAcceleration() {
		return acceleration;
	}

	private static float vectorMagnitude (float[] vector) {
		return (float)Math.abs(Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]));
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] dataArray = event.values;
		if (dataArray != null && dataArray.length >= 3) {
			// The first reading only sets the baseline, so activating never fires a shake by
			// itself.
			if (!receivedFirstData) {
				receivedFirstData = true;
				acceleration[0] = dataArray[1];
				acceleration[1] = dataArray[0];
				acceleration[2] = dataArray[2];
			} else {
				float[] currentData = {dataArray[1], dataArray[0], dataArray[2]};
				// Only length changes count: a tilt that keeps the length near gravity gives a
				// small delta.
				float deltaMagnitude = Math.abs(vectorMagnitude(currentData) - vectorMagnitude(acceleration));
				if (deltaMagnitude > MAGNITUDE_DELTA) {
					acceleration[0] = dataArray[1];
					acceleration[1] = dataArray[0];
					acceleration[2] = dataArray[2];
					// The stored vector is updated before the callback, and it is updated whether
					// or not a shake fired, so each comparison is against the immediately
					// preceding reading.
					listener.shakeStarted();
				} else {
					acceleration[0] = dataArray[1];
					acceleration[1] = dataArray[0];
					acceleration[2] = dataArray[2];
				}
			}
		}
	}

	public interface ShakeListener {
		public void shakeStarted();
	}
}
