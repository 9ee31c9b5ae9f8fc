// Stand-in for the Kiwi back end SDK (the maker's own, not served here). It talks to no server:
// ids and the scenario are kept in the app's preferences, sessions, events and feedback are kept
// in order and logged under the tag "Kiwi", and no user has a subscription.
package com.drabeza.kiwi.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drabeza.kiwi.sdk.api.model.Scenario;
import com.google.gson.Gson;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Kiwi {

	private static Context sContext;
	public static boolean sessionOpen;
	public static final List<Map.Entry<String, String[]>> events = new ArrayList<Map.Entry<String, String[]>>();
	/** Each feedback as { type, subtype, email, comment, extraInfoJson }. */
	public static final List<String[]> feedbacks = new ArrayList<String[]>();

	public static void init(Context context) {
		sContext = context.getApplicationContext();
		Log.i("Kiwi", "init: user " + getUserId() + ", install " + getAppInstallId());
	}

	private static SharedPreferences prefs() {
		return sContext.getSharedPreferences("kiwi_sdk", Context.MODE_PRIVATE);
	}

	/** Made on first use and kept, so it stays across launches. */
	private static String getId(String key) {
		String id = prefs().getString(key, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs().edit().putString(key, id).commit();
		}
		return id;
	}

	public static String getUserId() {
		return getId("userId");
	}

	public static String getAppInstallId() {
		return getId("appInstallId");
	}

	public static void startSession(Context context) {
		sessionOpen = true;
		Log.i("Kiwi", "session started");
	}

	public static void stopSession(Context context) {
		sessionOpen = false;
		Log.i("Kiwi", "session stopped");
	}

	/** The scenario set last, whatever the language; null until one is set. */
	public static Scenario getScenario(String language) {
		String json = prefs().getString("scenario", null);
		return json == null ? null : new Gson().fromJson(json, Scenario.class);
	}

	public static void setScenario(Long id, String json) {
		Scenario scenario = new Gson().fromJson(json, Scenario.class);
		scenario.id = id;
		prefs().edit().putString("scenario", new Gson().toJson(scenario)).commit();
	}

	public static void logEvent(String eventName, String... keysAndValues) {
		synchronized (events) {
			events.add(new SimpleEntry<String, String[]>(eventName, keysAndValues));
		}
		Log.i("Kiwi", "event " + eventName + " " + Arrays.toString(keysAndValues));
	}

	public static void sendFeedback(int type, int subtype, String email, String comment, String extraInfoJson) {
		feedbacks.add(new String[] { String.valueOf(type), String.valueOf(subtype), email, comment, extraInfoJson });
		Log.i("Kiwi", "feedback from " + email + ": " + comment + " " + extraInfoJson);
	}

	/** Status of the user's subscription: null, since this stand-in sells none. */
	public static String getSubscription() {
		return null;
	}
}
