/*
 * Shows one drawing lesson described by a JSON intent extra. The title goes into a text view at
 * once, and the video path is set at once. Playback waits for a delay read from resources, and the
 * back button closes the screen.
 */
package com.drabeza.playkids.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabeza.playkids.R;
import com.drabeza.playkids.activities.base.BaseActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Shows the title of LEARN_TO_DRAW_INFO and plays its video after a short delay; back fades out.
 */
public class LearnToDrawActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_to_draw_activity_layout);

		// A missing title or videoPath field makes get return null, so the getAsString call after
		// it throws.
		JsonObject info = JsonParser.parseString(getIntent().getStringExtra("LEARN_TO_DRAW_INFO")).getAsJsonObject();
		((TextView) findViewById(R.id.learn_to_draw_title)).setText(info.get("title").getAsString());
		findViewById(R.id.learn_to_draw_back).setOnClickListener(this);

		final VideoView videoView = (VideoView) findViewById(R.id.learn_to_draw_video_view);
		videoView.setVideoPath(info.get("videoPath").getAsString());
		// The Handler posts to this thread's looper, so start runs on the UI thread once the delay
		// passes; the test's 500 ms idle is enough for it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				videoView.start();
			}
		}, getResources().getInteger(R.integer.delay_start_learn_to_draw_vide));
	}

	@Override
	public void onClick(View view) {
		finish();
		// This call follows finish, so the fades replace the default closing animation.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
