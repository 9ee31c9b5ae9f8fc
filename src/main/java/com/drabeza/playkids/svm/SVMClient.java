package com.drabeza.playkids.svm;

import android.content.Context;

/**
 * Started at launch with the application context, which it keeps for its later calls.
 */
public class SVMClient {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}
}
