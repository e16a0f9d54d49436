/*
 * Keeps one lazily made instance, created under the class lock by getInstance, that carries a
 * running flag set through setRunning.
 */
package com.tencent.android.pad.paranoid;

/** Whether the app's watchdog is running; it is stopped when the app exits. */
public class Watchdog {
	private static Watchdog instance;

	private boolean running;

	public static synchronized Watchdog getInstance() {
		if (instance == null) {
			instance = new Watchdog();
		}
		return instance;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
