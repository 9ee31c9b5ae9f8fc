// Stand-in for the Localytics analytics SDK (not served here): it sends nothing, and keeps the
// session state and the tagged events and screens in order, logged under the tag "Localytics".
package com.localytics.android;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Localytics {

	public static boolean sessionOpen;
	public static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<Map.Entry<String, Map<String, String>>>();
	public static final List<String> screens = new ArrayList<String>();

	/**
	 * Does nothing here, whereas the real Localytics integrate sets up the SDK for the
	 * application.
	 */
	public static void integrate(Application app) {
	}

	public static void openSession() {
		sessionOpen = true;
	}

	public static void closeSession() {
		sessionOpen = false;
	}

	/**
	 * Only logs here, while the real upload sends stored data to Localytics servers.
	 */
	public static void upload() {
		Log.d("Localytics", "upload: " + events.size() + " events, session open " + sessionOpen);
	}

	public static void setInAppMessageDisplayActivity(FragmentActivity activity) {
	}

	public static void clearInAppMessageDisplayActivity() {
	}

	public static void dismissCurrentInAppMessage() {
	}

	public static void handleTestMode(Intent intent) {
	}

	public static void setCustomDimension(int dimension, String value) {
		Log.i("Localytics", "setCustomDimension " + dimension + " " + value);
	}

	public static void tagEvent(String eventName) {
		tagEvent(eventName, null);
	}

	public static void tagEvent(String eventName, Map<String, String> attributes) {
		synchronized (events) {
			events.add(new SimpleEntry<String, Map<String, String>>(eventName, attributes));
		}
		Log.i("Localytics", "tagEvent " + eventName + " " + attributes);
	}

	public static void tagScreen(String screenName) {
		screens.add(screenName);
		Log.i("Localytics", "tagScreen " + screenName);
	}
}
