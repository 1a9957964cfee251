/*
 * Keeps one shared list of one-shot tasks under the timer's lock: scheduleTask stamps each with
 * its due time on the uptime clock, and checkTasks takes out due and cancelled tasks under the
 * lock and runs the due ones after releasing it, so a running task can schedule another.
 */
package com.dorridex.utils;

import android.os.SystemClock;

import java.util.Vector;

/**
 * Runs scheduled tasks on the thread that calls checkTasks, which the Drawer does every frame.
 * Tasks may be scheduled from any thread.
 */
public class Timer {

	private static Timer shared;

	private final Vector<TimerTask> tasks = new Vector<TimerTask>();

	public static synchronized Timer sharedTimer() {
		if (shared == null) {
			shared = new Timer();
		}
		return shared;
	}

	public synchronized void scheduleTask(TimerTask task) {
		task.runAt = SystemClock.uptimeMillis() + task.delay;
		tasks.addElement(task);
	}

	/**
	 * Runs, outside the lock, each task whose time has come and that is not cancelled. Both kinds
	 * leave the list.
	 */
	public void checkTasks() {
		Vector<TimerTask> due = new Vector<TimerTask>();
		synchronized (this) {
			long now = SystemClock.uptimeMillis();
			// Walking backwards keeps unvisited indexes valid after a removal, and inserting at
			// the front restores scheduling order: with A then B due, B is taken first, then A
			// goes before it, giving A, B.
			for (int i = tasks.size() - 1; i >= 0; i--) {
				TimerTask task = tasks.elementAt(i);
				if (task.cancelled || task.runAt <= now) {
					tasks.removeElementAt(i);
					due.insertElementAt(task, 0);
				}
			}
		}
		for (int i = 0; i < due.size(); i++) {
			if (!due.elementAt(i).cancelled) {
				due.elementAt(i).run();
			}
		}
	}
}
