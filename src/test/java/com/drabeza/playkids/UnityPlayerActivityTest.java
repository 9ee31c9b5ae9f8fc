/*
 * Covers the Unity host activity's Java-side calls. These are the launch wiring and session
 * lifecycle, deep links and push extras passed to Unity, free days and store rating. They also
 * include connectivity kinds, storage checks and telephony data. Each test relies on AppTest
 * having launched the activity and cleared earlier messages and events, and the first also builds
 * its own activity to drive its lifecycle.
 */
package com.drabeza.playkids;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.drabeza.kiwi.sdk.Kiwi;
import com.localytics.android.Localytics;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

public class UnityPlayerActivityTest extends AppTest {

	@Test
	public void launchShowsUnityAndFollowsTheLifecycle() {
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity activity = controller.get();

		// The Unity player view must be the first child of the content frame.
		assertSame(activity.getUnityPlayer(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity, FeedbackPlugin.instance().activity);
		assertSame(activity, ScenarioPlugin.instance().activity);
		assertSame(activity, KiwiPlugin.instance().activity);
		assertSame(activity, WebViewPlugin.instance().activity);
		// The launch stores the version code, here 1, in the app's shared preferences.
		assertEquals(1, activity.getPlaykidsSharedPreferences().getInt("versionCode", 0));
		assertEquals(1, activity.getVersionCode());
		// With no subscription from Kiwi, the launch reports None to Unity.
		assertEquals(asList("SubscriptionManager.CheckSubscriptionsCallback:None"), unityMessages());
		assertTrue(Kiwi.sessionOpen);
		assertTrue(Localytics.sessionOpen);

		// Pausing and stopping closes both the Kiwi and the Localytics sessions that the launch
		// opened.
		controller.pause().stop();
		assertFalse(Localytics.sessionOpen);
		assertFalse(Kiwi.sessionOpen);
		controller.destroy();
	}

	@Test
	public void dataUriGoesToUnityFirstAndEachLinkOnlyOnce() {
		// The data URI and the url extra are both links to pass on, and repeated calls must not
		// resend them.
		unity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("playkids://video/12")).putExtra("url", "playkids://push"));

		unity.getUrlScheme();
		unity.getUrlScheme();
		unity.getUrlScheme();

		// The data URI comes first and the url extra second; the third call sends nothing.
		assertEquals(asList("UrlSchemeManager.GetUrlSchemeCallback:playkids://video/12",
				"UrlSchemeManager.GetUrlSchemeCallback:playkids://push"), unityMessages());
	}

	@Test
	public void pushesGoToUnityWithAPushOpenedEvent() {
		// The mov extra is JSON whose url value is percent-encoded. It is decoded before it goes
		// to Unity and into the event's Extras.
		unity.setIntent(new Intent().putExtra("url", "playkids://a").putExtra("message", "New videos")
				.putExtra("mov", "{\"url\":\"playkids%3A%2F%2Fb\"}"));

		unity.getUrlScheme();

		assertEquals(asList("UrlSchemeManager.GetUrlSchemeCallback:playkids://a",
				"UrlSchemeManager.GetUrlSchemeCallback:playkids://b"), unityMessages());
		// There are two Push Opened events: index 0 comes from the url extra with source
		// Localytics, and index 1 from mov with source Kiwi and the push message.
		assertEquals("Push Opened", Localytics.events.get(1).getKey());
		Map<String, String> kiwiPush = Localytics.events.get(1).getValue();
		assertEquals("Kiwi", kiwiPush.get("Source"));
		assertEquals("New videos", kiwiPush.get("Message"));
		assertEquals("playkids://b", kiwiPush.get("Extras"));
		assertEquals("Localytics", Localytics.events.get(0).getValue().get("Source"));

		// A mov extra holding link instead of url, with no url extra, sends nothing more to Unity.
		unity.setIntent(new Intent().putExtra("mov", "{\"link\":\"playkids://c\"}"));
		unity.getUrlScheme();
		assertEquals(2, unityMessages().size());
	}

	@Test
	public void freeDaysFromAPushGoToTheSubscriptionManager() {
		// A blank free-days value is ignored, so only 7 reaches Unity.
		unity.setIntent(new Intent().putExtra("diasgratis", " "));
		unity.checkIfReceivedFreeDays();
		unity.setIntent(new Intent().putExtra("diasgratis", "7"));
		unity.checkIfReceivedFreeDays();

		assertEquals(asList("SubscriptionManager.ReceivedFreeDaysCallback:7"), unityMessages());
	}

	@Test
	public void rateAppOpensTheStoreOrElseItsWebPage() {
		unity.rateApp();
		assertEquals("market://details?id=" + unity.getPackageName(), shadowOf(unity).getNextStartedActivity().getDataString());

		// Once started activities must resolve, a browser is registered for the web page. With no
		// app to take the market link, rateApp then falls back to that page.
		shadowOf(unity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + unity.getPackageName()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(unity.getPackageManager()).addResolveInfoForIntent(web, browser);

		unity.rateApp();
		assertEquals(web.getDataString(), shadowOf(unity).getNextStartedActivity().getDataString());
	}

	@Test
	public void connectionKinds() {
		ConnectivityManager connectivity = (ConnectivityManager) unity.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Each case sets the active network; the three answers are any connection, Wi-Fi and
		// mobile.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(asList(true, true, false), asList(unity.isConnected(), unity.isConnectedViaWifi(), unity.isConnectedVia3G()));

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(asList(true, false, true), asList(unity.isConnected(), unity.isConnectedViaWifi(), unity.isConnectedVia3G()));

		// A Wi-Fi network that is not connected counts as no connection of any kind.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(asList(false, false, false), asList(unity.isConnected(), unity.isConnectedViaWifi(), unity.isConnectedVia3G()));

		shadowOf(connectivity).setActiveNetworkInfo(null);
		// No active network at all also gives false, here through the overload that takes a
		// context.
		assertFalse(unity.isConnected(unity));
	}

	@Test
	public void sufficientMemoryNeedsBothThePercentAndTheMegabytes() {
		// 4096-byte blocks: 195 MB of 390 MB free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);

		// Free space is free blocks times block size: 50000 × 4096 = 204,800,000 bytes.
		assertEquals(50000L * 4096, unity.getFreeSpace());
		// Both limits must hold: about 50% free passes 40 but fails 60, and about 195 MB passes
		// 100 but fails 200.
		assertTrue(unity.hasSufficientMemory(40, 100));
		assertFalse(unity.hasSufficientMemory(60, 100));
		assertFalse(unity.hasSufficientMemory(40, 200));
	}

	@Test
	public void phoneNumberAndSimcard() {
		TelephonyManager telephony = (TelephonyManager) unity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number("5511999990000");
		// An unknown SIM state still counts as a SIM being present, while an absent one does not.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_UNKNOWN);

		assertEquals("5511999990000", unity.getMsisdn());
		assertTrue(unity.hasSimcard());

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(unity.hasSimcard());
	}
}
