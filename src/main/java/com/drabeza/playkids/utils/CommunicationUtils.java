/*
 * Reports connectivity from the active network only. The private helper checks that the network
 * exists and is connected, and a negative type accepts any kind, so each public method is one call
 * with -1, Wi-Fi or mobile.
 */
package com.drabeza.playkids.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from the active network only: its kind counts only while it is connected.
 */
public class CommunicationUtils {

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With Wi-Fi active, the mobile check gives false even if a mobile link is also up, since
		// only the active network is read.
		return network != null && network.isConnected() && (type < 0 || network.getType() == type);
	}

	public static boolean isConnected(Context context) {
		return isConnected(context, -1);
	}

	public static boolean isConnectedViaWifi(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isConnectedVia3G(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}
}
