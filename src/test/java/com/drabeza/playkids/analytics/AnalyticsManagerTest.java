/*
 * Exercises AnalyticsManager's static entry points under Robolectric and checks the calls that
 * arrive at Localytics and Kiwi, read back from their recorded events lists. Each test sets some
 * static manager fields or clocks directly, then drives the manager, then compares the event names
 * and attribute values that were recorded. The localyticsEvents helper turns each recorded
 * Localytics event into one line of text, so a whole sequence of events can be checked with a
 * single equality.
 */
package com.drabeza.playkids.analytics;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drabeza.kiwi.sdk.Kiwi;
import com.drabeza.playkids.AppTest;
import com.drabeza.playkids.VideoInfo;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AnalyticsManagerTest extends AppTest {

	/**
	 * One second in nanoseconds, the unit in which the tests move the audience timestamps back.
	 */
	private static final long SECOND = 1000000000L;

	/** Each Localytics event as its name followed by the values of the given attributes. */
	private static List<String> localyticsEvents(String... attributes) {
		List<String> events = new ArrayList<String>();
		for (Map.Entry<String, Map<String, String>> event : Localytics.events) {
			StringBuilder line = new StringBuilder(event.getKey());
			for (String attribute : attributes) {
				// An event tagged without attributes gives the text null for every attribute asked
				// for, as in "App Install null null null".
				line.append(' ').append(event.getValue() == null ? null : event.getValue().get(attribute));
			}
			events.add(line.toString());
		}
		return events;
	}

	@Test
	public void installAndFirstOpenAreReportedOnceAndTheSkinIsKept() {
		AnalyticsManager._skin = "Classic";
		AnalyticsManager.Init(unity);
		AnalyticsManager.setCurrentSkin("Space");
		// The skin is reset before the second Init. The expected sequence has one install and only
		// the first open marked First Time True, while later events carry the Space skin set in
		// between.
		AnalyticsManager._skin = "Classic";
		AnalyticsManager.Init(unity);
		AnalyticsManager.AppOpen(true);
		AnalyticsManager.StartSession();

		assertEquals(asList("App Install null null null", "App Open Classic False True", "App Open Space False False",
				"App Open Space True False", "App Session Space null False"), localyticsEvents("Skin", "Reopen", "First Time"));
		// The fifth recorded event, the session, must carry a Time of 0.0.
		assertEquals("0.0", Localytics.events.get(4).getValue().get("Time"));
	}

	@Test
	public void installDateAndAge() throws Exception {
		long installed = System.currentTimeMillis() - 3600 * 1000L;
		// Backdates the recorded install time by exactly one hour.
		shadowOf(unity.getPackageManager()).getInternalMutablePackageInfo(unity.getPackageName()).firstInstallTime = installed;
		AnalyticsManager.Init(unity);

		assertEquals((float) installed, AnalyticsManager.GetInstallDate(), 0f);
		long age = AnalyticsManager.secondsSinceInstall();
		// 3601 is allowed because a second boundary may pass between setting the install time and
		// reading the age.
		assertTrue(age == 3600 || age == 3601);
	}

	@Test
	public void masksChooseTheBackEnds() {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("k", "v");

		// Neither Localytics nor Kiwi is in this mask, so this event must appear in neither list.
		AnalyticsManager.logEvent("None", AnalyticsManager.TYPE_FLURRY | AnalyticsManager.TYPE_MIXPANEL);
		AnalyticsManager.logEvent("Tap", info, AnalyticsManager.TYPE_KIWI);
		AnalyticsManager.logEvent("Open", AnalyticsManager.TYPE_LOCALYTICS | AnalyticsManager.TYPE_KIWI);
		AnalyticsManager.logEventKiwi("Buy", "item,3");

		assertEquals(asList("Open"), localyticsEvents());
		assertEquals(asList("Tap", "Open", "Buy"), asList(Kiwi.events.get(0).getKey(), Kiwi.events.get(1).getKey(), Kiwi.events.get(2).getKey()));
		assertEquals(asList("k", "v"), asList(Kiwi.events.get(0).getValue()));
		// A Kiwi event logged without info is expected to pass a single empty string.
		assertEquals(asList(""), asList(Kiwi.events.get(1).getValue()));
		// The comma-separated text is expected to arrive as separate values.
		assertEquals(asList("item", "3"), asList(Kiwi.events.get(2).getValue()));
	}

	@Test
	public void aViewingCountsPastFiveSecondsLessThePauses() {
		VideoInfo video = new VideoInfo("", "", "Intro", "http://cdn/intro.mp4", null, false, true, false, "clip", "home");
		AnalyticsManager.setSubscriptionType("Premium");
		AnalyticsManager.setContentCountryCode("BR");

		AnalyticsManager.RegisterAudienceStart();
		AnalyticsManager.RegisterAudienceResume();
		AnalyticsManager.mAudienceStartTime -= 16 * SECOND;
		AnalyticsManager.RegisterAudiencePause();
		AnalyticsManager.mAudiencePausedTime -= 12 * SECOND;
		AnalyticsManager.RegisterAudienceResume();
		// A resume while already playing is expected to change nothing.
		AnalyticsManager.RegisterAudienceResume();
		// The viewing has 16 s elapsed less 12 s paused, which gives 4 s. That is not past five
		// seconds, so nothing is logged.
		AnalyticsManager.RegisterAudienceEnd(video, 100);
		assertTrue(Kiwi.events.isEmpty());

		// Now 18 s less 12 s gives 6 s, so the next end logs once, with 6 / 60 = 0.1 minutes. The
		// third end must add no second event.
		AnalyticsManager.mAudienceStartTime -= 2 * SECOND;
		AnalyticsManager.RegisterAudienceEnd(video, 95);
		AnalyticsManager.RegisterAudienceEnd(video, 100);

		assertEquals(1, Kiwi.events.size());
		// A Premium subscription is expected to be reported as subscriber.
		assertEquals(asList("accountType", "subscriber", "contentTree", "BR"), asList(Kiwi.events.get(0).getValue()));
		assertEquals(asList("Video Played False 0.1"), localyticsEvents("Has Finished Video", "Time"));
	}

	@Test
	public void minutesAreClampedToADay() {
		assertEquals(2.5f, AnalyticsHelper.convertSecondsToMinutes(150), 0f);
		assertEquals(0f, AnalyticsHelper.convertSecondsToMinutes(-5), 0f);
		// 90000 s is 1500 minutes, which is clamped to the 1440 minutes of a day.
		assertEquals(1440f, AnalyticsHelper.convertSecondsToMinutes(90000), 0f);
	}
}
