package com.drabeza.playkids;

import android.util.Log;

/**
 * Counts resumed and stopped activities: the app is in the foreground while more have been
 * resumed than stopped.
 */
public class ActivityLifecycleHandler {

	private static int resumed;
	private static int stopped;

	public static void onActivityResumed() {
		++resumed;
		logState();
	}

	public static void onActivityStopped() {
		++stopped;
		logState();
	}

	private static void logState() {
		Log.d("ActivityLifecycleHandler", "application in foreground: " + (resumed > stopped));
	}
}
