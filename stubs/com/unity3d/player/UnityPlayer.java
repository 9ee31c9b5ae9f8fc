// Stand-in for the Unity engine's player view (not rebuilt here): it draws nothing, and every
// message the app sends to Unity is kept in order and logged under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends View {

	/** Each message as { gameObject, method, message }. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
	}

	public Bundle getSettings() {
		return settings;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] { gameObject, method, message });
		}
		Log.i("Unity", gameObject + "." + method + "(\"" + message + "\")");
	}

	public void quit() {
		Log.d("Unity", "quit");
	}

	public void pause() {
		Log.d("Unity", "pause");
	}

	public void resume() {
		Log.d("Unity", "resume");
	}

	public void configurationChanged(Configuration configuration) {
		Log.d("Unity", "configurationChanged " + configuration);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.d("Unity", "windowFocusChanged " + hasFocus);
	}
}
