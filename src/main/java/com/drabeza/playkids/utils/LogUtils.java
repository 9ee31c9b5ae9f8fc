package com.drabeza.playkids.utils;

import android.content.Context;
import android.util.Log;

/**
 * Log lines are tagged with the calling context's class; the context may be null, as it is in
 * ScenarioPlugin and AnalyticsManager before an activity is set.
 */
public class LogUtils {

	private static String tag(Context context) {
		return context == null ? "PlayKids" : context.getClass().getSimpleName();
	}

	public static void i(Context context, String message) {
		Log.i(tag(context), message);
	}

	public static void d(Context context, String message) {
		Log.d(tag(context), message);
	}

	public static void e(Context context, String message, Exception e) {
		Log.e(tag(context), message, e);
	}
}
