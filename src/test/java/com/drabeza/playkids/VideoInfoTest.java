/*
 * Checks that both subtitle locations swap the video's file extension for .srt, for the URL and
 * the local path alike.
 */
package com.drabeza.playkids;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VideoInfoTest {

	@Test
	public void subtitlesSitBesideTheVideo() {
		VideoInfo video = new VideoInfo("c", "v", "Video", "http://cdn/a.mp4", "/data/a.enc", false, true, false, "clip", "home");

		assertEquals("http://cdn/a.srt", video.getSubtitleURL());
		assertEquals("/data/a.srt", video.getSubtitleLocalPath());
	}
}
