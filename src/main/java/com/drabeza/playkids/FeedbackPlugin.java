package com.drabeza.playkids;

import com.drabeza.kiwi.sdk.Kiwi;

/**
 * Lazily created singleton; UnityPlayerActivity.onCreate assigns activity. Feedback goes to the
 * Kiwi back end.
 */
public class FeedbackPlugin {

	private static FeedbackPlugin instance;

	public UnityPlayerActivity activity;

	public static FeedbackPlugin instance() {

		if (instance == null)
			instance = new FeedbackPlugin();

		return instance;
	}

	public void sendFeedback(int type, int subtype, String email, String comment, String extraInfoJson) {
		Kiwi.sendFeedback(type, subtype, email, comment, extraInfoJson);
	}
}
