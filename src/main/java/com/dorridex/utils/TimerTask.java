/*
 * Carries what Timer needs: the delay, the due time Timer sets, and a cancel flag.
 */
package com.dorridex.utils;

/**
 * A task that a Timer runs once, its delay after it was scheduled, unless it is cancelled first.
 */
public abstract class TimerTask {

	final int delay;
	long runAt;
	/**
	 * Volatile, so a cancel from another thread is seen by checkTasks.
	 */
	volatile boolean cancelled;

	public TimerTask(int delayMillis) {
		delay = delayMillis;
	}

	public abstract void run();

	public void cancel() {
		cancelled = true;
	}
}
