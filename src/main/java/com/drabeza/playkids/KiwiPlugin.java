package com.drabeza.playkids;

import android.app.Activity;
import android.content.Context;

import com.drabeza.kiwi.sdk.Kiwi;
import com.drabeza.kiwi.sdk.api.model.Scenario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's bridge to the Kiwi SDK. Lazily created singleton; UnityPlayerActivity.onCreate
 * assigns activity and then calls initSDK.
 */
public class KiwiPlugin {

	private static KiwiPlugin instance;

	public UnityPlayerActivity activity;

	public static KiwiPlugin instance() {

		if (instance == null)
			instance = new KiwiPlugin();

		return instance;
	}

	public void initSDK(Activity activity) {
		Kiwi.init(activity);
	}

	public void startSession(Context context) {
		Kiwi.startSession(context);
	}

	public void stopSession(Context context) {
		Kiwi.stopSession(context);
	}

	/**
	 * A user without a subscription is reported as "None", the status AnalyticsManager counts as
	 * free.
	 */
	public void checkSubscriptions() {
		String status = Kiwi.getSubscription();
		UnityPlayerActivity.SendMessageToUnity("SubscriptionManager", "CheckSubscriptionsCallback",
				status == null ? "None" : status);
	}

	public Scenario getScenario(String language) {
		return Kiwi.getScenario(language);
	}

	public void setScenario(Long id, String json) {
		Kiwi.setScenario(id, json);
	}

	public String getUserId() {
		return Kiwi.getUserId();
	}

	public String getAppInstallId() {
		return Kiwi.getAppInstallId();
	}

	public void logEvent(String eventName, String[] keysAndValues) {
		Kiwi.logEvent(eventName, keysAndValues);
	}

	/**
	 * Kiwi takes flat key/value pairs, so {a=1, b=2} is sent as a, 1, b, 2.
	 */
	public void logEvent(String eventName, HashMap<String, String> info) {
		List<String> keysAndValues = new ArrayList<String>();
		for (Map.Entry<String, String> entry : info.entrySet()) {
			keysAndValues.add(entry.getKey());
			keysAndValues.add(entry.getValue());
		}
		logEvent(eventName, keysAndValues.toArray(new String[0]));
	}
}
