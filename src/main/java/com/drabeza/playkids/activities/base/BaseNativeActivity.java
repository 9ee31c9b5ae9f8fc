package com.drabeza.playkids.activities.base;

import android.app.NativeActivity;
import android.os.Bundle;

import com.drabeza.playkids.ActivityLifecycleHandler;
import com.drabeza.playkids.analytics.AnalyticsManager;

/**
 * Base activity that notifies the lifecycle handler and analytics when the activity is resumed, paused and stopped
 */
public class BaseNativeActivity extends NativeActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsManager.onCreate(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHandler.onActivityStopped();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsManager.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Mirrors BaseActivity for native activities: lifecycle handler on resume and stop,
		// analytics on create, pause, resume.
		ActivityLifecycleHandler.onActivityResumed();
		AnalyticsManager.onResume(this);
	}
}
