package com.drabeza.playkids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drabeza.kiwi.sdk.Kiwi;
import com.localytics.android.Localytics;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the app as Android does, then forgets what the launch told Unity and the SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected UnityPlayerActivity unity;

	@Before
	public void launch() {
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		UnityPlayer.messages.clear();
		Localytics.events.clear();
		Kiwi.events.clear();
		Kiwi.feedbacks.clear();
	}

	/** What Unity was told since the launch, each as "GameObject.Method:message". */
	protected static List<String> unityMessages() {
		List<String> said = new ArrayList<String>();
		synchronized (UnityPlayer.messages) {
			for (String[] message : UnityPlayer.messages) {
				said.add(message[0] + "." + message[1] + ":" + message[2]);
			}
		}
		return said;
	}

	/** Opens the activity that the given one started last, as Android would, checking its class. */
	protected static <T extends Activity> T open(Class<T> type, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
