package com.drabeza.playkids;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.drabeza.playkids.activities.base.BaseActivity;
import com.drabeza.playkids.analytics.AnalyticsManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * Plays the playlist UnityPlayerActivity.playVideo sends, from startIndex on; after the last video
 * it starts again from the first when repeat is 1, else it closes.
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

	private VideoView mVideoView;
	private List<VideoInfo> mVideoInfos;
	private int mIndex;
	private int mRepeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		mVideoInfos = new Gson().fromJson(getIntent().getStringExtra("com.drabeza.playkids.videos"),
				new TypeToken<List<VideoInfo>>() {}.getType());
		mIndex = getIntent().getIntExtra("com.drabeza.playkids.startIndex", 0);
		mRepeat = getIntent().getIntExtra("com.drabeza.playkids.repeat", 0);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setOnCompletionListener(this);
		play();
	}

	/**
	 * A downloaded copy is played when its file exists, else the video is streamed from videoPath.
	 */
	private void play() {
		VideoInfo video = mVideoInfos.get(mIndex);
		boolean isLocal = video.videoLocalPath != null && new File(video.videoLocalPath).exists();
		mVideoView.setVideoPath(isLocal ? video.videoLocalPath : video.videoPath);
		mVideoView.start();
		AnalyticsManager.RegisterAudienceStart();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		AnalyticsManager.RegisterAudienceEnd(mVideoInfos.get(mIndex), 100);
		if (++mIndex == mVideoInfos.size() && mRepeat == 1) {
			mIndex = 0;
		}
		if (mIndex < mVideoInfos.size()) {
			play();
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsManager.RegisterAudiencePause();
		// Leaving the screen ends the viewing of the video that was playing, if one still was.
		if (isFinishing() && mIndex < mVideoInfos.size()) {
			int duration = mVideoView.getDuration();
			int percent = duration > 0 ? mVideoView.getCurrentPosition() * 100 / duration : 0;
			AnalyticsManager.RegisterAudienceEnd(mVideoInfos.get(mIndex), percent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.RegisterAudienceResume();
	}
}
