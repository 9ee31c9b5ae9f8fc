/*
 * Plays a two-video playlist through the Unity activity. It checks which source plays, when the
 * player repeats or closes, and what analytics reach Kiwi and Localytics. The first video's
 * downloaded file exists, while the second has only a local path that does not, so it streams.
 * Viewing time is faked by moving AnalyticsManager's private start time back.
 */
package com.drabeza.playkids;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.drabeza.kiwi.sdk.Kiwi;
import com.drabeza.playkids.analytics.AnalyticsManager;
import com.localytics.android.Localytics;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayerActivityTest extends AppTest {

	private File downloaded;

	@Before
	public void addTwoVideos() throws Exception {
		downloaded = new File(unity.getFilesDir(), "one.mp4");
		// The file must exist for the player to choose it over the URL.
		downloaded.createNewFile();
		unity.addVideoToPlayList("c1", "v1", "One", "http://cdn/one.mp4", downloaded.getPath(), false, false, false, "episode", "home");
		unity.addVideoToPlayList("c2", "v2", "Two", "http://cdn/two.mp4", "/missing/two.mp4", true, true, true, "clip", "search");
	}

	/** Moves the start of the current viewing back, as if it had been watched that long. */
	private static void watchFor(long seconds) throws Exception {
		Field start = AnalyticsManager.class.getDeclaredField("mAudienceStartTime");
		start.setAccessible(true);
		// The field's unit is such that seconds are multiplied by 10^9 before the start is moved
		// back.
		start.setLong(null, start.getLong(null) - seconds * 1000000000L);
	}

	@Test
	public void playsFromTheStartIndexAndClosesAfterTheLast() throws Exception {
		AnalyticsManager.setSubscriptionType("None");
		AnalyticsManager.setContentCountryCode("MX");
		// Repeat 0 and start index 1, judging by the video that plays and the close after it.
		unity.playVideo(0, 0, 1);
		VideoPlayerActivity player = open(VideoPlayerActivity.class, unity);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));

		assertEquals("http://cdn/two.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Six seconds watched show up as Time 0.1, so Localytics receives minutes: 6 / 60 = 0.1.
		watchFor(6);
		video.getOnCompletionListener().onCompletion(null);

		assertTrue(player.isFinishing());
		assertEquals("watch_a_video", Kiwi.events.get(0).getKey());
		// The free account type comes from subscription None, and contentTree from the country
		// code set above.
		assertEquals(asList("characterId", "c2", "videoId", "v2", "accountType", "free", "contentTree", "MX"),
				asList(Kiwi.events.get(0).getValue()));
		assertEquals("Video Played", Localytics.events.get(0).getKey());
		assertEquals("True", Localytics.events.get(0).getValue().get("Has Finished Video"));
		assertEquals("0.1", Localytics.events.get(0).getValue().get("Time"));

		// The same kind of call that starts the player in the last test starts nothing here, once
		// this playlist has been played.
		unity.playVideo(0, 0, 0);
		assertNull(shadowOf(unity).getNextStartedActivity());
	}

	@Test
	public void repeatStartsAgainFromTheDownloadedFirstVideo() {
		unity.playVideo(1, 0, 1);
		VideoPlayerActivity player = open(VideoPlayerActivity.class, unity);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));

		// With repeat on, ending the last video wraps to index 0 instead of closing.
		video.getOnCompletionListener().onCompletion(null);

		assertFalse(player.isFinishing());
		assertEquals(downloaded.getPath(), video.getVideoPath());
		// A completion right after the start sends no Kiwi watch event.
		assertTrue(Kiwi.events.isEmpty());
	}

	@Test
	public void leavingEndsTheViewing() throws Exception {
		unity.playVideo(0, 0, 0);
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(unity).getNextStartedActivity()).setup();

		// After a minute of viewing, finishing before pause makes onPause see isFinishing and end
		// the viewing with the percent played.
		watchFor(60);
		player.get().finish();
		player.pause();

		// Element 3 of the key/value list is the videoId value.
		assertEquals("v1", Kiwi.events.get(0).getValue()[3]);
		// Leaving early reports the video as not finished.
		assertEquals("False", Localytics.events.get(0).getValue().get("Has Finished Video"));
	}
}
