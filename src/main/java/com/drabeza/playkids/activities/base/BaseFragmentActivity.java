package com.drabeza.playkids.activities.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drabeza.playkids.ActivityLifecycleHandler;
import com.drabeza.playkids.analytics.AnalyticsManager;

/**
 * Base activity that notifies the lifecycle handler and analytics when the activity is resumed, paused and stopped
 */
public class BaseFragmentActivity extends FragmentActivity {
	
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
		// Same hooks as BaseActivity: the lifecycle handler gets resume and stop, analytics gets
		// create, pause and resume, after super.
		ActivityLifecycleHandler.onActivityResumed();
		AnalyticsManager.onResume(this);
	}
}
