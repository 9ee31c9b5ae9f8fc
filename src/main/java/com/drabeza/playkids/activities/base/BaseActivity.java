package com.drabeza.playkids.activities.base;

import android.app.Activity;
import android.os.Bundle;

import com.drabeza.playkids.ActivityLifecycleHandler;
import com.drabeza.playkids.analytics.AnalyticsManager;

/**
 * Base activity that notifies the lifecycle handler and analytics when the activity is resumed, paused and stopped
 */
public class BaseActivity extends Activity {
	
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
		// The lifecycle handler hears only resume and stop; analytics hears create, pause and
		// resume, each after the superclass call.
		ActivityLifecycleHandler.onActivityResumed();
		AnalyticsManager.onResume(this);
	}
}
