/*
 * Drives the drawing-lesson screen from the Unity activity. A blank payload starts nothing, and a
 * valid one opens with a fade. The test then checks the title, the video path, the delayed start
 * and the fading close.
 */
package com.drabeza.playkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabeza.playkids.activities.LearnToDrawActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class LearnToDrawActivityTest extends AppTest {

	@Test
	public void opensWithAFadeShowsTheTitleAndPlaysAfterTheDelay() {
		// A payload of one space is not lesson JSON, so no activity may be started.
		unity.startLearnToDrawActivity(" ");
		assertNull(shadowOf(unity).getNextStartedActivity());

		unity.startLearnToDrawActivity("{\"title\":\"Cat\",\"videoPath\":\"http://cdn/cat.mp4\"}");
		assertEquals(R.anim.fade_in, shadowOf(unity).getPendingTransitionEnterAnimationResourceId());
		LearnToDrawActivity draw = open(LearnToDrawActivity.class, unity);
		ShadowVideoView video = shadowOf((VideoView) draw.findViewById(R.id.learn_to_draw_video_view));

		assertEquals("Cat", ((TextView) draw.findViewById(R.id.learn_to_draw_title)).getText().toString());
		assertEquals("http://cdn/cat.mp4", video.getVideoPath());
		// -1 means start has not been called yet: the video is only set, waiting for the delay.
		assertEquals(-1, video.getCurrentVideoState());
		// Advancing the main looper by 500 ms runs the delayed start posted in onCreate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		draw.findViewById(R.id.learn_to_draw_back).performClick();
		assertTrue(draw.isFinishing());
		assertEquals(R.anim.fade_out, shadowOf(draw).getPendingTransitionExitAnimationResourceId());
	}
}
